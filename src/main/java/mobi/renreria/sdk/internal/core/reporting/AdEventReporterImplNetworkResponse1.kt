/*
 * Records a network response by storing a NetworkResponseEvent that carries the measured latency,
 * the price and the current network, device, privacy, user, country and session data, then
 * schedules a report.
 */
package mobi.renreria.sdk.internal.core.reporting

import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.common.utcNowEpochMillis

internal suspend fun AdEventReporterImpl.reportNetworkResponse(
    latencyMillis: Long,
    price: Long,
    placement: AdPlacement,
    abTestInfo: AbTestInfo
) {
    // The price parameter is stored in the event's bidPrice field, and the latency is passed
    // through unchanged.
    adEventReporterRepository.insertNetworkResponse(
        event = NetworkResponseEvent(
            latencyMillis = latencyMillis,
            bidPrice = price,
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
        )
    )
    enqueueReport()
}
