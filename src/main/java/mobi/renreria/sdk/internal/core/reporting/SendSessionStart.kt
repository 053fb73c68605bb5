/*
 * Records the start of an app session in three repository writes. First comes a session-init event
 * naming the given placements, then the previous app session is closed if one exists, and then a
 * session event is tied to the current app session id. A report is queued last.
 */
package mobi.renreria.sdk.internal.core.reporting

import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.common.utcNowEpochMillis

internal suspend fun AdEventReporterImpl.sendSessionStart(placements: Collection<AdPlacement>) {
    // This init event is the only one here that gets the placement ids; the later session event
    // calls createAbTestPerPlacement with no arguments, and both pass an empty AbTestInfo.
    adEventReporterRepository.insertEvent(
        SessionInitEvent(
            placement = createAbTestPerPlacement(PlacementConverter.toIds(placements)),
            device = getOrCreateDevice(),
            privacy = createPrivacy(),
            sdkInfo = createSdkInfo(AbTestInfo(null, null)),
            session = currentSession,
            user = createUser(),
            country = country.value,
            app = createApp(),
            eventAt = utcNowEpochMillis(),
        )
    )
    // Close the previous app session, if any, before recording the current one.
    appSessionRepository.previousAppSession?.let { closeSession ->
        adEventReporterRepository.closeSessionIfOpen(
            sessionId = closeSession.id,
            sessionLength = closeSession.durationSeconds,
        )
    }
    // This is inserted only after any previous session has been closed, and its first three
    // positional arguments are zero.
    adEventReporterRepository.insertSessionEvent(
        sessionId = appSessionRepository.currentAppSessionId,
        event = SessionEvent2(
            0L,
            0,
            0L,
            placement = createAbTestPerPlacement(),
            device = getOrCreateDevice(),
            privacy = createPrivacy(),
            sdkInfo = createSdkInfo(AbTestInfo(null, null)),
            session = currentSession,
            user = createUser(),
            country = country.value,
            app = createApp(),
            eventAt = utcNowEpochMillis(),
        )
    )
    // This is called once, after all the repository writes above have finished.
    enqueueReport()
}
