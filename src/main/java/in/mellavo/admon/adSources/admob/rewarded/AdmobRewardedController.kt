/*
 * Keeps one AdmobRewardedModel per ad unit name and routes load and show calls to it, while the
 * model reports load, display, reward and revenue events back through this controller to the
 * shared AdmobAds instance. A unit must be loaded through loadRewardedAd before showAd can find
 * its model. Exceptions in either path go to the configured exception logger and yield false.
 */
package `in`.mellavo.admon.adSources.admob.rewarded

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.AdData
import `in`.mellavo.admon.adSources.admob.AdmobAds
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger

class AdmobRewardedController(private val admobAds: AdmobAds) {
    /**
     * Keyed by AdUnit.name, so two units with the same name share one model; entries are never
     * removed in this class.
     */
    private val rewardedAds: MutableMap<String, AdmobRewardedModel> =
        LinkedHashMap<String, AdmobRewardedModel>()

    fun loadRewardedAd(adUnit: AdUnit): Boolean {
        Logger.d("mediation log: adsSdk: multiMediation: admob: rewarded: sending load call: " + adUnit.name)
        try {
            var model = rewardedAds.get(adUnit.name)
            // A model is created only on the first load for a name, and later loads reuse it.
            if (model == null) model = AdmobRewardedModel(this, adUnit.name)
            rewardedAds.put(adUnit.name, model)
            // True means the load was posted to the UI thread, not that an ad is ready; readiness
            // arrives later through onAdLoaded.
            return model.loadRewardedAd(adUnit)
        } catch (e: Exception) {
            AdmonMediation.instance!!.admonConfig.logException(e)
            return false
        }
    }

    fun showAd(adUnit: AdUnit): Boolean {
        Logger.d("mediation log: adsSdk: multiMediation: admob: rewardedController: showAd: " + adUnit.name)
        try {
            val model = rewardedAds.get(adUnit.name) ?: return false


            // An unknown name, or an ad not yet loaded or already shown, falls through to false.
            if (model.isRewardedAdLoaded()) {
                Logger.d("mediation log: adsSdk: multiMediation: admob: rewardedController: sending show call to rewardedModel")
                val wentFine = model.showRewardedAd()
                Logger.d("mediation log: adsSdk: multiMediation: admob: rewardedController: showAd: " + wentFine + ", " + adUnit.name)
                return wentFine
            }
        } catch (e: Exception) {
            AdmonMediation.instance!!.admonConfig.logException(e)
        }
        return false
    }

    fun onAdLoaded(adUnitName: String, adData: AdData) {
        Logger.d("mediation log: adsSdk: multiMediation: admobRewardedController: rewarded: onAdLoaded")
        admobAds.onAdLoaded(adUnitName, adData)
    }

    fun onAdFailedToLoad(adUnitName: String, errorString: String) {
        admobAds.onAdFailedToLoad(adUnitName, errorString)
    }

    fun onAdClicked(adUnitName: String) {
        admobAds.onAdClicked(adUnitName)
    }

    fun onAdClosed(adUnitName: String) {
        admobAds.onAdClosed(adUnitName)
    }

    fun onAdImpression(adUnitName: String, adData: AdData) {
        admobAds.onAdImpression(adUnitName, adData)
    }

    fun onAdOpened(adUnitName: String, adData: AdData) {
        admobAds.onAdOpened(adUnitName, adData)
    }

    fun onUserEarnedReward(adUnitName: String, amount: Int, rewardType: String) {
        // The reward amount is widened from Int to Double, so 10 becomes 10.0.
        admobAds.onUserEarnedReward(adUnitName, amount.toDouble(), rewardType)
    }

    fun onAdDisplayFailed(adUnitName: String, errorString: String) {
        admobAds.onAdDisplayFailed(adUnitName, errorString)
    }

    fun onRevenuePaid(adUnitName: String, value: Double, adData: AdData) {
        admobAds.onRevenuePaid(adUnitName, value, adData)
    }
}
