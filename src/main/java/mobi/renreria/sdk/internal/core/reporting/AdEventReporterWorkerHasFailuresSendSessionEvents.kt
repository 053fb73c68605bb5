/*
 * Passes the repository and API unchanged to sendSessionEvents on the worker and returns its
 * result, inlined into callers.
 */
package mobi.renreria.sdk.internal.core.reporting

import mobi.renreria.sdk.internal.core.reporting.api.AdEventApi

internal suspend inline fun AdEventReporterWorker.hasFailuresSendSessionEvents(
    adEventReporterRepository: AdEventReporterRepository,
    adEventApi: AdEventApi,
) = sendSessionEvents(adEventReporterRepository, adEventApi)
