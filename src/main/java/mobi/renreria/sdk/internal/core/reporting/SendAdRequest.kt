/*
 * Reports an ad request for one placement, filling the event from AdEventReporterImpl's helpers
 * and current state, then calls enqueueReport. Each call builds a fresh event stamped with the
 * current UTC time.
 */
package mobi.renreria.sdk.internal.core.reporting

import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.common.utcNowEpochMillis

internal suspend fun sendAdRequest(placement: AdPlacement, abTestInfo: AbTestInfo) {
    with(AdEventReporterImpl) {
        adEventReporterRepository.report(
            AdRequestEvent(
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

        // Runs only after the suspending report call returns, so the new event is already handed
        // to the repository first.
        enqueueReport()
    }
}
