/*
 * Defines the in-memory shape of every reported ad event and two-way mappers to the database's row
 * types. Each event bundles shared snapshots with its own measures, such as a latency, a price in
 * micro dollars or a timeout. The snapshots are publisher context, device, privacy, A/B test, app
 * session, user, country, app version and creation time. The mappers convert each snapshot field
 * by field in both directions. A stored event read back therefore matches what was recorded,
 * except that the placement's network returns as the generic Stored variant.
 */
package mobi.renreria.sdk.internal.core.reporting

import mobi.renreria.sdk.internal.common.db.App
import mobi.renreria.sdk.internal.common.db.Placement
import mobi.renreria.sdk.internal.common.db.Privacy
import mobi.renreria.sdk.internal.common.db.Publisher
import mobi.renreria.sdk.internal.common.db.Sdk
import mobi.renreria.sdk.internal.common.db.Session
import mobi.renreria.sdk.internal.common.db.User

/* The ad events as the reporter records them; each maps to a row of renreria-db and back. */

internal class AdContext(val id: String, val abTestPerPlacement: String?)
/**
 * Operating system, its version, model and vendor, in the order the db Device takes them.
 */
internal class Device(val os: String, val osVersion: String, val model: String, val vendor: String)
/**
 * Privacy flags captured with the event; all four are plain booleans.
 */
internal class PrivacySnapshot(val lat: Boolean, val gdpr: Boolean, val ccpa: Boolean, val coppa: Boolean)
/**
 * The sdk field of each event holds this snapshot, which maps to the db Sdk row.
 */
internal class AbTestSnapshot(val version: String, val abId: String, val abGroupName: String?)
/**
 * The session start is in UTC milliseconds.
 */
internal class AppSessionInfo(val appSessionId: String, val appSessionStartUtcMs: Long)
/**
 * The registration time is in UTC milliseconds; all four ids are non-null strings.
 */
internal class UserIdentity(
    val registeredUtcMillis: Long,
    val mainUserId: String,
    val ifa: String,
    val publisherUserId: String,
    val renreriaUserId: String,
)
internal class AppVersionInfo(val appVersion: String)

/**
 * Request, click and network request events carry only the shared snapshots and the placement.
 */
internal class AdRequestEvent2(
    val publisher: AdContext,
    val placement: AdPlacement,
    val device: Device,
    val privacy: PrivacySnapshot,
    val sdk: AbTestSnapshot,
    val session: AppSessionInfo,
    val user: UserIdentity,
    val country: String,
    val app: AppVersionInfo,
    val createdUtc: Long,
)

/**
 * Adds the response latency in milliseconds before the shared snapshots.
 */
internal class AdResponseEvent2(
    val latencyMillis: Long,
    val publisher: AdContext,
    val placement: AdPlacement,
    val device: Device,
    val privacy: PrivacySnapshot,
    val sdk: AbTestSnapshot,
    val session: AppSessionInfo,
    val user: UserIdentity,
    val country: String,
    val app: AppVersionInfo,
    val createdUtc: Long,
)

internal class AdClickEvent(
    val publisher: AdContext,
    val placement: AdPlacement,
    val device: Device,
    val privacy: PrivacySnapshot,
    val sdk: AbTestSnapshot,
    val session: AppSessionInfo,
    val user: UserIdentity,
    val country: String,
    val app: AppVersionInfo,
    val createdUtc: Long,
)

internal class NetworkRequestEvent2(
    val publisher: AdContext,
    val placement: AdPlacement,
    val device: Device,
    val privacy: PrivacySnapshot,
    val sdk: AbTestSnapshot,
    val session: AppSessionInfo,
    val user: UserIdentity,
    val country: String,
    val app: AppVersionInfo,
    val createdUtc: Long,
)

/**
 * The price is in micro dollars; for example, a CPM of 1.50 dollars is 1,500,000.
 */
internal class NetworkResponseEvent2(
    val latencyMillis: Long,
    val priceMicroDollars: Long,
    val publisher: AdContext,
    val placement: AdPlacement,
    val device: Device,
    val privacy: PrivacySnapshot,
    val sdk: AbTestSnapshot,
    val session: AppSessionInfo,
    val user: UserIdentity,
    val country: String,
    val app: AppVersionInfo,
    val createdUtc: Long,
)

/**
 * Unlike the other events, the timeout in milliseconds comes last, after createdUtc.
 */
internal class NetworkTimeoutEvent2(
    val priceMicroDollars: Long,
    val publisher: AdContext,
    val placement: AdPlacement,
    val device: Device,
    val privacy: PrivacySnapshot,
    val sdk: AbTestSnapshot,
    val session: AppSessionInfo,
    val user: UserIdentity,
    val country: String,
    val app: AppVersionInfo,
    val createdUtc: Long,
    val networkTimeoutMillis: Long,
)

/**
 * The impression latency also comes last, whereas a response event's latency comes first.
 */
internal class ImpressionEvent2(
    val priceMicroDollars: Long,
    val publisher: AdContext,
    val placement: AdPlacement,
    val device: Device,
    val privacy: PrivacySnapshot,
    val sdk: AbTestSnapshot,
    val session: AppSessionInfo,
    val user: UserIdentity,
    val country: String,
    val app: AppVersionInfo,
    val createdUtc: Long,
    val impressionLatencyMillis: Long,
)

internal class VideoCompletionEvent2(
    val priceMicroDollars: Long,
    val publisher: AdContext,
    val placement: AdPlacement,
    val device: Device,
    val privacy: PrivacySnapshot,
    val sdk: AbTestSnapshot,
    val session: AppSessionInfo,
    val user: UserIdentity,
    val country: String,
    val app: AppVersionInfo,
    val createdUtc: Long,
)

/**
 * Has no placement, because a session start belongs to the whole app session rather than to one
 * ad.
 */
internal class SessionInitEvent(
    val publisher: AdContext,
    val device: Device,
    val privacy: PrivacySnapshot,
    val sdk: AbTestSnapshot,
    val session: AppSessionInfo,
    val user: UserIdentity,
    val country: String,
    val app: AppVersionInfo,
    val createdUtc: Long,
)

/**
 * Holds one session's duration in seconds, its impression count and the total of their CPMs in
 * micro dollars.
 */
internal class SessionEvent2(
    val durationSeconds: Long,
    val impressions: Int,
    val totalCpmMicroDollars: Long,
    val publisher: AdContext,
    val device: Device,
    val privacy: PrivacySnapshot,
    val sdk: AbTestSnapshot,
    val session: AppSessionInfo,
    val user: UserIdentity,
    val country: String,
    val app: AppVersionInfo,
    val createdUtc: Long,
)

/**
 * Each pair below passes fields by position, so reordering same-typed constructor parameters would
 * swap values without a compile error.
 */
internal fun AdContext.map() = Publisher(id, abTestPerPlacement)
internal fun Publisher.map() = AdContext(id, abTestPerPlacement)
internal fun Device.map() = mobi.renreria.sdk.internal.common.db.Device(os, osVersion, model, vendor)
internal fun mobi.renreria.sdk.internal.common.db.Device.map() = Device(os, osVersion, model, vendor)
internal fun PrivacySnapshot.map() = Privacy(lat, gdpr, ccpa, coppa)
internal fun Privacy.map() = PrivacySnapshot(lat, gdpr, ccpa, coppa)
internal fun AbTestSnapshot.map() = Sdk(version, abId, abGroupName)
internal fun Sdk.map() = AbTestSnapshot(version, abId, abGroupName)
internal fun AppSessionInfo.map() = Session(appSessionId, appSessionStartUtcMs)
/**
 * The db Session names these fields id and startedUtcMillis.
 */
internal fun Session.map() = AppSessionInfo(id, startedUtcMillis)
internal fun UserIdentity.map() = User(registeredUtcMillis, mainUserId, ifa, publisherUserId, renreriaUserId)
internal fun User.map() = UserIdentity(registeredUtcMillis, mainUserId, ifa, publisherUserId, renreriaUserId)
internal fun AppVersionInfo.map() = App(appVersion)
internal fun App.map() = AppVersionInfo(appVersion)
/**
 * Only the network's name, bid flag and version are kept, so whether it was a waterfall network or
 * a bidder survives only as the flag.
 */
internal fun AdPlacement.map() = Placement(
    placementId,
    adUnitId,
    reportMetaNetwork?.let { Placement.Network(it.serializedName, it.isBidNetwork, it.version) },
    placementType,
)
/**
 * Read back, any network becomes ReportMeta.Stored, so under data-class equality the result
 * differs from an AdPlacement recorded with ReportMetaNetwork or ReportingNetworkInfo.
 */
internal fun Placement.map() = AdPlacement(
    id,
    adUnitId,
    network?.let { AdPlacement.ReportMeta.Stored(it.serializedName, it.isBidNetwork, it.version) },
    placementType,
)
