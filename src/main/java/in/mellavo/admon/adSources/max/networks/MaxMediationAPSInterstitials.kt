/*
 * Requests an Amazon APS video bid before the first AppLovin MAX load of each interstitial ad
 * unit, then starts that load with the bid result attached. All work runs inside runOnUiThread on
 * AndroidData.context, and with no context nothing is loaded. The load goes straight to MAX if
 * MaxMediationAPS has not finished init, if the game has no slot ID, or if the unit already had
 * its first load.
 */
package `in`.mellavo.admon.adSources.max.networks

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.ads.MaxInterstitialAd
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.util.Logger

class MaxMediationAPSInterstitials private constructor() {
    /**
     * Keyed by MAX ad unit ID; an entry only ever becomes true, so once a unit is marked it never
     * takes the APS path again.
     */
    private val initialLoadDone = mutableMapOf<String, Boolean>()

    companion object {
        private var instance: MaxMediationAPSInterstitials? = null

        // Lazily creates the one instance, so every caller shares the same initialLoadDone map.
        fun getInstance(): MaxMediationAPSInterstitials {
            if (instance == null)
                instance = MaxMediationAPSInterstitials()
            return instance!!
        }
    }

    fun getAmazonVideoInterstitialBids(maxInterstitialAd: MaxInterstitialAd) {
        val context = AndroidData.context
        if (context == null) {
            Logger.d("mediation log: adsSdk: multiMediation: maxAPS: Android context is null, cannot initialize APS")
            return
        }
        
        context.runOnUiThread {
            // Returns before touching initialLoadDone, so a unit loaded before APS is ready still
            // gets its APS attempt on a later call.
            if (!MaxMediationAPS.getInstance().initDone) {
                Logger.d("mediation log: adsSdk: multiMediation: maxAPS: Interstitial - APS not initialized yet, loading without APS")
                maxInterstitialAd.loadAd()
                return@runOnUiThread
            }
            
            // Only the first load per ad unit goes through APS; later loads skip it
            val adUnitId = maxInterstitialAd.adUnitId
            if (initialLoadDone[adUnitId] != true) {
                // Marked before the slot lookup, so a missing slot or a thrown exception also uses
                // up the one attempt: for unit A the first call takes this branch, every later
                // call the else branch.
                initialLoadDone[adUnitId] = true
                
                val gameId = AdmonMediation.getInstance().admonConfig.gid
                val slotId = ApsConstants.INSTANCE.getVideoInterstitialSlotId(gameId)
                
                if (slotId == null || slotId.isEmpty()) {
                    Logger.d("mediation log: adsSdk: multiMediation: maxAPS: interstitial slot ID is null for gameId: $gameId, loading without APS")
                    maxInterstitialAd.loadAd()
                    return@runOnUiThread
                }
                
                try {
                    val adNetworkInfo = DTBAdNetworkInfo(DTBAdNetwork.MAX)
                    val adRequest = DTBAdRequest(adNetworkInfo)
                    val video = DTBAdSize.DTBVideo(320, 480, slotId)
                    adRequest.setSizes(video)
                    
                    Logger.d("mediation log: adsSdk: multiMediation: maxAPS: Interstitial - requesting bids with slotId: $slotId, gameId: $gameId, adUnitId: $adUnitId")
                    // Both callbacks attach the outcome as a local extra parameter before loadAd,
                    // so the MAX load starts only after the bid returns and carries either the
                    // response or the error.
                    adRequest.loadAd(object : DTBAdCallback {
                        override fun onFailure(adError: AdError) {
                            Logger.d("mediation log: adsSdk: multiMediation: maxAPS: interstitial on fail $adError")
                            Logger.d("mediation log: adsSdk: multiMediation: maxAPS: interstitial on fail ${adError.message}")
                            maxInterstitialAd.setLocalExtraParameter("amazon_ad_error", adError)
                            maxInterstitialAd.loadAd()
                        }

                        override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                            Logger.d("mediation log: adsSdk: multiMediation: maxAPS: interstitial on success $dtbAdResponse")
                            maxInterstitialAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
                            maxInterstitialAd.loadAd()
                        }
                    })
                } catch (e: Exception) {
                    // The exception is only logged; no loadAd call follows on this path.
                    AdmonMediation.getInstance().admonConfig.logException(e)
                }
            } else {
                maxInterstitialAd.loadAd()
            }
        }
    }
}
