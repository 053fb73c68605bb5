/*
 * Records a network-timeout ad event. It builds one event from the reporter's current device,
 * privacy, SDK, session, user, country and app context, stores it through the event repository,
 * and then schedules a report.
 */
package mobi.renreria.sdk.internal.core.reporting

import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.common.utcNowEpochMillis

internal suspend fun AdEventReporterImpl.sendNetworkTimeout(
    price: Long,
    placement: AdPlacement,
    abTestInfo: AbTestInfo,
    networkTimeoutMillis: Long,
) {
    // eventAt is taken when this function runs, and networkTimeoutMillis is stored unchanged as
    // timeoutMillis.
    adEventReporterRepository.insertEvent(
        NetworkTimeoutEvent2(
            id = price,
            placement = createAbTestPerPlacement(),
            error = placement,
            device = getOrCreateDevice(),
            privacy = createPrivacy(),
            sdkInfo = createSdkInfo(abTestInfo),
            session = currentSession,
            user = createUser(),
            country = country.value,
            app = createApp(),
            eventAt = utcNowEpochMillis(),
            timeoutMillis = networkTimeoutMillis,
        )
    )
    // This runs after insertEvent returns, so the event is already stored when the report is
    // queued.
    enqueueReport()
}
