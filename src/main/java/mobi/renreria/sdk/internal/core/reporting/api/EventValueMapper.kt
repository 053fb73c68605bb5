/*
 * Maps the recording side's device, context, placement, A/B test, session, user and app-version
 * records onto the serializable payload types. Epoch-millisecond timestamps are formatted through
 * formatToILRDDateTime.
 */
package mobi.renreria.sdk.internal.core.reporting.api

import mobi.renreria.sdk.internal.common.formatToILRDDateTime
import mobi.renreria.sdk.internal.core.reporting.AbTestSnapshot
import mobi.renreria.sdk.internal.core.reporting.AdContext
import mobi.renreria.sdk.internal.core.reporting.AdPlacement
import mobi.renreria.sdk.internal.core.reporting.AppSessionInfo
import mobi.renreria.sdk.internal.core.reporting.AppVersionInfo
import mobi.renreria.sdk.internal.core.reporting.PrivacySnapshot
import mobi.renreria.sdk.internal.core.reporting.UserIdentity

/** Turns a recorded event's parts into the tracker's payload parts (times as ISO 8601 UTC). */
internal object EventValueMapper {
    /**
     * Merges two sources into one payload Device: OS and hardware fields from the recorded device,
     * plus the lat, gdpr, ccpa and coppa flags from the privacy snapshot, stamped with the event's
     * creation time.
     */
    fun device(device: mobi.renreria.sdk.internal.core.reporting.Device, privacy: PrivacySnapshot, createdUtc: Long) = Device(
        device.os, device.osVersion, device.model, device.vendor,
        privacy.lat, privacy.gdpr, privacy.ccpa, privacy.coppa,
        createdUtc.formatToILRDDateTime(),
    )

    fun AdContext.api() = Publisher(id, abTestPerPlacement)

    /**
     * Network, networkType and networkVersion are all null when reportMetaNetwork is null.
     * Otherwise a bid network maps to Bid and any other network to Waterfall.
     */
    fun AdPlacement.api() = Placement(
        id = placementId,
        adUnitId = adUnitId,
        network = reportMetaNetwork?.serializedName,
        networkType = reportMetaNetwork?.let { if (it.isBidNetwork) Placement.NetworkType.Bid else Placement.NetworkType.Waterfall },
        networkVersion = reportMetaNetwork?.version,
        format = placementType.value,
    )

    fun AbTestSnapshot.api() = Sdk(version, abId, abGroupName)

    fun AppSessionInfo.api() = Session(appSessionId, appSessionStartUtcMs.formatToILRDDateTime())

    fun UserIdentity.api() = User(registeredUtcMillis.formatToILRDDateTime(), mainUserId, ifa, publisherUserId, renreriaUserId, "")

    fun AppVersionInfo.api() = App(appVersion)
}
