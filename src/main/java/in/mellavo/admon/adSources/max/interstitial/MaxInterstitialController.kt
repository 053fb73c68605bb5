/*
 * Keeps one MaxInterstitialModel per ad unit name, sends load and show requests to it, and passes
 * ad events back to MaxAds. The first load for a name creates the model and stores it, and later
 * loads reuse it. Close, display-failure and load-failure events release the model's ad before
 * they are forwarded, so the next show needs a fresh load first.
 */
package `in`.mellavo.admon.adSources.max.interstitial

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.AdData
import `in`.mellavo.admon.adSources.max.MaxAds
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger

class MaxInterstitialController(private val maxAds: MaxAds) {

    /**
     * Keyed by AdUnit.name. Entries are never removed here; only their ad is destroyed, so a later
     * load for the same name reuses the stored model and its listeners.
     */
    private val interstitialAds = mutableMapOf<String, MaxInterstitialModel>()

    private fun destroyInterstitialAd(adUnitName: String) {
        try {
            interstitialAds[adUnitName]?.destroyInterstitialAd()
            Logger.d("mediation log: adsSdk: multiMediation: max: interstitialController: destroyed interstitial ad: $adUnitName")
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    /**
     * Returns the model's result, which says the load was queued on the UI thread, not that an ad
     * arrived. Any exception here, including from creating the model, yields false.
     */
    fun loadInterstitialAd(adUnit: AdUnit): Boolean {
        return try {
            Logger.d("mediation log: adsSdk: multiMediation: max: interstitialController: sending load call: ${adUnit.name}")
            val model =
                interstitialAds[adUnit.name] ?: MaxInterstitialModel(this, maxAds, adUnit.name)
            interstitialAds[adUnit.name] = model
            model.loadInterstitialAd(adUnit)
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            false
        }
    }

    fun onAdClicked(adUnitName: String) {
        maxAds.onAdClicked(adUnitName)
    }

    /**
     * Destroying first means the finished ad cannot be shown again: once the destroy runs, showAd
     * returns false until the next load.
     */
    fun onAdClosed(adUnitName: String) {
        destroyInterstitialAd(adUnitName)
        maxAds.onAdClosed(adUnitName)
    }

    fun onAdDisplayFailed(adUnitName: String, errorString: String) {
        destroyInterstitialAd(adUnitName)
        maxAds.onAdDisplayFailed(adUnitName, errorString)
    }

    fun onAdFailedToLoad(adUnitName: String, errorString: String) {
        destroyInterstitialAd(adUnitName)
        maxAds.onAdFailedToLoad(adUnitName, errorString)
    }

    fun onAdImpression(adUnitName: String, adData: AdData, revenue: Double) {
        maxAds.onAdImpression(adUnitName, adData, revenue)
    }

    fun onAdLoaded(adUnitName: String, adData: AdData, revenue: Double) {
        Logger.d("mediation log: adsSdk: multiMediation: maxInterController: interstitial: onAdLoaded")
        maxAds.onAdLoaded(adUnitName, adData, revenue)
    }

    /**
     * Returns false when this name was never loaded, or when its ad is not ready, for example
     * after a close destroyed it. A true result only means the show call was posted to the UI
     * thread.
     */
    fun showAd(adUnit: AdUnit): Boolean {
        try {
            Logger.d("mediation log: adsSdk: multiMediation: max: interstitialController: showAd: ${adUnit.name}")
            val model = interstitialAds[adUnit.name] ?: return false
            return if (model.isInterstitialLoaded()) {
                Logger.d("mediation log: adsSdk: multiMediation: max: interstitialController: sending show call to interstitialModel")
                val adShowing = model.showInterstitialAd()
                Logger.d("mediation log: adsSdk: multiMediation: max: interstitialController: showAd: $adShowing, ${adUnit.name}")
                adShowing
            } else false
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            return false
        }
    }

}
