/*
 * Gets an Amazon APS banner bid for a MAX banner view and then loads that view, passing the bid
 * result along as a local extra parameter. The work runs on the UI thread of the Android context.
 * If MaxMediationAPS has not finished init, or the game has no banner slot id for this device
 * type, the banner loads with no bid at all. In every other case, the MAX load starts from the bid
 * callback, whether the bid succeeds or fails. One shared instance is created lazily through
 * getInstance.
 */
package `in`.mellavo.admon.adSources.max.networks

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.ads.MaxAdView

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.util.Logger

class MaxMediationAPSBanners private constructor() {

    /**
     * With no Android context, this returns without calling maxAdView.loadAd, so no banner load is
     * started at all.
     */
    fun getAmazonBannerBids(maxAdView: MaxAdView) {
        val activity = AndroidData.context
        if (activity == null) {
            Logger.d("mediation log: adsSdk: multiMediation: maxAPS: Android context is null, cannot initialize APS")
            return
        }
        activity.runOnUiThread {
            if (!MaxMediationAPS.getInstance().initDone) {
                Logger.d("mediation log: adsSdk: multiMediation: maxAPS: Banner - APS not initialized yet, loading without APS")
                maxAdView.loadAd()
                return@runOnUiThread
            }

            val gameId = AdmonMediation.getInstance().admonConfig.gid
            val isTablet = AdmonMediation.getInstance().admonConfig.isTablet
            // The tablet flag from the admon config picks which slot id is used.
            val slotID = if (isTablet) {
                ApsConstants.INSTANCE.getBannerTabletSlotId(gameId)
            } else {
                ApsConstants.INSTANCE.getBannerPhoneSlotId(gameId)
            }

            if (slotID.isNullOrEmpty()) {
                Logger.d("mediation log: adsSdk: multiMediation: maxAPS: banner slot ID is null for gameId: $gameId, loading without APS")
                maxAdView.loadAd()
                return@runOnUiThread
            }

            // The size follows the same tablet flag as the slot: a tablet asks for 728x90 and a
            // phone for 320x50.
            val adWidth = if (isTablet) 728 else 320
            val adHeight = if (isTablet) 90 else 50

            try {
                // The request is tagged for the MAX network, so the bid result can be handed to
                // the MAX banner through its local extras.
                val request = DTBAdRequest(DTBAdNetworkInfo(DTBAdNetwork.MAX))
                request.setSizes(DTBAdSize(adWidth, adHeight, slotID))
                Logger.d("mediation log: adsSdk: multiMediation: maxAPS: Banner - requesting bids with slotId: $slotID, size: ${adWidth}x${adHeight}, gameId: $gameId")
                AdmonMediation.getInstance().admonConfig.trackCounter("aps_test", "request", "BANNER", "", "", "", "")

                // The MAX banner is loaded in both cases; the APS result is passed along as a local extra
                request.loadAd(object : DTBAdCallback {
                    override fun onFailure(adError: AdError) {
                        Logger.d("mediation log: adsSdk: multiMediation: maxAPS: banner on fail $adError")
                        Logger.d("mediation log: adsSdk: multiMediation: maxAPS: banner on fail ${adError.message}")
                        // The error goes in under "amazon_ad_error" and a success under
                        // "amazon_ad_response". These are the keys the MAX banner receives before
                        // loadAd runs.
                        maxAdView.setLocalExtraParameter("amazon_ad_error", adError)
                        AdmonMediation.getInstance().admonConfig.trackCounter("aps_test", "load_fail", "BANNER", adError.message, slotID, "", "")
                        maxAdView.loadAd()
                    }

                    override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                        Logger.d("mediation log: adsSdk: multiMediation: maxAPS: banner on success $dtbAdResponse")
                        maxAdView.setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
                        AdmonMediation.getInstance().admonConfig.trackCounter("aps_test", "load", "BANNER", "", "", "", "")
                        maxAdView.loadAd()
                    }
                })
            } catch (e: Exception) {
                // If building or sending the request throws, the exception is only logged, and
                // maxAdView.loadAd is not called from here.
                AdmonMediation.getInstance().admonConfig.logException(e)
            }
        }
    }

    companion object {
        /**
         * Created on the first getInstance call; the private constructor means this is the only
         * way to get an instance.
         */
        private var instance: MaxMediationAPSBanners? = null

        fun getInstance(): MaxMediationAPSBanners {
            if (instance == null) {
                instance = MaxMediationAPSBanners()
            }
            return instance!!
        }
    }
}
