/*
 * Does for AppLovin MAX rewarded ads what the interstitial counterpart does: one APS video bid
 * request per ad unit, tried on that unit's first load, then a MAX load carrying the result. The
 * shared instance from getInstance keeps the per-unit record between calls. Without a context
 * nothing happens. An unfinished MaxMediationAPS init, an empty or null slot ID, or an already
 * used unit all fall back to a plain loadAd.
 */
package `in`.mellavo.admon.adSources.max.networks

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.ads.MaxRewardedAd
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.util.Logger

class MaxMediationAPSRewardedVideos private constructor() {
    /**
     * Holds true for each ad unit whose APS attempt has been claimed; entries are never reset.
     */
    private val initialLoadDone = mutableMapOf<String, Boolean>()

    companion object {
        private var instance: MaxMediationAPSRewardedVideos? = null

        fun getInstance(): MaxMediationAPSRewardedVideos {
            if (instance == null)
                instance = MaxMediationAPSRewardedVideos()
            return instance!!
        }
    }

    fun getAmazonRewardedVideoBids(maxRewardedAd: MaxRewardedAd) {
        val context = AndroidData.context
        if (context == null) {
            Logger.d("mediation log: adsSdk: multiMediation: maxAPS: Android context is null, cannot initialize APS")
            return
        }
        
        context.runOnUiThread {
            // Does not mark the unit, so the APS bid can still happen once init is done.
            if (!MaxMediationAPS.getInstance().initDone) {
                Logger.d("mediation log: adsSdk: multiMediation: maxAPS: Rewarded - APS not initialized yet, loading without APS")
                maxRewardedAd.loadAd()
                return@runOnUiThread
            }
            
            // Every first load will go through APS
            val adUnitId = maxRewardedAd.adUnitId
            if (initialLoadDone[adUnitId] != true) {
                // Set before the slot check, so even if the slot is missing or the request throws,
                // later calls for this unit skip APS.
                initialLoadDone[adUnitId] = true
                
                val gameId = AdmonMediation.getInstance().admonConfig.gid
                val slotId = ApsConstants.INSTANCE.getRewardedVideoSlotId(gameId)
                
                if (slotId == null || slotId.isEmpty()) {
                    Logger.d("mediation log: adsSdk: multiMediation: maxAPS: rewarded video slot ID is null for gameId: $gameId, loading without APS")
                    maxRewardedAd.loadAd()
                    return@runOnUiThread
                }
                
                try {
                    val adNetworkInfo = DTBAdNetworkInfo(DTBAdNetwork.MAX)
                    val adRequest = DTBAdRequest(adNetworkInfo)
                    // One video size of 320 by 480 is requested under the rewarded slot ID.
                    val video = DTBAdSize.DTBVideo(320, 480, slotId)
                    adRequest.setSizes(video)
                    
                    Logger.d("mediation log: adsSdk: multiMediation: maxAPS: Rewarded - requesting bids with slotId: $slotId, gameId: $gameId, adUnitId: $adUnitId")
                    // loadAd on the MAX ad is deferred to these callbacks, and it runs on success
                    // and on failure alike.
                    adRequest.loadAd(object : DTBAdCallback {
                        override fun onFailure(adError: AdError) {
                            Logger.d("mediation log: adsSdk: multiMediation: maxAPS: rewarded video on fail $adError")
                            Logger.d("mediation log: adsSdk: multiMediation: maxAPS: rewarded video on fail ${adError.message}")
                            maxRewardedAd.setLocalExtraParameter("amazon_ad_error", adError)
                            maxRewardedAd.loadAd()
                        }

                        override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                            Logger.d("mediation log: adsSdk: multiMediation: maxAPS: rewarded video on success $dtbAdResponse")
                            maxRewardedAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
                            maxRewardedAd.loadAd()
                        }
                    })
                } catch (e: Exception) {
                    // Reported only; this path ends without loading the MAX ad.
                    AdmonMediation.getInstance().admonConfig.logException(e)
                }
            } else {
                maxRewardedAd.loadAd()
            }
        }
    }
}
