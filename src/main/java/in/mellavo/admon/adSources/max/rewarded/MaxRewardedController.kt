/*
 * Keeps one MaxRewardedModel per ad unit name and relays its load, show and listener events to
 * MaxAds. loadRewardedAd creates or reuses the model for a name and starts a load, and showAd
 * shows only when that model reports a ready ad. Close, display-failure and load-failure events
 * first destroy the model's ad and then notify MaxAds, while the other events pass through
 * unchanged. Exceptions are logged through the config and become a false result.
 */
package `in`.mellavo.admon.adSources.max.rewarded

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.AdData
import `in`.mellavo.admon.adSources.max.MaxAds
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger

class MaxRewardedController(private val maxAds: MaxAds) {

    /**
     * Keyed by AdUnit.name. Entries are never removed, so each later load of a name reuses the
     * same model, and destroying clears only the model's ad.
     */
    private val rewardedAds: MutableMap<String, MaxRewardedModel> = mutableMapOf()

    private fun destroyRewardedAd(adUnitName: String) {
        try {
            rewardedAds[adUnitName]?.destroyRewardedAd()
            Logger.d("mediation log: adsSdk: multiMediation: max: rewardedController: destroyed rewarded ad: $adUnitName")
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    fun loadRewardedAd(adUnit: AdUnit): Boolean {
        try {
            Logger.d("mediation log: adsSdk: multiMediation: max: rewarded: sending load call: ${adUnit.name}")
            // A new model gets this controller as the target of its ad listener callbacks.
            val rewardedAdModel = rewardedAds[adUnit.name] ?: MaxRewardedModel(
                this,
                maxAds,
                adUnit.name
            )
            rewardedAds[adUnit.name] = rewardedAdModel
            // True means the load was dispatched, not that an ad arrived; onAdLoaded or
            // onAdFailedToLoad reports the outcome later.
            return rewardedAdModel.loadRewardedAd(adUnit)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
        return false
    }

    fun onAdClicked(adUnitName: String) {
        maxAds.onAdClicked(adUnitName)
    }

    fun onAdClosed(adUnitName: String) {
        // The finished ad is destroyed before MaxAds hears of the close, and the model stays in
        // the map for the next load.
        destroyRewardedAd(adUnitName)
        maxAds.onAdClosed(adUnitName)
    }

    fun onAdDisplayFailed(adUnitName: String, errorString: String) {
        destroyRewardedAd(adUnitName)
        maxAds.onAdDisplayFailed(adUnitName, errorString)
    }

    fun onAdFailedToLoad(adUnitName: String, errorString: String) {
        destroyRewardedAd(adUnitName)
        maxAds.onAdFailedToLoad(adUnitName, errorString)
    }

    fun onAdImpression(adUnitName: String, adData: AdData, revenuePaid: Double) {
        maxAds.onAdImpression(adUnitName, adData, revenuePaid)
    }

    fun onAdLoaded(adUnitName: String, adData: AdData, revenuePaid: Double) {
        Logger.d("mediation log: adsSdk: multiMediation: maxRewardedController: rewarded: onAdLoaded")
        maxAds.onAdLoaded(adUnitName, adData, revenuePaid)
    }

    fun onUserEarnedReward(adUnitName: String) {
        maxAds.onUserEarnedReward(adUnitName)
    }

    fun showAd(adUnit: AdUnit): Boolean {
        return try {
            Logger.d("mediation log: adsSdk: multiMediation: max: rewarded: showAd: ${adUnit.name}")
            // Returns false when no model exists for the name, when its ad is not ready, or when
            // any step throws.
            rewardedAds[adUnit.name]?.let {
                if (it.isRewardedAdLoaded()) {
                    Logger.d("mediation log: adsSdk: multiMediation: admob: rewardedController: sending show call to rewardedModel")
                    it.showRewardedAd().also { shown ->
                        Logger.d("mediation log: adsSdk: multiMediation: admob: rewardedController: showAd: $shown, ${adUnit.name}")
                    }
                } else {
                    false
                }
            } ?: false
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            false
        }
    }
}
