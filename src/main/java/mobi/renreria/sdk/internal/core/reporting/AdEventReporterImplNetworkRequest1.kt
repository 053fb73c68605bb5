/*
 * Records a network request for a placement by storing a NetworkRequestEvent built from the
 * current network, device, privacy, user, country and session data, then schedules a report.
 */
package mobi.renreria.sdk.internal.core.reporting

import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.common.utcNowEpochMillis

internal suspend fun AdEventReporterImpl.reportNetworkRequest(
    placement: AdPlacement,
    abTestInfo: AbTestInfo
) {
    adEventReporterRepository.insertNetworkRequest(
        event = NetworkRequestEvent(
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
    // Called only after the insert has been awaited, so scheduling follows the stored event.
    enqueueReport()
}
