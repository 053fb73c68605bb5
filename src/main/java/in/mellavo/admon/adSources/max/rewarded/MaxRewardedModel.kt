/*
 * Wraps one AppLovin MaxRewardedAd for a single ad unit name and runs its create, load, show and
 * destroy steps on the UI thread. The ad and revenue listeners are built once at construction and
 * attached to each new ad instance, so callbacks reach the owning controller and MaxAds.
 * loadRewardedAd destroys the previous instance before creating the next one. Both loadRewardedAd
 * and showRewardedAd return as soon as their work is dispatched, and the outcome arrives later
 * through the listeners.
 */
package `in`.mellavo.admon.adSources.max.rewarded

import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.adSources.max.MaxAds
import `in`.mellavo.admon.adSources.max.MaxFunctionality
import `in`.mellavo.admon.adSources.max.networks.MaxMediationAPS
import `in`.mellavo.admon.adSources.max.networks.MaxMediationAPSRewardedVideos
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger

class MaxRewardedModel(
    private val rewardedController: MaxRewardedController,
    private val maxAds: MaxAds,
    private val adUnitName: String
) {

    /**
     * Null before the first load and after each destroy. It is written only inside runnables
     * passed to runOnUiThread, except in the destroy fallback.
     */
    private var rewardedAd: MaxRewardedAd? = null
    private var rewardedCallback: MaxRewardedAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null

    /**
     * The listeners are held by the model rather than the ad, so they survive destroy and are
     * reattached on the next load.
     */
    init {
        rewardedCallback = MaxFunctionality.getRewardedAdListener(rewardedController)
        revenueListener = MaxFunctionality.getRevenueListener(maxAds)
    }

    fun destroyRewardedAd() {
        Logger.d("mediation log: adsSdk: multiMediation: max: rewarded: destroyRewardedAd")
        try {
            // If getContext returns null, nothing runs and any existing ad stays in place.
            AndroidData.getContext()?.runOnUiThread {
                rewardedAd?.apply {
                    // The listeners are detached before destroy so the discarded instance cannot
                    // call back into the controller.
                    setListener(null)
                    setRevenueListener(null)
                    destroy()
                }
                rewardedAd = null
            }
        } catch (e: Exception) {
            Logger.d("mediation log: adsSdk: multiMediation: max: rewarded: Error during destroy, forcing cleanup: ${e.message}")
            // This fallback runs on the calling thread, because the UI-thread dispatch itself
            // threw.
            try {
                rewardedAd?.let {
                    it.setListener(null)
                    it.setRevenueListener(null)
                    it.destroy()
                }
                rewardedAd = null
            } catch (e2: Exception) {
                Logger.d("mediation log: adsSdk: multiMediation: max: rewarded: Critical cleanup error: ${e2.message}")
                rewardedAd = null
            }
        }
    }

    fun isRewardedAdLoaded(): Boolean {
        // Returns false both when no ad exists and when an ad exists but is not yet ready.
        return rewardedAd?.isReady ?: false
    }

    fun loadRewardedAd(adUnit: AdUnit): Boolean {
        try {
            // This is queued ahead of the load runnable below, so the old instance is cleared
            // before rewardedAd is reassigned.
            destroyRewardedAd()
            // A null context throws here; the exception is caught below and the method returns
            // false.
            AndroidData.getContext()!!.runOnUiThread {
                try {
                    rewardedAd = MaxRewardedAd.getInstance(adUnit.adUnitId)
                    rewardedAd?.setListener(rewardedCallback)
                    // This is an exact string comparison, so only the literal "0.0" skips the
                    // floor; "0" or "0.00" would still be set as an extra parameter.
                    if (adUnit.cpmFloor != "0.0") {
                        Logger.d("mediation log: adsSdk: multiMediation: max: loadRewardedAd: assigningFloorValue: " + adUnit.cpmFloor)
                        rewardedAd?.setExtraParameter("jC7Fp", adUnit.cpmFloor)
                    }
                    rewardedAd?.setRevenueListener(revenueListener)
                    // Check if APS is enabled for rewarded videos
                    if (MaxMediationAPS.getInstance().isAmazonRVAdsEnabled() && rewardedAd != null) {
                        Logger.d("mediation log: adsSdk: multiMediation: max: rewarded: APS enabled, loading APS bids: $adUnitName")
                        MaxMediationAPSRewardedVideos.getInstance().getAmazonRewardedVideoBids(rewardedAd!!)
                    } else {
                        rewardedAd?.loadAd()
                    }
                } catch (e: Exception) {
                    AdmonMediation.getInstance().admonConfig.logException(e)
                }
            }
            // Returns true once the runnable is posted; an exception inside the runnable is only
            // logged and does not change this result.
            return true
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
        return false
    }

    fun showRewardedAd(): Boolean {
        Logger.d("mediation log: adsSdk: multiMediation: max: rewarded: gotShowCall to rewarded: $adUnitName")
        return if (rewardedAd != null && rewardedAd?.isReady == true) {
            try {
                // With no context, the method returns false without attempting the show.
                val context = AndroidData.getContext() ?: return false
                context.runOnUiThread {
                    try {
                        Logger.d("mediation log: adsSdk: multiMediation: max: rewarded: showing rewarded ad")
                        rewardedAd?.showAd(
                            adUnitName,
                            context
                        )
                    } catch (e: Exception) {
                        AdmonMediation.getInstance().admonConfig.logException(e)
                    }
                }
                // Returned as soon as the show is dispatched; a failure inside the runnable is
                // only logged.
                true
            } catch (e: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(e)
                false
            }
        } else {
            false
        }
    }
}
