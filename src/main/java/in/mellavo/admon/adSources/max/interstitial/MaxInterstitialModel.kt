/*
 * Wraps one AppLovin MAX interstitial for one ad unit name and creates, shows and releases it on
 * the UI thread of the Activity held in AndroidData.context. Each load destroys the previous ad,
 * then builds a fresh MaxInterstitialAd and attaches the ad listener and revenue listener. Both
 * listeners are created once per model and shared by every ad it builds. Readiness comes from the
 * ad's isReady flag, so show only acts once the SDK reports a loaded ad. The Boolean results of
 * load and show only say that the work was posted; the outcomes arrive through the listeners.
 */
package `in`.mellavo.admon.adSources.max.interstitial

import android.app.Activity
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.ads.MaxInterstitialAd
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.adSources.max.MaxAds
import `in`.mellavo.admon.adSources.max.MaxFunctionality
import `in`.mellavo.admon.adSources.max.networks.MaxMediationAPS
import `in`.mellavo.admon.adSources.max.networks.MaxMediationAPSInterstitials
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger

class MaxInterstitialModel(
    private val interstitialController: MaxInterstitialController,
    private val maxAds: MaxAds,
    private val adUnitName: String
) {

    private var interstitialAd: MaxInterstitialAd? = null
    /**
     * Built once from the controller and attached to every ad this model creates. Destroy detaches
     * it from the ad but keeps this field, so the next load can reuse it.
     */
    private var interstitialAdListener: MaxAdListener? = MaxFunctionality.getInterstitialAdListener(interstitialController)
    private var revenueListener: MaxAdRevenueListener? = MaxFunctionality.getRevenueListener(maxAds)

    fun destroyInterstitialAd() {
        Logger.d("mediation log: adsSdk: multiMediation: max: interstitial: destroyInterstitialAd")
        try {
            // If the context is null, this block is skipped and the ad is left in place. The
            // fallback below runs only when runOnUiThread itself throws.
            AndroidData.context?.runOnUiThread {
                // Listeners are detached before destroy so that a destroyed ad sends no more
                // events through the shared listeners.
                interstitialAd?.let {
                    it.setListener(null)
                    it.setRevenueListener(null)
                    it.destroy()
                }
                interstitialAd = null
            }
        } catch (e: Exception) {
            Logger.d("mediation log: adsSdk: multiMediation: max: interstitial: Error during destroy, forcing cleanup: ${e.message}")
            // Force cleanup even if UI thread fails
            try {
                interstitialAd?.let {
                    it.setListener(null)
                    it.setRevenueListener(null)
                    it.destroy()
                }
            } catch (e2: Exception) {
                Logger.d("mediation log: adsSdk: multiMediation: max: interstitial: Critical cleanup error: ${e2.message}")
            } finally {
                interstitialAd = null
            }
        }
    }

    fun isInterstitialLoaded(): Boolean {
        return interstitialAd?.isReady == true
    }

    fun loadInterstitialAd(adUnit: AdUnit): Boolean {
        return try {
            // The destroy block and the creation block below are both passed to runOnUiThread from
            // the same thread. They therefore run in that order, and the old ad is released before
            // the new one is built.
            destroyInterstitialAd()
            // A null context throws here, and the method returns false. Otherwise it returns true
            // as soon as the block is queued, before any ad has loaded.
            AndroidData.context!!.runOnUiThread {
                try {
                    interstitialAd = MaxInterstitialAd(adUnit.adUnitId)
                    interstitialAd?.setListener(interstitialAdListener)
                    // The floor is compared as text, so only the exact string "0.0" skips the
                    // extra parameter; values such as "0" or "0.00" are still set.
                    if (adUnit.cpmFloor != "0.0") {
                        Logger.d("mediation log: adsSdk: multiMediation: max: loadInterstitialAd: assigningFloorValue: ${adUnit.cpmFloor}")
                        interstitialAd?.setExtraParameter("jC7Fp", adUnit.cpmFloor)
                    }

                    interstitialAd?.setRevenueListener(revenueListener)

                    // When the APS check is on, the ad is passed to MaxMediationAPSInterstitials,
                    // and loadAd is not called here.
                    if (MaxMediationAPS.getInstance().isAmazonVIAdsEnabled() && interstitialAd != null) {
                        Logger.d("mediation log: adsSdk: multiMediation: max: interstitial: APS enabled, loading APS bids: $adUnitName")
                        MaxMediationAPSInterstitials.getInstance().getAmazonVideoInterstitialBids(interstitialAd!!)
                    } else {
                        interstitialAd?.loadAd()
                    }
                } catch (e: Exception) {
                    AdmonMediation.instance.admonConfig.logException(e)
                }

            }
            true
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            false
        }
    }

    fun showInterstitialAd(): Boolean {
        Logger.d("mediation log: adsSdk: multiMediation: max: interstitial: gotShowCall to interstitial: $adUnitName")
        // Only a ready ad is shown; a missing or unready ad falls through to the final return
        // false.
        interstitialAd?.takeIf { it.isReady }?.let {
            return try {
                // The same activity is used both to post the block and as the target that showAd
                // displays in.
                val activity: Activity = AndroidData.context ?: return false
                activity.runOnUiThread {
                    try {
                        Logger.d("mediation log: adsSdk: multiMediation: max: interstitial: showing interstitial ad")
                        interstitialAd?.showAd(adUnitName, activity)
                    } catch (e: Exception) {
                        AdmonMediation.instance.admonConfig.logException(e)
                    }
                }
                // True means only that the show was posted; an exception inside the posted block
                // is logged and does not change this result.
                true
            } catch (e: Exception) {
                AdmonMediation.instance.admonConfig.logException(e)
                false
            }

        }

        return false
    }
}
