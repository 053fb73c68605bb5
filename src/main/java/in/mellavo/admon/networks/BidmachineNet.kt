/*
 * Adapts the BidMachine SDK to the mediation's NetworkInterface for interstitial (ad type 1) and
 * rewarded (ad type 3) ads; banners are not served. initialize must run first, because each load
 * and show method returns false while the SDK is not initialized. A load stores the request id and
 * builds a fresh ad with a price floor and a listener tied to the caller's callbacks. It also
 * keeps the request, so a later show can report a mediation win and sendLossNotif can report a
 * loss. destroy for a type releases that type's ad, request and listener. SDK exceptions are
 * logged and turned into false or a no-op.
 */
package `in`.mellavo.admon.networks

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.util.Logger

import io.bidmachine.BidMachine
import io.bidmachine.CustomParams
import io.bidmachine.InitializationCallback
import io.bidmachine.PriceFloorParams
import io.bidmachine.interstitial.InterstitialAd
import io.bidmachine.interstitial.InterstitialListener
import io.bidmachine.interstitial.InterstitialRequest
import io.bidmachine.rewarded.RewardedAd
import io.bidmachine.rewarded.RewardedListener
import io.bidmachine.rewarded.RewardedRequest

class BidmachineNet : NetworkInterface {
    /**
     * getRevenue reports these per ad type; this class only sets them to 0.0 at creation.
     */
    var itLoadedRevenue = 0.0
    var rvLoadedRevenue = 0.0

    // interstitial
    var interstitialAd: InterstitialAd? = null
    /**
     * Kept after load so show can call notifyMediationWin and sendLossNotif can call
     * notifyMediationLoss on the same request; null before the first load and after destroy.
     */
    private var interstitialRequest: InterstitialRequest? = null
    /**
     * Held so destroy can detach the callbacks from the listener that was handed to the SDK ad.
     */
    private var interstitialListener: BdInterstitialListener? = null

    // rewarded
    var rewardedAd: RewardedAd? = null
    /**
     * Same role as the interstitial request, for rewarded ads.
     */
    private var rewardedRequest: RewardedRequest? = null
    private var rewardedListener: BdRewardedListener? = null
    /**
     * Returned by getRequestId; either load method sets it, so it holds whichever type loaded
     * last.
     */
    var instanceRequestId = -1

    /**
     * Each ad type's own request id, which its listener reports; -1 after that type's destroy.
     */
    var itRequestId = -1
    var rvRequestId = -1

    /**
     * Builds a new listener bound to this net and the placement, and stores it for destroy; the
     * field is assigned inside also, so the !! read cannot be null here.
     */
    private fun getInterstitialAdListener(placementId: String, networkCallbacks: NetworkCallbackInterface): InterstitialListener {
        interstitialListener = BdInterstitialListener(this, placementId).also {
            it.setCallbacks(networkCallbacks)
        }

        return interstitialListener!!
    }

    /**
     * Same pattern as the interstitial listener, for rewarded ads.
     */
    private fun getRewardedAdListener(placementId: String, networkCallbacks: NetworkCallbackInterface): RewardedListener {
        rewardedListener = BdRewardedListener(this, placementId).also {
            it.setCallbacks(networkCallbacks)
        }
        return rewardedListener!!
    }

    /**
     * Reads the current consent flag from the config and pushes it to the SDK, along with one of
     * two fixed US privacy strings chosen by that flag; it runs before initialize and before each
     * load, so a changed consent applies to the next request.
     */
    private fun updateConsentSettings() {
        val consent = AdmonMediation.instance.admonConfig.userConsentStatus

        BidMachine.setConsentConfig(consent, null)
        BidMachine.setUSPrivacyString(if (consent) "1YN-" else "1YY-")
    }

    override fun getRequestId(): Int {
        return instanceRequestId
    }

    /**
     * Returns true when the SDK is already initialized, reporting this at once through
     * onSdkInitialized, or when the initialize call was sent, in which case onSdkInitialized
     * follows later from the SDK callback; returns false without a context or on an exception.
     */
    override fun initialize(networkCallbacks: NetworkCallbackInterface): Boolean {
        try {
            if(BidMachine.isInitialized()) {
                networkCallbacks.onSdkInitialized("bd")
                return true
            }

            val context = AndroidData.context ?: return false
            updateConsentSettings()

            Logger.d("mediation log: adsSdk: postBid: Bidmachine: "+ "initializing now.")

            BidMachine.initialize(context, "YOUR_BIDMACHINE_SOURCE_ID", object : InitializationCallback {
                override fun onInitialized() {
                    Logger.d("mediation log: adsSdk: postBid: Bidmachine: "+ "Initializing success")
                    networkCallbacks.onSdkInitialized("bd")
                }
            })
        } catch (error: Exception) {
            AdmonMediation.instance.admonConfig.logException(error)
            return false
        }
        return true
    }

    /**
     * True only when the ad for that type exists, reports canShow and has an auction result; the
     * show methods also require the ad not to be expired.
     */
    override fun isAdLoaded(adType: Int): Boolean {
        try {
            when(adType) {
                1 -> {
                    return interstitialAd?.let { it.canShow() && it.auctionResult != null } ?: false
                }
                3 -> {
                    return rewardedAd?.let { it.canShow() && it.auctionResult != null } ?: false
                }
                else -> return false
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            return false
        }
    }

    /**
     * True from the moment a load builds the ad object until destroy clears it, whether or not
     * that load succeeded.
     */
    override fun isAdActive(adType: Int): Boolean {
        when(adType) {
            1 -> {
               return if(interstitialAd !=null) {
                   true
                } else {
                   false
               }
            }
            3 -> {
                return if(rewardedAd !=null){
                    true
                } else {
                    false
                }
            }
            else -> return false
        }
    }

    override fun getRevenue(adType: Int): Double {
        when(adType) {
            1 -> return itLoadedRevenue
            3 -> return rvLoadedRevenue
            else -> return 0.0
        }
    }

    /**
     * Returns false when the SDK is not initialized or no context is available; true only means
     * the request was sent, and its outcome arrives through the listener.
     */
    override fun loadInterstitialAd(
        networkPlacementId: String,
        cashPrice: Double,
        instanceRequestId: Int,
        networkCallbacks: NetworkCallbackInterface
    ): Boolean {
        try {
            if (!BidMachine.isInitialized()) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: interstitial: "
                        + "load: SDK not initialized, returning.")
                return false
            }
            val context = AndroidData.context ?: return false
            updateConsentSettings()

            Logger.d("mediation log: adsSdk: postBid: Bidmachine: Interstitial: "+
                    "load: sending load call.")

            val priceFloorParams = PriceFloorParams()
            // The floor is the cash price scaled by 1000 plus 0.01, so a bid must exceed it: a
            // cashPrice of 0.002 gives a floor of 2.01.
            priceFloorParams.addPriceFloor(1000.0*cashPrice + 0.01)

            val customParams = CustomParams().addParam("mediation_mode", "pdb_psg")

              // Stored before the listener is built, so its events carry this id. Interstitial and
              // rewarded share instanceRequestId, so each also keeps its own id for its listener.
              this.instanceRequestId = instanceRequestId
              itRequestId = instanceRequestId

            val interstitialRequestBuilder =  InterstitialRequest.Builder()
            interstitialRequestBuilder.setPriceFloorParams(priceFloorParams)
            interstitialRequestBuilder.setCustomParams(customParams)

            // A new ad object is built on each load, with a listener bound to these callbacks; the
            // request is built and stored before load, so later win and loss notices go to it.
            interstitialAd =  InterstitialAd(context)
                    .setListener(getInterstitialAdListener(networkPlacementId, networkCallbacks))
            interstitialRequest =  interstitialRequestBuilder.build()

            interstitialAd!!.load(interstitialRequest)

        } catch (error: Exception) {
            AdmonMediation.instance.admonConfig.logException(error)
            return false
        }
        return true
    }

    /**
     * Mirrors loadInterstitialAd for rewarded ads, with the same return rules and the same price
     * floor.
     */
    override fun loadRewardedAd(
        networkPlacementId: String,
        cashPrice: Double,
        instanceRequestId: Int,
        networkCallbacks: NetworkCallbackInterface
    ): Boolean {
        try {
            if (!BidMachine.isInitialized()) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: "
                        + "load: SDK not initialized, returning")
                return false
            }
            val context = AndroidData.context ?: return false
            updateConsentSettings()
            Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: load: "
                    + "sending load call.")

              // Same shared request id as for interstitials, and the rewarded ad's own id.
              this.instanceRequestId = instanceRequestId
              rvRequestId = instanceRequestId

            val priceFloorParams = PriceFloorParams()
            priceFloorParams.addPriceFloor(1000.0*cashPrice + 0.01)

            val customParams = CustomParams().addParam("mediation_mode", "pdb_psg")

            val rewardedRequestBuilder =  RewardedRequest.Builder()
            rewardedRequestBuilder.setPriceFloorParams(priceFloorParams)
            rewardedRequestBuilder.setCustomParams(customParams)

            rewardedAd =  RewardedAd(context)
                    .setListener(getRewardedAdListener(networkPlacementId, networkCallbacks))
            rewardedRequest =  rewardedRequestBuilder.build()

            rewardedAd!!.load(rewardedRequest)

        } catch (error: Exception) {
            AdmonMediation.instance.admonConfig.logException(error)
            return false
        }
        return true
    }

    /**
     * Sends the loss to the stored request of that type; it does nothing when no request is stored
     * or the type is neither 1 nor 3.
     */
    override fun sendLossNotif(adType: Int, winnerNetwork: String, winnerPrice: Double) {
        try {
            Logger.d("mediation log: adsSdk: postBid: Bidmachine: " +
                    "sending loss notification for adType: $adType winnerNetwork: $winnerNetwork")
            when(adType) {
                1 -> {
                    interstitialRequest?.notifyMediationLoss(winnerNetwork,winnerPrice)
                }
                3 -> {
                    rewardedRequest?.notifyMediationLoss(winnerNetwork,winnerPrice)
                }
            }
        } catch (error: Exception) {
            AdmonMediation.instance.admonConfig.logException(error)
        }
    }

    /**
     * Returns true only when show was called; returns false when the SDK is not initialized, no ad
     * exists, the ad cannot show, has no auction result or is expired, or an exception was logged.
     */
    override fun showInterstitialAd(networkPlacementId: String): Boolean {
        try {
            if (!BidMachine.isInitialized()) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: interstitial: "
                        + "show: SDK not initialized, returning")
                return false
            }

            if(interstitialAd == null) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: interstitial: show: "
                        + "interstitialAdInstance is null, returning")
                return false
            }

            Logger.d("mediation log: adsSdk: postBid: Bidmachine: interstitial: "
                    + "show: sending show call.")

            // The win is reported before the readiness check, so it is sent even when the method
            // then returns false.
            interstitialRequest?.notifyMediationWin()

            if(interstitialAd != null
                && interstitialAd!!.canShow()
                && interstitialAd!!.auctionResult != null
                && !interstitialAd!!.isExpired)
            {
                interstitialAd!!.show()
                return true
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
        return false
    }

    /**
     * Same checks and return rules as showInterstitialAd, for the rewarded ad.
     */
    override fun showRewardedAd(networkPlacementId: String): Boolean {
        try {
            if (!BidMachine.isInitialized()) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: "
                        + "show: SDK not initialized, returning")
                return false
            }
            if(rewardedAd == null) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: "
                        + "show: rewardedAd is null, returning")
                return false
            }

            Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: "
                    + "show: sending show call.")

            rewardedRequest?.notifyMediationWin()
            if(rewardedAd != null
                && rewardedAd!!.canShow()
                && rewardedAd!!.auctionResult != null
                && !rewardedAd!!.isExpired)
            {
                rewardedAd!!.show()
                return true
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
        return false
    }

    /**
     * This network serves no banners, so both banner methods return false.
     */
    override fun loadBannerAd(networkPlacementId: String): Boolean {
         return false
    }

    override fun showBannerAd(networkPlacementId: String): Boolean {
        return false
    }

    /**
     * Releases one ad type's SDK ad and clears its request, listener and own id, leaving the other
     * type's objects in place.
     */
    override fun destroy(adType: Int) {
        try {
            when (adType) {
                1 -> {
                    Logger.d("mediation log: adsSdk: postBid: Bidmachine: "
                            + "interstitial: Destroying Ad.")
                    interstitialAd?.destroy()
                    // Callbacks are detached before the references are dropped, so a listener
                    // still held by the SDK ad has no callbacks left to call.
                    interstitialListener?.setCallbacks(null)

                    interstitialAd = null
                    interstitialRequest = null
                    interstitialListener = null
                    itRequestId = -1
                }
                3 -> {
                    Logger.d("mediation log: adsSdk: postBid: Bidmachine: "
                            + "rewarded: Destroying Ad.")
                    rewardedAd?.destroy()
                    rewardedListener?.setCallbacks(null)

                    rewardedAd = null
                    rewardedRequest = null
                    rewardedListener = null
                    rvRequestId = -1
                }
            }
            // This reset runs for any ad type, including unknown ones, and clears the id shared by
            // both types; the other type's own id, which its listener reports, stays.
            instanceRequestId = -1
        } catch (error: Exception) {
            AdmonMediation.instance.admonConfig.logException(error)
        }
    }

    /**
     * Lets callers check the SDK state without an instance of this class.
     */
    companion object {
        fun isInitialized(): Boolean {
            return BidMachine.isInitialized()
        }
    }
}
