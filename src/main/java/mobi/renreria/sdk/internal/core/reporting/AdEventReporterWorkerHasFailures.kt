/*
 * Runs ten senders, one for each event kind, in parallel on the caller's scope, all sharing the
 * same repository and API objects. It then waits for every result and maps the Boolean outcomes to
 * a WorkManager result, where false from a sender counts as a failure.
 */
package mobi.renreria.sdk.internal.core.reporting

import androidx.work.ListenableWorker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import mobi.renreria.sdk.internal.core.reporting.api.AdEventApi

// Sends every event type concurrently and picks the worker result from the outcomes.
internal suspend fun hasFailures(
    scope: CoroutineScope,
    adEventReporterRepository: AdEventReporterRepository,
    adEventApi: AdEventApi
): ListenableWorker.Result {
    // Each async starts at once, so the repository and API are used by several senders at the same
    // time.
    val sendEvents = listOf(
        scope.async { sendAdRequestEvents(adEventReporterRepository, adEventApi) },
        scope.async { sendAdResponseEvents(adEventReporterRepository, adEventApi) },
        scope.async { sendClickEvents(adEventReporterRepository, adEventApi) },
        scope.async { sendImpressionEvents(adEventReporterRepository, adEventApi) },
        scope.async { sendNetworkRequestEvents(adEventReporterRepository, adEventApi) },
        scope.async { sendNetworkResponseEvents(adEventReporterRepository, adEventApi) },
        scope.async { sendNetworkTimeoutEvents(adEventReporterRepository, adEventApi) },
        scope.async { sendSessionEvents(adEventReporterRepository, adEventApi) },
        scope.async { sendSessionStartEvents(adEventReporterRepository, adEventApi) },
        scope.async { sendVideoCompletionEvents(adEventReporterRepository, adEventApi) }
    )

    // Any single false makes this true; for example, nine trues and one false gives retry. If a
    // sender throws, awaitAll rethrows that exception instead of returning.
    val hasFailures = sendEvents.awaitAll().any { !it }

    return when (hasFailures) {
        // Retry hands the decision back to WorkManager, which reschedules the work instead of
        // finishing it.
        true -> ListenableWorker.Result.retry()
        false -> ListenableWorker.Result.success()
    }
}
