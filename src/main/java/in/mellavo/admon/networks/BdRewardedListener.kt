/*
 * Bridges BidMachine rewarded-ad events to a NetworkCallbackInterface, storing the rewarded ad and
 * rvLoadedRevenue on the shared BidmachineNet. Load and impression set the revenue from the
 * auction price divided by 1000, and close, expiry and show failure reset it to 0.0. The reward is
 * not forwarded when the SDK signals it: onAdRewarded only sets a flag, and onAdClosed then sends
 * onUserRewarded before onAdHidden. As in the interstitial listener, events are only logged and
 * dropped until setCallbacks provides a non-null target, and every handler traps its exceptions
 * and passes them to logException.
 */
package `in`.mellavo.admon.networks

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger

import io.bidmachine.rewarded.RewardedAd
import io.bidmachine.rewarded.RewardedListener
import io.bidmachine.utils.BMError

/**
 * Each instance has its own reward flag, so one listener instance corresponds to the reward state
 * of the ads it is attached to.
 */
class BdRewardedListener(private val bidmachineNet: BidmachineNet, private val networkPlacementId: String) : RewardedListener {

    /**
     * It stays null until setCallbacks is called. Because it is a var, the handlers use !! after
     * their null check.
     */
    private var networkCallbacks : NetworkCallbackInterface? = null
    /**
     * It starts false, only onAdRewarded changes it, and only onAdClosed reads it.
     */
    private var shouldGrantReward = false
    /**
     * The target is replaced directly, and events fired before this call are not stored or
     * replayed.
     */
    fun setCallbacks(networkCallbacks : NetworkCallbackInterface?){
        this.networkCallbacks = networkCallbacks
    }

    override fun onAdClicked(ad: RewardedAd) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdClicked, pbNetworkCallbacks is null, returning")
                return
            }

            Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdClicked.")
            networkCallbacks!!.onAdClicked(networkPlacementId, bidmachineNet.rvRequestId)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)

        }
    }

    override fun onAdClosed(ad: RewardedAd, isClosed: Boolean) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdHidden, pbNetworkCallbacks is null, returning")
                return
            }

            Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdHidden.")
            // Revenue is cleared at close so it stops reflecting the ad just shown, and the next
            // onAdLoaded sets it again.
            bidmachineNet.rvLoadedRevenue = 0.0;
            // The reward is reported at close, ahead of onAdHidden. If onAdRewarded never fired,
            // or fired while callbacks were null (it returns before setting the flag), no reward
            // is sent.
            if (shouldGrantReward) {
                networkCallbacks!!.onUserRewarded(networkPlacementId, bidmachineNet.rvRequestId)
            }
            networkCallbacks!!.onAdHidden(networkPlacementId, bidmachineNet.rvRequestId)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdExpired(ad: RewardedAd) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdExpired, pbNetworkCallbacks is null, returning")
                return
            }

            Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdExpired:")
            // Expiry only clears the stored revenue and forwards nothing.
            bidmachineNet.rvLoadedRevenue = 0.0;

        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)

        }
    }

    override fun onAdImpression(ad: RewardedAd) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdDisplayed, pbNetworkCallbacks is null, returning")
                return
            }

            Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdDisplayed.")
            // The ad given to the impression replaces the stored one, and revenue is recomputed
            // from its own auction price.
            bidmachineNet.rewardedAd = ad
            // A missing auction result or price gives 0.0, and a price of 4.0 ends up as 0.004
            // after the division on the next line.
            bidmachineNet.rvLoadedRevenue = bidmachineNet.rewardedAd?.auctionResult?.price ?: 0.0
            bidmachineNet.rvLoadedRevenue = bidmachineNet.rvLoadedRevenue / 1000
            // This event is tagged "bidmachine", while the load callbacks use "bd".
            networkCallbacks!!.onAdDisplayed(networkPlacementId, bidmachineNet.rvLoadedRevenue, "bidmachine", bidmachineNet.rvRequestId)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)

        }
    }

    override fun onAdLoadFailed(ad: RewardedAd, error: BMError) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdLoadFailed, pbNetworkCallbacks is null, returning")
                return
            }

            Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdLoadFail. Error: $error")
            // The SDK error message is passed unchanged, with the "bd" tag and the rewarded
            // request id.
            networkCallbacks!!.onAdLoadFailed(networkPlacementId, "bd", error.message, bidmachineNet.rvRequestId)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)

        }
    }

    override fun onAdLoaded(ad: RewardedAd) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdLoaded, pbNetworkCallbacks is null, returning")
                return
            }

            Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdLoaded.")
            // The loaded ad is kept on BidmachineNet, and rvLoadedRevenue is derived from its
            // price the same way as at impression.
            bidmachineNet.rewardedAd = ad
            // A null price gives 0.0, otherwise price / 1000, so 1.5 becomes 0.0015 and is logged
            // before being forwarded.
            bidmachineNet.rvLoadedRevenue = if (bidmachineNet.rewardedAd?.auctionResult?.price!=null)bidmachineNet.rewardedAd?.auctionResult?.price!! else 0.0
            bidmachineNet.rvLoadedRevenue = bidmachineNet.rvLoadedRevenue / 1000
            Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdLoaded Revenue: ${bidmachineNet.rvLoadedRevenue}")
            // creativeId remains null when there is no auction result, and onAdLoaded then
            // receives null.
            var creativeId : String? = null
            ad.auctionResult?.let {
                creativeId = it.creativeId
            }

            // Load success passes the creative id rather than rvRequestId.
            networkCallbacks!!.onAdLoaded(networkPlacementId, bidmachineNet.rvLoadedRevenue, "bd", creativeId)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)

        }
    }

    override fun onAdRewarded(ad: RewardedAd) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdRewarded, pbNetworkCallbacks is null, returning")
                return
            }

            Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdRewarded.")
            // Only the flag is recorded here; onUserRewarded goes out later from onAdClosed.
            shouldGrantReward = true;
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)

        }
    }

    override fun onAdShowFailed(ad: RewardedAd, error: BMError) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdDisplayFailed, pbNetworkCallbacks is null, returning")
                return
            }

            Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdDisplayFailed.")
            // A failed show clears the revenue, then reports the failure with the SDK's error
            // message and the rewarded request id.
            bidmachineNet.rvLoadedRevenue = 0.0;
            networkCallbacks!!.onAdDisplayFailed(networkPlacementId, bidmachineNet.rvRequestId, error.message)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

}
