/*
 * Receives InMobi interstitial-format ad events for a rewarded placement and forwards them to a
 * NetworkCallbackInterface, tagging each with the placement id given at construction. Revenue and
 * the request id are kept on the shared InmobiNet object. Load and display write rvLoadedRevenue
 * from the bid, display failure and dismissal set it to 0.0, and most events pass
 * inmobiNet.rvRequestId along. setCallbacks must run before the SDK fires events, because each
 * handler logs and returns while no callbacks are set. A reward unlock only raises a flag, and the
 * reward itself is reported when the ad is dismissed.
 */
package `in`.mellavo.admon.networks

import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger

class ImRewardedListener(
    private val inmobiNet: InmobiNet,
    private val networkPlacementId: String
) : InterstitialAdEventListener() {
    /**
     * Null until setCallbacks is called, and each handler checks it first and drops the event
     * while it is null.
     */
    private var networkCallbacks: NetworkCallbackInterface? = null
    /**
     * Set by onRewardsUnlocked and read by onAdDismissed to decide whether onUserRewarded is sent
     * before onAdHidden.
     */
    private var shouldGrantReward: Boolean = false
    override fun onAdLoadSucceeded(ad: InMobiInterstitial, info: AdMetaInfo) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdLoaded, pbNetworkCallbacks is null, returning")
                return
            }
            Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdLoaded.")
            // Scales the bid down by 1000 before reporting, so a bid of 2.5 becomes 0.0025, and
            // keeps the result on inmobiNet.
            inmobiNet.rvLoadedRevenue = info.bid/1000
            Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdLoaded Revenue: ${inmobiNet.rvLoadedRevenue}" )
            networkCallbacks?.onAdLoaded(
                networkPlacementId,
                inmobiNet.rvLoadedRevenue, "im", info.creativeID
            )
        } catch (e: Exception) {
            // An exception thrown while forwarding is passed to the config's exception logger and
            // is not rethrown to the SDK.
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdLoadFailed(ad: InMobiInterstitial, status: InMobiAdRequestStatus) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdLoadFail, pbNetworkCallbacks is null, returning")
                return
            }
            Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdLoadFail. Error: ${status.message}")
            // Uses a fixed error text when the SDK status carries no message.
            val error = status.message ?: "request_failed"
            networkCallbacks?.onAdLoadFailed(
                networkPlacementId,
                "im",
                error, inmobiNet.rvRequestId
            )
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdClicked(ad: InMobiInterstitial, map: Map<Any, Any>?) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdClicked, pbNetworkCallbacks is null, returning")
                return
            }
            Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdClicked.")
            networkCallbacks?.onAdClicked(networkPlacementId, inmobiNet.rvRequestId)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdDisplayed(ad: InMobiInterstitial, info: AdMetaInfo) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdDisplayed, pbNetworkCallbacks is null, returning")
                return
            }
            Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdDisplayed.")
            // Recomputes revenue from the bid seen at display time instead of reusing the value
            // stored at load time.
            inmobiNet.rvLoadedRevenue = info.bid/1000
            networkCallbacks?.onAdDisplayed(
                networkPlacementId, inmobiNet.rvLoadedRevenue,"inmobi", inmobiNet.rvRequestId
            )
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdDisplayFailed(ad: InMobiInterstitial) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdDisplayFailed, pbNetworkCallbacks is null, returning")
                return
            }
            Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdDisplayFailed.")
            // Clears the stored revenue because the ad was not shown, and the error text sent is
            // fixed rather than taken from the SDK.
            inmobiNet.rvLoadedRevenue = 0.0
            networkCallbacks?.onAdDisplayFailed(networkPlacementId, inmobiNet.rvRequestId, "error_unspecified")
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onRewardsUnlocked(ad: InMobiInterstitial, map: Map<Any, Any>?) {
        if (networkCallbacks == null) {
            Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: onRewardsUnlocked, pbNetworkCallbacks is null, returning")
            return
        }
        Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: onRewardsUnlocked.")
        shouldGrantReward = true
    }

    override fun onAdDismissed(ad: InMobiInterstitial) {
        if (networkCallbacks == null) {
            Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdHidden, pbNetworkCallbacks is null, returning")
            return
        }
        Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdHidden.")
        // Clears the stored revenue once the ad closes.
        inmobiNet.rvLoadedRevenue = 0.0
        if (shouldGrantReward) {
            // The reward is reported before onAdHidden, and only if onRewardsUnlocked set the flag
            // earlier.
            networkCallbacks?.onUserRewarded(
                networkPlacementId, inmobiNet.rvRequestId
            )
        }
        networkCallbacks?.onAdHidden(
            networkPlacementId, inmobiNet.rvRequestId
        )
    }

    /**
     * Passing null makes every handler drop the events that follow.
     */
    fun setCallbacks(networkCallbacks: NetworkCallbackInterface?) {
        this.networkCallbacks = networkCallbacks
    }
}
