/*
 * Forwards InMobi interstitial events to the mediation callbacks and keeps the owning InmobiNet's
 * itLoadedRevenue in step with them. A load or a display sets the revenue from the bid, while a
 * dismissal or a display failure sets it to 0.0. setCallbacks must run before events arrive; while
 * the callbacks are null, each event is only logged and dropped. Each handler catches and logs any
 * exception, so none reaches the SDK.
 */
package `in`.mellavo.admon.networks

import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger

/**
 * Relays InMobi interstitial events to the mediation callbacks, tagged with the owning net's
 * current interstitial request id.
 */
class ImInterstitialListener(private val inmobiNet: InmobiNet,
                             private val networkPlacementId: String): InterstitialAdEventListener() {

    /**
     * Null until setCallbacks runs; it is a mutable property, so handlers call it with ?. again
     * after the null check, and a clear in between skips the call.
     */
    private var networkCallbacks: NetworkCallbackInterface? = null

    override fun onAdClicked(inMobiInterstitial: InMobiInterstitial, map: MutableMap<Any, Any>?) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Inmobi: " +
                        "interstitial: onAdClicked, pbNetworkCallbacks is null, returning")

                return
            }
            Logger.d("mediation log: adsSdk: postBid: Inmobi: interstitial: onAdClicked.")
            // The request id is read from the net when the event fires, so it is whatever
            // itRequestId holds at that moment.
            networkCallbacks?.onAdClicked(networkPlacementId, inmobiNet.itRequestId)
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    override fun onAdDismissed(inMobiInterstitial: InMobiInterstitial) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Inmobi: " +
                        "interstitial: onAdHidden, pbNetworkCallbacks is null, returning")
                return
            }
            Logger.d("mediation log: adsSdk: postBid: Inmobi: interstitial: onAdHidden.")
            // Revenue is cleared once the ad is closed, so the net no longer holds the shown ad's
            // value.
            inmobiNet.itLoadedRevenue = 0.0

            networkCallbacks?.onAdHidden(networkPlacementId, inmobiNet.itRequestId)
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    override fun onAdDisplayed(inMobiInterstitial: InMobiInterstitial, adInfo: AdMetaInfo) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Inmobi: " +
                        "interstitial: onAdDisplayed, pbNetworkCallbacks is null, returning")
                return
            }
            Logger.d("mediation log: adsSdk: postBid: Inmobi: interstitial: onAdDisplayed.")
            // The bid is divided by 1000 to turn a CPM into per-impression cash: a bid of 2.5
            // gives 0.0025, the value passed on to onAdDisplayed.
            inmobiNet.itLoadedRevenue =  adInfo.bid/1000   // converting cpm to cash

            networkCallbacks?.onAdDisplayed(networkPlacementId, inmobiNet.itLoadedRevenue,
                "inmobi", inmobiNet.itRequestId)
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    override fun onAdDisplayFailed(inMobiInterstitial: InMobiInterstitial) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Inmobi: " +
                        "interstitial: onAdDisplayFailed, pbNetworkCallbacks is null, returning")
                return
            }
            Logger.d("mediation log: adsSdk: postBid: Inmobi: interstitial: onAdDisplayFailed.")
            // A failed display clears the revenue as a dismissal does, and it reports a fixed
            // error code because the event carries no reason.
            inmobiNet.itLoadedRevenue = 0.0
            networkCallbacks?.onAdDisplayFailed(networkPlacementId, inmobiNet.itRequestId,
                "error_unspecified")
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    override fun onAdLoadFailed(
        inMobiInterstitial: InMobiInterstitial,
        inMobiAdRequestStatus: InMobiAdRequestStatus
    ) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Inmobi: " +
                        "interstitial: onAdLoadFail, pbNetworkCallbacks is null, returning")
                return
            }
            Logger.d("mediation log: adsSdk: postBid: Inmobi: " +
                    "interstitial: onAdLoadFail. Error: $inMobiAdRequestStatus")

            // Falls back to a fixed code when the status has no message.
            val errorMessage: String = inMobiAdRequestStatus.message ?: "request_failed"

            networkCallbacks?.onAdLoadFailed(networkPlacementId, "im", errorMessage,
                    inmobiNet.itRequestId)
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    override fun onAdLoadSucceeded(
        inMobiInterstitial: InMobiInterstitial,
        adInfo: AdMetaInfo
    ) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Inmobi: " +
                        "interstitial: onAdLoaded, pbNetworkCallbacks is null, returning")
                return
            }
            Logger.d("mediation log: adsSdk: postBid: Inmobi: interstitial: onAdLoaded.")
            // Same CPM-to-cash conversion as in onAdDisplayed; the value is stored before the
            // callback, so the net already holds it when onAdLoaded runs.
            inmobiNet.itLoadedRevenue =  adInfo.bid/1000
            Logger.d("mediation log: adsSdk: postBid: Inmobi: interstitial: onAdLoaded Revenue: " +
                    inmobiNet.itLoadedRevenue)

            // Unlike the other events, the loaded callback carries the creative id and no request
            // id.
            networkCallbacks?.onAdLoaded(networkPlacementId, inmobiNet.itLoadedRevenue, "im",
                    adInfo.creativeID)
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    /**
     * Passing null turns every later event into a logged no-op.
     */
    fun setCallbacks(networkCallbacks: NetworkCallbackInterface?) {
        this@ImInterstitialListener.networkCallbacks = networkCallbacks
    }
}
