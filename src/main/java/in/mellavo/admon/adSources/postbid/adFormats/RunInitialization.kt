/*
 * Sets up the networks after initDelay seconds. It restores this ad type's saved request id, or
 * uses 1 on the user's first session of the day. It then schedules the session's first request
 * five seconds later.
 */
package `in`.mellavo.admon.adSources.postbid.adFormats

import `in`.mellavo.admon.features.DataBaseHelper
import `in`.mellavo.admon.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun PbAdModel.runInitialization(mainScope: CoroutineScope) {
    // runtimes must be set before this runs, or the !! throws.
    delay(runtimes!!.initDelay * 1000L)
    val rid14 = DataBaseHelper.getFromSettings("PB_RID_$mediationAdType")
    if (rid14 != null && rid14.isNotEmpty()) {
        val reqid = rid14.toInt()
        requestId = reqid
    }
    // The first session of the day overrides any restored id.
    if (historicClient.userCurrDaySessionCount == 1) requestId = 1
    initializeNetworks()

    networkInitCompleted = true
    Logger.d("mediation log: adsSdk: postBid: $mediationAdType: Network Initialization complete.")
    // Send the first request of the session after a short wait, unless one was already made
    initialRequestWaitJob = mainScope.launch {
        delay(5000L)
        if (!isSessionFirstRequest) return@launch
        sendingFreshRequest = true
        checkAndSendPostBidRequest()
        Logger.d("mediation log: adsSdk: postBid: $mediationAdType: Initial request sending to network complete.")
    }
}
