/*
 * Bridges BidMachine interstitial events to a NetworkCallbackInterface while keeping interstitial
 * state on the shared BidmachineNet. onAdLoaded and onAdImpression store the ad and set
 * itLoadedRevenue from its auction price, and close, expiry and show failure reset that revenue to
 * 0.0. Events reach the mediation layer only after setCallbacks has run. Each handler catches its
 * own exceptions and hands them to the mediation config's logException, so nothing escapes into
 * the SDK's call. Every forwarded event carries networkPlacementId, and all of them except
 * onAdLoaded also carry itRequestId.
 */
package `in`.mellavo.admon.networks

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger

import io.bidmachine.interstitial.InterstitialAd
import io.bidmachine.interstitial.InterstitialListener
import io.bidmachine.utils.BMError

/**
 * Forwards BidMachine interstitial events to the mediation callbacks, tagged with
 * networkPlacementId and bidmachineNet.itRequestId. Until setCallbacks gives a non-null
 * value, every event is only logged and dropped.
 */
class BdInterstitialListener(private val bidmachineNet: BidmachineNet, private val networkPlacementId: String) : InterstitialListener {
        /**
         * It is a mutable nullable property, so Kotlin cannot smart-cast it after the null check,
         * which is why each handler calls it through !! once the check has passed.
         */
        private var networkCallbacks : NetworkCallbackInterface? = null

        /**
         * It swaps the target directly, with no queuing, so events that arrived before this call
         * are not replayed. Passing null silences forwarding again.
         */
        fun setCallbacks(networkCallbacks : NetworkCallbackInterface?){
            this.networkCallbacks = networkCallbacks
        }


    override fun onAdClicked(ad: InterstitialAd) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdClicked, pbNetworkCallbacks is null, returning")
                return
            }

            Logger.d("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdClicked.")
            networkCallbacks!!.onAdClicked(networkPlacementId, bidmachineNet.itRequestId)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdClosed(ad: InterstitialAd, isClosed: Boolean) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdHidden, pbNetworkCallbacks is null, returning")
                return
            }

            Logger.d("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdHidden.")
            // This clears the stored revenue so it no longer reflects the ad that was just closed.
            // onAdLoaded sets it again for the next ad.
            bidmachineNet.itLoadedRevenue = 0.0;
            networkCallbacks!!.onAdHidden(networkPlacementId, bidmachineNet.itRequestId)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdExpired(ad: InterstitialAd) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdExpired, pbNetworkCallbacks is null, returning")
                return
            }

            // Expiry only clears the stored revenue and sends no callback, so the mediation layer
            // hears nothing about the expiry from this listener.
            Logger.d("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdExpired:")
            bidmachineNet.itLoadedRevenue = 0.0;

        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)

        }
    }

    override fun onAdImpression(ad: InterstitialAd) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdDisplayed, pbNetworkCallbacks is null, returning")
                return
            }

            Logger.d("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdDisplayed.")
            // The ad given to the impression replaces the stored one, and revenue is recomputed
            // from its auction price instead of reusing the value set at load.
            bidmachineNet.interstitialAd = ad
            // A missing auction result or price falls back to 0.0. The next line divides by 1000,
            // so a price of 2.5 becomes 0.0025, and that is the value sent to onAdDisplayed.
            bidmachineNet.itLoadedRevenue = bidmachineNet.interstitialAd?.auctionResult?.price ?: 0.0
            bidmachineNet.itLoadedRevenue = bidmachineNet.itLoadedRevenue / 1000
            // The network name passed here is "bidmachine", whereas the load callbacks pass "bd".
            networkCallbacks!!.onAdDisplayed(networkPlacementId, bidmachineNet.itLoadedRevenue, "bidmachine", bidmachineNet.itRequestId)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)

        }
    }

    override fun onAdLoadFailed(ad: InterstitialAd, error: BMError) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdLoadFailed, pbNetworkCallbacks is null, returning")
                return
            }

            Logger.d("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdLoadFail. Error: $error")
            // The SDK's error message is passed through unchanged, together with the "bd" tag and
            // the interstitial request id.
            networkCallbacks!!.onAdLoadFailed(networkPlacementId, "bd", error.message, bidmachineNet.itRequestId)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)

        }
    }

    override fun onAdLoaded(ad: InterstitialAd) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdLoaded, pbNetworkCallbacks is null, returning")
                return
            }

            Logger.d("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdLoaded.")
            // The loaded ad is kept on the shared BidmachineNet, and itLoadedRevenue is derived
            // from its auction price.
            bidmachineNet.interstitialAd = ad
            // This is the same derivation as in onAdImpression: a null price gives 0.0, otherwise
            // price / 1000, so a price of 3.0 gives 0.003.
            bidmachineNet.itLoadedRevenue = if (bidmachineNet.interstitialAd?.auctionResult?.price!=null)bidmachineNet.interstitialAd?.auctionResult?.price!! else 0.0
            bidmachineNet.itLoadedRevenue = bidmachineNet.itLoadedRevenue / 1000
            Logger.d("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdLoaded Revenue: ${bidmachineNet.itLoadedRevenue}")
            // creativeId stays null when the ad has no auction result, and null is then what
            // onAdLoaded receives.
            var creativeId : String? = null
            ad.auctionResult?.let {
                creativeId = it.creativeId
            }
            // Unlike the other forwarded events, load success passes the creative id in place of
            // itRequestId.
            networkCallbacks!!.onAdLoaded(networkPlacementId, bidmachineNet.itLoadedRevenue, "bd", creativeId)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)

        }
    }

    override fun onAdShowFailed(ad: InterstitialAd, error: BMError) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdDisplayFailed, pbNetworkCallbacks is null, returning")
                return
            }

            Logger.d("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdDisplayFailed.")
            // A failed show clears the revenue before the failure is reported with the SDK's error
            // message.
            bidmachineNet.itLoadedRevenue = 0.0;
            networkCallbacks!!.onAdDisplayFailed(networkPlacementId, bidmachineNet.itRequestId, error.message)

        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)

        }
    }

}
