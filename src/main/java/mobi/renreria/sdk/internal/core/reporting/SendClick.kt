/*
 * Reports an ad click with the same context fields as sendAdRequest, stamped with the current UTC
 * time, then calls enqueueReport. The placement and A/B test info come from the caller unchanged.
 */
package mobi.renreria.sdk.internal.core.reporting

import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.common.utcNowEpochMillis

internal suspend fun sendClick(
    placement: AdPlacement,
    abTestInfo: AbTestInfo,
) {
    with(AdEventReporterImpl) {
        adEventReporterRepository.report(
            AdClickEvent(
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
