/*
 * Reports an ad response with the same context fields as sendAdRequest plus the caller's latency,
 * then calls enqueueReport once the event is handed over.
 */
package mobi.renreria.sdk.internal.core.reporting

import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.common.utcNowEpochMillis

/**
 * latencyMillis is passed through unchanged: it is neither measured nor checked here, so zero or
 * negative values are reported as given.
 */
internal suspend fun sendAdResponse(
    latencyMillis: Long,
    placement: AdPlacement,
    abTestInfo: AbTestInfo,
) {
    with(AdEventReporterImpl) {
        adEventReporterRepository.report(
            AdResponseEvent(
                latencyMillis = latencyMillis,
                ab = createAbTestPerPlacement(),
                placement = placement,
                device = getOrCreateDevice(),
                privacy = createPrivacy(),
                sdk = createSdkInfo(abTestInfo),
                session = currentSession,
                user = createUser(),
                country = country.value,
                app = createApp(),
                utcLogTimeMillis = utcNowEpochMillis(),
            )
        )

        enqueueReport()
    }
}
