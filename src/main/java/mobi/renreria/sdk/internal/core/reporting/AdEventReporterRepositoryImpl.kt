/*
 * Moves ad-event records between the reporting event types (AdRequestEvent2, AdClickEvent,
 * SessionInitEvent and the like) and the entity classes stored in RenreriaDb, using one DAO per
 * event kind. Each insert builds an entity field by field: it calls map() on every nested part and
 * passes country, createdUtc and the numeric fields through unchanged. Each getLatest read does
 * the reverse and returns the row id paired with the rebuilt event, or null when the DAO finds
 * nothing. The matching delete takes that same id, so a caller can read one event, handle it, and
 * then remove exactly that row. Sessions are keyed by a caller-supplied String id and add
 * impression counting and closing; every method is a suspend function that hands its work straight
 * to a DAO.
 */
package mobi.renreria.sdk.internal.core.reporting

import mobi.renreria.sdk.internal.common.AppServiceLocator
import mobi.renreria.sdk.internal.common.db.AdRequestEvent
import mobi.renreria.sdk.internal.common.db.AdResponseEvent
import mobi.renreria.sdk.internal.common.db.RenreriaDb
import mobi.renreria.sdk.internal.common.db.ClickEvent
import mobi.renreria.sdk.internal.common.db.ImpressionEvent
import mobi.renreria.sdk.internal.common.db.NetworkRequestEvent
import mobi.renreria.sdk.internal.common.db.NetworkResponseEvent
import mobi.renreria.sdk.internal.common.db.NetworkTimeoutEvent
import mobi.renreria.sdk.internal.common.db.SessionEvent
import mobi.renreria.sdk.internal.common.db.SessionStartEvent
import mobi.renreria.sdk.internal.common.db.VideoCompletionEvent

/**
 * There is one shared instance, and its only state is the database reference. Every method opens a
 * DAO on that reference per call and keeps nothing between calls, so any ordering or concurrency
 * rules come from the DAOs and their callers.
 */
internal object AdEventReporterRepositoryImpl : AdEventReporterRepository {
    /**
     * Read once, when the object is first accessed; a later change to AppServiceLocator.renreriaDb
     * is not seen by this repository.
     */
    private val database: RenreriaDb = AppServiceLocator.renreriaDb

    /**
     * Writes one ad-response row, and unlike insertAdRequest it also copies latencyMillis. The
     * entity is built without an id, so the Int id that getLatestAdResponse later pairs with this
     * event is not taken from adResponseEvent.
     */
    override suspend fun insertAdResponse(adResponseEvent: AdResponseEvent2) {
        database.adResponseEventDao().insert(
            AdResponseEvent(
                latencyMillis = adResponseEvent.latencyMillis,
                publisher = adResponseEvent.publisher.map(),
                placement = adResponseEvent.placement.map(),
                device = adResponseEvent.device.map(),
                privacy = adResponseEvent.privacy.map(),
                sdk = adResponseEvent.sdk.map(),
                session = adResponseEvent.session.map(),
                user = adResponseEvent.user.map(),
                country = adResponseEvent.country,
                app = adResponseEvent.app.map(),
                createdUtc = adResponseEvent.createdUtc,
            )
        )
    }

    /**
     * Takes the same Int id that getLatestAdResponse pairs with its event. It deletes by id rather
     * than "latest", so a row stored between the read and this call is left in place.
     */
    override suspend fun deleteAdResponse(id: Int) {
        database.adResponseEventDao().delete(id)
    }

    /**
     * Rebuilds a SessionInitEvent from the session-start row the DAO returns. Placement appears in
     * neither this method nor insertSessionStart, so session starts never carry one.
     */
    override suspend fun getLatestSessionStart(): Pair<Int, SessionInitEvent>? {
        // When the DAO returns null, for example with no stored session start, the Elvis returns
        // null at once and no map() call runs.
        val event = database.sessionStartDao().getLatest() ?: return null

        // The row id goes first in the pair and is not passed into SessionInitEvent, so the pair
        // is the only place a caller can get the key that deleteSessionStart needs.
        return event.id to SessionInitEvent(
            publisher = event.publisher.map(),
            device = event.device.map(),
            privacy = event.privacy.map(),
            sdk = event.sdk.map(),
            session = event.session.map(),
            user = event.user.map(),
            country = event.country,
            app = event.app.map(),
            createdUtc = event.createdUtc,
        )
    }

    /**
     * Pass the id from getLatestSessionStart here, so that a read-then-delete sequence removes the
     * row that was read, even if newer rows have arrived since.
     */
    override suspend fun deleteSessionStart(id: Int) {
        database.sessionStartDao().delete(id)
    }

    /**
     * Stores an ad request with ten fields: the nested parts go through map(), and country and
     * createdUtc are copied as they are. It is the same set as insertAdResponse without
     * latencyMillis.
     */
    override suspend fun insertAdRequest(adRequestEvent: AdRequestEvent2) {
        database.adRequestEventDao().insert(
            AdRequestEvent(
                publisher = adRequestEvent.publisher.map(),
                placement = adRequestEvent.placement.map(),
                device = adRequestEvent.device.map(),
                privacy = adRequestEvent.privacy.map(),
                sdk = adRequestEvent.sdk.map(),
                session = adRequestEvent.session.map(),
                user = adRequestEvent.user.map(),
                country = adRequestEvent.country,
                app = adRequestEvent.app.map(),
                createdUtc = adRequestEvent.createdUtc,
            )
        )
    }

    /**
     * This is the inverse of insertAdRequest. Because both directions list the fields by hand, a
     * field added to only one of the two methods is dropped on the round trip through the
     * database.
     */
    override suspend fun getLatestAdRequest(): Pair<Int, AdRequestEvent2>? {
        val adRequestEvent = database.adRequestEventDao().getLatest() ?: return null
        // The pair's first element is the row id, which deleteAdRequest takes. The event itself
        // carries no id.
        return adRequestEvent.id to AdRequestEvent2(
            publisher = adRequestEvent.publisher.map(),
            placement = adRequestEvent.placement.map(),
            device = adRequestEvent.device.map(),
            privacy = adRequestEvent.privacy.map(),
            sdk = adRequestEvent.sdk.map(),
            session = adRequestEvent.session.map(),
            user = adRequestEvent.user.map(),
            country = adRequestEvent.country,
            app = adRequestEvent.app.map(),
            createdUtc = adRequestEvent.createdUtc,
        )
    }

    /**
     * Deletes the ad-request row with the id returned by getLatestAdRequest. Because it works by
     * id, it is unaffected by rows inserted after that read.
     */
    override suspend fun deleteAdRequest(id: Int) {
        database.adRequestEventDao().delete(id)
    }

    /**
     * Restores latencyMillis along with the shared fields, mirroring insertAdResponse, and returns
     * null when the DAO has no row.
     */
    override suspend fun getLatestAdResponse(): Pair<Int, AdResponseEvent2>? {
        val adResponseEvent = database.adResponseEventDao().getLatest() ?: return null
        return adResponseEvent.id to AdResponseEvent2(
            latencyMillis = adResponseEvent.latencyMillis,
            publisher = adResponseEvent.publisher.map(),
            placement = adResponseEvent.placement.map(),
            device = adResponseEvent.device.map(),
            privacy = adResponseEvent.privacy.map(),
            sdk = adResponseEvent.sdk.map(),
            session = adResponseEvent.session.map(),
            user = adResponseEvent.user.map(),
            country = adResponseEvent.country,
            app = adResponseEvent.app.map(),
            createdUtc = adResponseEvent.createdUtc,
        )
    }

    /**
     * Impressions carry two extra numbers, priceMicroDollars and impressionLatencyMillis, and both
     * are copied unchanged in each direction (see insertImpression).
     */
    override suspend fun getLatestImpression(): Pair<Int, ImpressionEvent2>? {
        val impressionEvent = database.impressionEventDao().getLatest() ?: return null
        return impressionEvent.id to ImpressionEvent2(
            priceMicroDollars = impressionEvent.priceMicroDollars,
            publisher = impressionEvent.publisher.map(),
            placement = impressionEvent.placement.map(),
            device = impressionEvent.device.map(),
            privacy = impressionEvent.privacy.map(),
            sdk = impressionEvent.sdk.map(),
            session = impressionEvent.session.map(),
            user = impressionEvent.user.map(),
            country = impressionEvent.country,
            app = impressionEvent.app.map(),
            createdUtc = impressionEvent.createdUtc,
            impressionLatencyMillis = impressionEvent.impressionLatencyMillis,
        )
    }

    /**
     * Removes the impression row whose id was paired with the event by getLatestImpression.
     */
    override suspend fun deleteImpression(id: Int) {
        database.impressionEventDao().delete(id)
    }

    /**
     * Click events have only the ten shared fields, so this read is the plain mirror of
     * insertClick. A null from the DAO becomes a null result.
     */
    override suspend fun getLatestClick(): Pair<Int, AdClickEvent>? {
        val clickEvent = database.clickEventDao().getLatest() ?: return null
        return clickEvent.id to AdClickEvent(
            publisher = clickEvent.publisher.map(),
            placement = clickEvent.placement.map(),
            device = clickEvent.device.map(),
            privacy = clickEvent.privacy.map(),
            sdk = clickEvent.sdk.map(),
            session = clickEvent.session.map(),
            user = clickEvent.user.map(),
            country = clickEvent.country,
            app = clickEvent.app.map(),
            createdUtc = clickEvent.createdUtc,
        )
    }

    /**
     * Deletes the click row by the id that getLatestClick returned.
     */
    override suspend fun deleteClick(id: Int) {
        database.clickEventDao().delete(id)
    }

    /**
     * Network requests carry the same ten shared fields as ad requests and no numeric extras. The
     * stored row id is returned beside the rebuilt event.
     */
    override suspend fun getLatestNetworkRequest(): Pair<Int, NetworkRequestEvent2>? {
        val networkRequestEvent = database.networkRequestEventDao().getLatest() ?: return null
        return networkRequestEvent.id to NetworkRequestEvent2(
            publisher = networkRequestEvent.publisher.map(),
            placement = networkRequestEvent.placement.map(),
            device = networkRequestEvent.device.map(),
            privacy = networkRequestEvent.privacy.map(),
            sdk = networkRequestEvent.sdk.map(),
            session = networkRequestEvent.session.map(),
            user = networkRequestEvent.user.map(),
            country = networkRequestEvent.country,
            app = networkRequestEvent.app.map(),
            createdUtc = networkRequestEvent.createdUtc,
        )
    }

    /**
     * Deletes by the id that getLatestNetworkRequest returned, so rows added later are kept.
     */
    override suspend fun deleteNetworkRequest(id: Int) {
        database.networkRequestEventDao().delete(id)
    }

    /**
     * Network responses carry both latencyMillis and priceMicroDollars. Both are copied as they
     * are, so a value such as 1500000 micro-dollars comes back as 1500000.
     */
    override suspend fun getLatestNetworkResponse(): Pair<Int, NetworkResponseEvent2>? {
        val networkResponseEvent = database.networkResponseEventDao().getLatest() ?: return null
        return networkResponseEvent.id to NetworkResponseEvent2(
            latencyMillis = networkResponseEvent.latencyMillis,
            priceMicroDollars = networkResponseEvent.priceMicroDollars,
            publisher = networkResponseEvent.publisher.map(),
            placement = networkResponseEvent.placement.map(),
            device = networkResponseEvent.device.map(),
            privacy = networkResponseEvent.privacy.map(),
            sdk = networkResponseEvent.sdk.map(),
            session = networkResponseEvent.session.map(),
            user = networkResponseEvent.user.map(),
            country = networkResponseEvent.country,
            app = networkResponseEvent.app.map(),
            createdUtc = networkResponseEvent.createdUtc,
        )
    }

    /**
     * Removes the network-response row whose id came from getLatestNetworkResponse.
     */
    override suspend fun deleteNetworkResponse(id: Int) {
        database.networkResponseEventDao().delete(id)
    }

    /**
     * Timeouts carry priceMicroDollars and networkTimeoutMillis in addition to the shared fields,
     * and both are restored here unchanged.
     */
    override suspend fun getLatestNetworkTimeout(): Pair<Int, NetworkTimeoutEvent2>? {
        val networkTimeoutEvent = database.networkTimeoutEventDao().getLatest() ?: return null
        return networkTimeoutEvent.id to NetworkTimeoutEvent2(
            priceMicroDollars = networkTimeoutEvent.priceMicroDollars,
            publisher = networkTimeoutEvent.publisher.map(),
            placement = networkTimeoutEvent.placement.map(),
            device = networkTimeoutEvent.device.map(),
            privacy = networkTimeoutEvent.privacy.map(),
            sdk = networkTimeoutEvent.sdk.map(),
            session = networkTimeoutEvent.session.map(),
            user = networkTimeoutEvent.user.map(),
            country = networkTimeoutEvent.country,
            app = networkTimeoutEvent.app.map(),
            createdUtc = networkTimeoutEvent.createdUtc,
            networkTimeoutMillis = networkTimeoutEvent.networkTimeoutMillis,
        )
    }

    /**
     * Deletes the timeout row by the id that getLatestNetworkTimeout returned.
     */
    override suspend fun deleteNetworkTimeout(id: Int) {
        database.networkTimeoutEventDao().delete(id)
    }

    /**
     * Video completions add only priceMicroDollars to the shared fields. A null from the DAO
     * yields a null result before any mapping runs.
     */
    override suspend fun getLatestVideoCompletion(): Pair<Int, VideoCompletionEvent2>? {
        val videoCompletionEvent = database.videoCompletionEventDao().getLatest() ?: return null
        return videoCompletionEvent.id to VideoCompletionEvent2(
            priceMicroDollars = videoCompletionEvent.priceMicroDollars,
            publisher = videoCompletionEvent.publisher.map(),
            placement = videoCompletionEvent.placement.map(),
            device = videoCompletionEvent.device.map(),
            privacy = videoCompletionEvent.privacy.map(),
            sdk = videoCompletionEvent.sdk.map(),
            session = videoCompletionEvent.session.map(),
            user = videoCompletionEvent.user.map(),
            country = videoCompletionEvent.country,
            app = videoCompletionEvent.app.map(),
            createdUtc = videoCompletionEvent.createdUtc,
        )
    }

    /**
     * Removes the video-completion row by the id that getLatestVideoCompletion returned.
     */
    override suspend fun deleteVideoCompletion(id: Int) {
        database.videoCompletionEventDao().delete(id)
    }

    /**
     * Inverse of getLatestVideoCompletion. It copies priceMicroDollars as it is and sends each
     * nested part through map().
     */
    override suspend fun insertVideoCompletion(videoCompletionEvent: VideoCompletionEvent2) {
        database.videoCompletionEventDao().insert(
            VideoCompletionEvent(
                priceMicroDollars = videoCompletionEvent.priceMicroDollars,
                publisher = videoCompletionEvent.publisher.map(),
                placement = videoCompletionEvent.placement.map(),
                device = videoCompletionEvent.device.map(),
                privacy = videoCompletionEvent.privacy.map(),
                sdk = videoCompletionEvent.sdk.map(),
                session = videoCompletionEvent.session.map(),
                user = videoCompletionEvent.user.map(),
                country = videoCompletionEvent.country,
                app = videoCompletionEvent.app.map(),
                createdUtc = videoCompletionEvent.createdUtc,
            )
        )
    }

    /**
     * Stores a click using only the ten shared fields. No id is set here; the key appears only
     * when getLatestClick reads the row back.
     */
    override suspend fun insertClick(clickEvent: AdClickEvent) {
        database.clickEventDao().insert(
            ClickEvent(
                publisher = clickEvent.publisher.map(),
                placement = clickEvent.placement.map(),
                device = clickEvent.device.map(),
                privacy = clickEvent.privacy.map(),
                sdk = clickEvent.sdk.map(),
                session = clickEvent.session.map(),
                user = clickEvent.user.map(),
                country = clickEvent.country,
                app = clickEvent.app.map(),
                createdUtc = clickEvent.createdUtc,
            )
        )
    }

    /**
     * Stores a network request with the same field set that getLatestNetworkRequest reads back.
     */
    override suspend fun insertNetworkRequest(networkRequestEvent: NetworkRequestEvent2) {
        database.networkRequestEventDao().insert(
            NetworkRequestEvent(
                publisher = networkRequestEvent.publisher.map(),
                placement = networkRequestEvent.placement.map(),
                device = networkRequestEvent.device.map(),
                privacy = networkRequestEvent.privacy.map(),
                sdk = networkRequestEvent.sdk.map(),
                session = networkRequestEvent.session.map(),
                user = networkRequestEvent.user.map(),
                country = networkRequestEvent.country,
                app = networkRequestEvent.app.map(),
                createdUtc = networkRequestEvent.createdUtc,
            )
        )
    }

    /**
     * Both latencyMillis and priceMicroDollars must be set here, or getLatestNetworkResponse has
     * nothing to return for them.
     */
    override suspend fun insertNetworkResponse(networkResponseEvent: NetworkResponseEvent2) {
        database.networkResponseEventDao().insert(
            NetworkResponseEvent(
                latencyMillis = networkResponseEvent.latencyMillis,
                priceMicroDollars = networkResponseEvent.priceMicroDollars,
                publisher = networkResponseEvent.publisher.map(),
                placement = networkResponseEvent.placement.map(),
                device = networkResponseEvent.device.map(),
                privacy = networkResponseEvent.privacy.map(),
                sdk = networkResponseEvent.sdk.map(),
                session = networkResponseEvent.session.map(),
                user = networkResponseEvent.user.map(),
                country = networkResponseEvent.country,
                app = networkResponseEvent.app.map(),
                createdUtc = networkResponseEvent.createdUtc,
            )
        )
    }

    /**
     * networkTimeoutMillis is listed before app here but after createdUtc in the read method. The
     * arguments are named, so the order has no effect.
     */
    override suspend fun insertNetworkTimeout(networkTimeoutEvent: NetworkTimeoutEvent2) {
        database.networkTimeoutEventDao().insert(
            NetworkTimeoutEvent(
                priceMicroDollars = networkTimeoutEvent.priceMicroDollars,
                publisher = networkTimeoutEvent.publisher.map(),
                placement = networkTimeoutEvent.placement.map(),
                device = networkTimeoutEvent.device.map(),
                privacy = networkTimeoutEvent.privacy.map(),
                sdk = networkTimeoutEvent.sdk.map(),
                session = networkTimeoutEvent.session.map(),
                user = networkTimeoutEvent.user.map(),
                country = networkTimeoutEvent.country,
                networkTimeoutMillis = networkTimeoutEvent.networkTimeoutMillis,
                app = networkTimeoutEvent.app.map(),
                createdUtc = networkTimeoutEvent.createdUtc,
            )
        )
    }

    /**
     * Writes an impression with priceMicroDollars and impressionLatencyMillis copied as they are.
     * This is the counterpart of getLatestImpression.
     */
    override suspend fun insertImpression(impressionEvent: ImpressionEvent2) {
        database.impressionEventDao().insert(
            ImpressionEvent(
                priceMicroDollars = impressionEvent.priceMicroDollars,
                publisher = impressionEvent.publisher.map(),
                placement = impressionEvent.placement.map(),
                device = impressionEvent.device.map(),
                privacy = impressionEvent.privacy.map(),
                sdk = impressionEvent.sdk.map(),
                session = impressionEvent.session.map(),
                user = impressionEvent.user.map(),
                country = impressionEvent.country,
                app = impressionEvent.app.map(),
                createdUtc = impressionEvent.createdUtc,
                impressionLatencyMillis = impressionEvent.impressionLatencyMillis,
            )
        )
    }

    /**
     * Session starts have no placement, so only nine fields are copied: the nested parts through
     * map(), plus country and createdUtc.
     */
    override suspend fun insertSessionStart(sessionStartEvent: SessionInitEvent) {
        database.sessionStartDao().insert(
            SessionStartEvent(
                publisher = sessionStartEvent.publisher.map(),
                device = sessionStartEvent.device.map(),
                privacy = sessionStartEvent.privacy.map(),
                sdk = sessionStartEvent.sdk.map(),
                session = sessionStartEvent.session.map(),
                user = sessionStartEvent.user.map(),
                country = sessionStartEvent.country,
                app = sessionStartEvent.app.map(),
                createdUtc = sessionStartEvent.createdUtc,
            )
        )
    }

    /**
     * Writes a session row keyed by the caller's sessionId and renames two fields on the way:
     * durationSeconds becomes sessionDurationSeconds and impressions becomes totalImpressions. It
     * calls createSessionIfNotExist without checking first, so what happens when a row with that
     * id already exists is decided by the DAO.
     */
    override suspend fun insertSession(sessionId: String, sessionEvent: SessionEvent2) {
        database.sessionDao().createSessionIfNotExist(
            SessionEvent(
                id = sessionId,
                sessionDurationSeconds = sessionEvent.durationSeconds,
                totalImpressions = sessionEvent.impressions,
                totalCpmMicroDollars = sessionEvent.totalCpmMicroDollars,
                publisher = sessionEvent.publisher.map(),
                device = sessionEvent.device.map(),
                privacy = sessionEvent.privacy.map(),
                sdk = sessionEvent.sdk.map(),
                session = sessionEvent.session.map(),
                user = sessionEvent.user.map(),
                country = sessionEvent.country,
                app = sessionEvent.app.map(),
                createdUtc = sessionEvent.createdUtc,
            )
        )
    }

    /**
     * Reads through the DAO's getLatestClosedSession rather than a plain getLatest, and reverses
     * the renames (sessionDurationSeconds to durationSeconds, totalImpressions to impressions).
     * The String id is returned so that deleteSession can remove that session.
     */
    override suspend fun getLatestClosedSession(): Pair<String, SessionEvent2>? {
        val last = database.sessionDao().getLatestClosedSession() ?: return null

        return last.id to SessionEvent2(
            durationSeconds = last.sessionDurationSeconds,
            impressions = last.totalImpressions,
            totalCpmMicroDollars = last.totalCpmMicroDollars,
            publisher = last.publisher.map(),
            device = last.device.map(),
            privacy = last.privacy.map(),
            sdk = last.sdk.map(),
            session = last.session.map(),
            user = last.user.map(),
            country = last.country,
            app = last.app.map(),
            createdUtc = last.createdUtc,
        )
    }

    /**
     * Passes the session id and one impression's cpmMicroDollars straight to the DAO in a single
     * call. Any change to the stored totalImpressions and totalCpmMicroDollars is made there; this
     * method reads nothing first.
     */
    override suspend fun incrementSessionImpressions(sessionId: String, cpmMicroDollars: Long) {
        database.sessionDao().incrementSessionImpressions(sessionId, cpmMicroDollars)
    }

    /**
     * Hands the id and durationSeconds to the DAO's closeSessionIfOpen. Whether the session is
     * open, and so whether anything changes, is checked in the DAO, not here.
     */
    override suspend fun closeSessionIfOpen(sessionId: String, durationSeconds: Long) {
        database.sessionDao().closeSessionIfOpen(sessionId, durationSeconds)
    }

    /**
     * Deletes the session by its String key, normally the one that getLatestClosedSession
     * returned.
     */
    override suspend fun deleteSession(sessionId: String) {
        database.sessionDao().deleteSession(sessionId)
    }
}
