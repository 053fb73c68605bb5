/*
 * Passes the repository and API unchanged to sendAdResponseEvents on the worker and returns its
 * result, inlined into callers.
 */
package mobi.renreria.sdk.internal.core.reporting

import mobi.renreria.sdk.internal.core.reporting.api.AdEventApi

internal suspend inline fun AdEventReporterWorker.hasFailuresSendAdResponseEvents(
    adEventReporterRepository: AdEventReporterRepository,
    adEventApi: AdEventApi,
) = sendAdResponseEvents(adEventReporterRepository, adEventApi)
