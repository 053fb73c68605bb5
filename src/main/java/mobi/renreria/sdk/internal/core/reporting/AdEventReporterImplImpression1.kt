/*
 * Records an ad impression. It builds an ImpressionEvent from the given price, placement, test
 * info and latency, plus the current network, device, privacy, user, country and session data, and
 * stores it. It then adds the price to the current session's impression totals and finally
 * schedules a report.
 */
package mobi.renreria.sdk.internal.core.reporting

import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.common.utcNowEpochMillis

internal suspend fun AdEventReporterImpl.reportImpression(
    price: Long,
    placement: AdPlacement,
    abTestInfo: AbTestInfo,
    impressionLatencyMillis: Long
) {
    adEventReporterRepository.insertImpression(
        event = ImpressionEvent(
            price = price,
            network = networkState(),
            placement = placement,
            device = deviceInfo(),
            privacy = createPrivacy(),
            sdk = createSdkInfo(abTestInfo),
            app = currentSession,
            user = createUser(),
            country = country.value,
            eventApp = createApp(),
            eventISO8601 = utcNowEpochMillis(),
            impressionLatencyMillis = impressionLatencyMillis,
        )
    )
    // The session id is fetched only after the event insert has been awaited, and the counter
    // update reuses the same price stored on the event.
    val sessionId = appSessionRepository.getCurrentAppSessionId()
    adEventReporterRepository.incrementSessionImpressions(
        sessionId = sessionId,
        price = price,
    )
    enqueueReport()
}
