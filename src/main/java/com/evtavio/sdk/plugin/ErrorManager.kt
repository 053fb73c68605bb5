/*
 * Turns numeric API status codes into ad-request failure signals and error logs: handleAdErrors
 * reports a failure name to the plugin, then posts a matching EventManager event on the main
 * dispatcher, while handleErrors only writes a log line.
 */
package com.evtavio.sdk.plugin

import com.evtavio.sdk.data.responses.AdRequestCustomResults
import com.evtavio.sdk.enums.AdRequestResult
import com.evtavio.sdk.plugin.events.EventManager
import com.evtavio.sdk.utils.ApiStatusCodes
import com.evtavio.sdk.utils.Util
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ErrorManager {
    /**
     * Receives the failure names from handleAdErrors; as a var it can be replaced.
     */
    var plugin = EvtavioPlugin()

    /**
     * Codes matching none of the five constants fall through every branch, notifying neither the
     * plugin nor EventManager.
     */
    fun handleAdErrors(errorCode: Int, errorMessage: String?) {
        // The plugin call runs on the caller's thread before the coroutine is launched, so it
        // finishes before the main-thread event fires.
        if (errorCode == ApiStatusCodes.FREQUENCY_CAP_REACHED) {
            plugin.notifyAdRequestFailed("FREQUENCY_CAP_REACHED")
            CoroutineScope(Dispatchers.Main).launch {
                EventManager.frequencyCapReached(AdRequestCustomResults(AdRequestResult.FREQUENCY_CAP_REACHED))
            }
        } else if (errorCode == ApiStatusCodes.NO_AD_AVAILABLE) {
            plugin.notifyAdRequestFailed("NO_AD_AVAILABLE")
            CoroutineScope(Dispatchers.Main).launch {
                EventManager.noAdAvailable(AdRequestCustomResults(AdRequestResult.NO_AD_AVAILABLE))
            }
        } else if (errorCode == ApiStatusCodes.INCORRECT_API) {
            plugin.notifyAdRequestFailed("INCORRECT_API")
            CoroutineScope(Dispatchers.Main).launch {
                EventManager.failed(AdRequestCustomResults(AdRequestResult.FAILED))
            }
        } else if (errorCode == ApiStatusCodes.INVALID_REQUEST_BODY) {
            plugin.notifyAdRequestFailed("INVALID_REQUEST_BODY")
            CoroutineScope(Dispatchers.Main).launch {
                EventManager.failed(AdRequestCustomResults(AdRequestResult.FAILED))
            }
        } else if (errorCode == ApiStatusCodes.AD_NOT_FOUND) {
            plugin.notifyAdRequestFailed("AD_NOT_FOUND")
            CoroutineScope(Dispatchers.Main).launch {
                EventManager.failed(AdRequestCustomResults(AdRequestResult.FAILED))
            }
        }
    }

    /**
     * Code 408 with message "timeout" logs "408 - timeout"; a null or empty message logs just
     * "408".
     */
    fun handleErrors(errorCode: Int, errorMessage: String?) {
        if (!errorMessage.isNullOrEmpty()) {
            Util.debugLogs(Util.ERROR_LOG, "$errorCode - $errorMessage")
        } else {
            Util.debugLogs(Util.ERROR_LOG, errorCode.toString())
        }
    }
}
