/*
 * Passes the repository and API unchanged to sendAdRequestEvents on the worker and returns its
 * result, inlined into callers.
 */
package mobi.renreria.sdk.internal.core.reporting

import mobi.renreria.sdk.internal.core.reporting.api.AdEventApi

internal suspend inline fun AdEventReporterWorker.hasFailuresSendAdRequestEvents(
    adEventReporterRepository: AdEventReporterRepository,
    adEventApi: AdEventApi,
) = sendAdRequestEvents(adEventReporterRepository, adEventApi)
