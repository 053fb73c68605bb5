/*
 * Drains locally stored ad and session events to a remote API as a WorkManager coroutine job.
 * doWork gets the repository and API from the app service locator, switches to the IO dispatcher
 * and calls ten drain methods in a fixed order, one per event kind. Each drain method fetches one
 * stored item at a time, sends its second component through the matching AdEventApi call, and
 * deletes it by its first component only after the send returns true. A failed send stops the loop
 * for that kind but not for the kinds after it.
 */
package mobi.renreria.sdk.internal.core.reporting

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mobi.renreria.sdk.internal.common.AppServiceLocator
import mobi.renreria.sdk.internal.core.reporting.api.AdEventApi

/**
 * WorkManager creates this worker with the context and parameters it supplies. The worker keeps no
 * state of its own; pending events live in the repository.
 */
class AdEventReporterWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // This runs before the two locator reads below, so the application context is set before
        // the repository and API are fetched.
        AppServiceLocator.setAppContextOnMainThread(applicationContext)

        val adEventReporterRepository = AppServiceLocator.adEventReporterRepository
        val adEventApi = AppServiceLocator.adEventApi

        return withContext(Dispatchers.IO) {
            // run on the IO dispatcher
            sendAdRequestEvents(adEventReporterRepository, adEventApi)
            // The drains run one after another, and their Boolean results are ignored here. For
            // example, if the third ad request fails to send, sendAdRequestEvents returns false
            // and this line still runs.
            sendAdResponseEvents(adEventReporterRepository, adEventApi)
            sendClickEvents(adEventReporterRepository, adEventApi)
            sendImpressionEvents(adEventReporterRepository, adEventApi)
            sendNetworkRequestEvents(adEventReporterRepository, adEventApi)
            sendNetworkResponseEvents(adEventReporterRepository, adEventApi)
            sendNetworkTimeoutEvents(adEventReporterRepository, adEventApi)
            sendSessionEvents(adEventReporterRepository, adEventApi)
            sendSessionStartEvents(adEventReporterRepository, adEventApi)
            sendVideoCompletionEvents(adEventReporterRepository, adEventApi)
            // Success is returned whatever the drains report, so any items left after a failed
            // send stay in the repository for a later run.
            Result.success()
        }
    }

    /**
     * Example: requests A, B and C are stored. A is sent and deleted, then B's send returns false.
     * The method returns false with B and C still stored, so nothing is dropped before it is
     * accepted.
     */
    internal suspend fun sendAdRequestEvents(
        adEventReporterRepository: AdEventReporterRepository,
        adEventApi: AdEventApi
    ): Boolean {
        var event = adEventReporterRepository.getLatestAdRequest()
        while (event != null) {
            if (adEventApi.sendAdRequest(event.second)) {
                adEventReporterRepository.deleteAdRequest(event.first)
            } else {
                return false
            }
            // The repository is asked again after each delete instead of walking a fixed list. The
            // loop moves on only because the delete above removes the item it sent; otherwise the
            // same item would come back.
            event = adEventReporterRepository.getLatestAdRequest()
        }
        // This is reached only when the repository returns null, which happens at once if nothing
        // is stored.
        return true
    }

    /**
     * This follows the same send-then-delete loop as sendAdRequestEvents, with ad-response
     * repository and API calls.
     */
    internal suspend fun sendAdResponseEvents(
        adEventReporterRepository: AdEventReporterRepository,
        adEventApi: AdEventApi
    ): Boolean {
        var event = adEventReporterRepository.getLatestAdResponse()
        while (event != null) {
            if (adEventApi.sendAdResponse(event.second)) {
                adEventReporterRepository.deleteAdResponse(event.first)
            } else {
                return false
            }
            event = adEventReporterRepository.getLatestAdResponse()
        }
        return true
    }

    internal suspend fun sendClickEvents(
        adEventReporterRepository: AdEventReporterRepository,
        adEventApi: AdEventApi
    ): Boolean {
        var event = adEventReporterRepository.getLatestClick()
        while (event != null) {
            if (adEventApi.sendClick(event.second)) {
                adEventReporterRepository.deleteClick(event.first)
            } else {
                return false
            }
            event = adEventReporterRepository.getLatestClick()
        }
        return true
    }

    internal suspend fun sendImpressionEvents(
        adEventReporterRepository: AdEventReporterRepository,
        adEventApi: AdEventApi
    ): Boolean {
        var event = adEventReporterRepository.getLatestImpression()
        while (event != null) {
            if (adEventApi.sendImpression(event.second)) {
                adEventReporterRepository.deleteImpression(event.first)
            } else {
                return false
            }
            event = adEventReporterRepository.getLatestImpression()
        }
        return true
    }

    internal suspend fun sendNetworkRequestEvents(
        adEventReporterRepository: AdEventReporterRepository,
        adEventApi: AdEventApi
    ): Boolean {
        var event = adEventReporterRepository.getLatestNetworkRequest()
        while (event != null) {
            if (adEventApi.sendNetworkRequest(event.second)) {
                adEventReporterRepository.deleteNetworkRequest(event.first)
            } else {
                return false
            }
            event = adEventReporterRepository.getLatestNetworkRequest()
        }
        return true
    }

    internal suspend fun sendNetworkResponseEvents(
        adEventReporterRepository: AdEventReporterRepository,
        adEventApi: AdEventApi
    ): Boolean {
        var event = adEventReporterRepository.getLatestNetworkResponse()
        while (event != null) {
            if (adEventApi.sendNetworkResponse(event.second)) {
                adEventReporterRepository.deleteNetworkResponse(event.first)
            } else {
                return false
            }
            event = adEventReporterRepository.getLatestNetworkResponse()
        }
        return true
    }

    internal suspend fun sendNetworkTimeoutEvents(
        adEventReporterRepository: AdEventReporterRepository,
        adEventApi: AdEventApi
    ): Boolean {
        var event = adEventReporterRepository.getLatestNetworkTimeout()
        while (event != null) {
            if (adEventApi.sendNetworkTimeout(event.second)) {
                adEventReporterRepository.deleteNetworkTimeout(event.first)
            } else {
                return false
            }
            event = adEventReporterRepository.getLatestNetworkTimeout()
        }
        return true
    }

    /**
     * Only sessions that the repository returns from getLatestClosedSession are sent and deleted
     * here. Any other sessions stay untouched.
     */
    internal suspend fun sendSessionEvents(
        adEventReporterRepository: AdEventReporterRepository,
        adEventApi: AdEventApi
    ): Boolean {
        var session = adEventReporterRepository.getLatestClosedSession()
        while (session != null) {
            if (adEventApi.sendSession(session.second)) {
                adEventReporterRepository.deleteSession(session.first)
            } else {
                return false
            }
            session = adEventReporterRepository.getLatestClosedSession()
        }
        return true
    }

    /**
     * Unlike the other drain methods, this one is private, so only doWork within this class can
     * call it.
     */
    private suspend fun sendSessionStartEvents(
        adEventReporterRepository: AdEventReporterRepository,
        adEventApi: AdEventApi
    ): Boolean {
        var sessionStart = adEventReporterRepository.getLatestSessionStart()
        while (sessionStart != null) {
            if (adEventApi.sendSessionStart(sessionStart.second)) {
                adEventReporterRepository.deleteSessionStart(sessionStart.first)
            } else {
                return false
            }
            sessionStart = adEventReporterRepository.getLatestSessionStart()
        }
        return true
    }

    internal suspend fun sendVideoCompletionEvents(
        adEventReporterRepository: AdEventReporterRepository,
        adEventApi: AdEventApi
    ): Boolean {
        // This is the same loop again, and the last kind that doWork drains.
        var event = adEventReporterRepository.getLatestVideoCompletion()
        while (event != null) {
            if (adEventApi.sendVideoCompletion(event.second)) {
                adEventReporterRepository.deleteVideoCompletion(event.first)
            } else {
                return false
            }
            event = adEventReporterRepository.getLatestVideoCompletion()
        }
        return true
    }
}
