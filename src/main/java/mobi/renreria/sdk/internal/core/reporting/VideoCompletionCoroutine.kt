/*
 * Builds one video-completion event from the reporter's device, privacy, SDK, session, user,
 * country and app snapshots plus the given price and A/B test info, stores it, then queues a
 * report.
 */
package mobi.renreria.sdk.internal.core.reporting

import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.common.utcNowEpochMillis

internal suspend fun runVideoCompletion(
        price: Long,
        placement: AdPlacement,
        abTestInfo: AbTestInfo
) {
    val repository = AdEventReporterImpl.getAdEventRepository()
    val context = AdEventReporterImpl.createAbTestContext()
    val deviceInfo = AdEventReporterImpl.createDevice()
    val appPrivacyInfo = AdEventReporterImpl.createPrivacy()
    val sdkInfo = AdEventReporterImpl.createSdkInfo(abTestInfo)
    val appSessionInfo = AdEventReporterImpl.createAppSessionInfo()
    val userInfo = AdEventReporterImpl.createUser()
    // Only the country's value is kept in the event, not the wrapper that getCountry returns.
    val country = AdEventReporterImpl.getCountry().value
    val appInfo = AdEventReporterImpl.createApp()
    // The timestamp is taken after every snapshot is gathered, as UTC epoch milliseconds.
    val timestampUtc = utcNowEpochMillis()
    val event =
            VideoCompletionEvent(
                    context = context,
                    placement = placement,
                    deviceInfo = deviceInfo,
                    appPrivacyInfo = appPrivacyInfo,
                    sdkInfo = sdkInfo,
                    appSessionInfo = appSessionInfo,
                    userInfo = userInfo,
                    country = country,
                    appInfo = appInfo,
                    price = price,
                    timestampUtc = timestampUtc,
            )

    // The insert runs before enqueueReport, so the report is queued only after this event is
    // stored.
    repository.insert(event)
    AdEventReporterImpl.enqueueReport()
}
