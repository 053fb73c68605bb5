/*
 * Routes AdMob interstitial load and show requests for each ad unit name, either to a preload
 * controller or to a regular interstitial model, chosen by admobAds.isPreloadAdUnit. Both kinds
 * are created on first load and cached in two maps keyed by unit name, so showAd only finds units
 * that were loaded through loadInterstitialAd first. The cached objects report back through the
 * on* callbacks here, which forward each event to admobAds.
 */
package `in`.mellavo.admon.adSources.admob.interstitial

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.AdData
import `in`.mellavo.admon.adSources.admob.AdmobAds
import `in`.mellavo.admon.adSources.admob.interstitial.preload.AdmobPreloadInterstitialController
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.CoroutineManager
import `in`.mellavo.admon.util.Logger

class AdmobInterstitialController(private val admobAds: AdmobAds) {

    /**
     * One model per ad unit name, created on first load and reused on every later load and show of
     * that unit.
     */
    private val interstitialAds: MutableMap<String, AdmobInterstitialModel> = mutableMapOf()
    private val preloadInterstitialAds: MutableMap<String, AdmobPreloadInterstitialController> = mutableMapOf()


    /**
     * Returns true once the load has been dispatched, not once an ad is ready; false only when an
     * exception is caught and logged.
     */
    fun loadInterstitialAd(adUnit: AdUnit, requestReason: String): Boolean {

        Logger.d("mediation log: adsSdk: multiMediation: admob: interstitial: sending load call: ${adUnit.name}")

        try {

            if (admobAds.isPreloadAdUnit(adUnit.name)) {
                val preloadController =
                    preloadInterstitialAds[adUnit.name] ?: AdmobPreloadInterstitialController(
                        this,
                        adUnit.name
                    )

                // Stored before the coroutine starts so that onAdClosed and showAd can reach the
                // controller while its load is still running.
                preloadInterstitialAds[adUnit.name] = preloadController
                // The preload load runs on a background coroutine, so this method returns true
                // before that load finishes or fails.
                CoroutineManager.launchDefault {
                    preloadController.loadInterstitialAd(requestReason)
                }

                return true
            }

            val model: AdmobInterstitialModel =
                interstitialAds[adUnit.name] ?: AdmobInterstitialModel(this, adUnit.name)
            interstitialAds[adUnit.name] = model
            // Unlike the preload path, the model's load call is made directly on the calling
            // thread.
            model.loadInterstitialAd(adUnit)
            return true
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
        return false
    }

    fun onAdClicked(adUnitName: String) {
        admobAds.onAdClicked(adUnitName)
    }

    fun onAdClosed(adUnitName: String) {
        admobAds.onAdClosed(adUnitName)

        // Start the initial load for any preload controller that has not requested yet
        for (key in preloadInterstitialAds.keys) {
            val value = preloadInterstitialAds[key]
            if (value != null && !value.initialLoadRequestSent) {
                CoroutineManager.launchDefault {
                    value.loadInterstitialAd("initial_request")
                }

            }
        }
    }

    fun onAdDisplayFailed(adUnitName: String, errorString: String) {
        admobAds.onAdDisplayFailed(adUnitName, errorString)
    }

    fun onAdFailedToLoad(adUnitName: String, errorString: String) {
        admobAds.onAdFailedToLoad(adUnitName, errorString)
    }

    fun onAdImpression(adUnitName: String, adData: AdData) {
        admobAds.onAdImpression(adUnitName, adData)
    }

    fun onAdLoaded(adUnitName: String, adData: AdData) {
        Logger.d("mediation log: adsSdk: multiMediation: admobInterController: interstitial: onAdLoaded")
        admobAds.onAdLoaded(adUnitName, adData)
    }

    fun onAdOpened(adUnitName: String, adData: AdData) {
        admobAds.onAdOpened(adUnitName, adData)
    }

    fun onRevenuePaid(adUnitName: String, revenue: Double, adData: AdData) {
        admobAds.onRevenuePaid(adUnitName, revenue, adData)
    }

    fun showAd(adUnit: AdUnit): Boolean {
        Logger.d("mediation log: adsSdk: multiMediation: admob: interstitialController: showAd: ${adUnit.name}")
        try {


            // A preload unit whose controller has no ad loaded falls through to the regular model
            // map below.
            if (admobAds.isPreloadAdUnit(adUnit.name)) {
                // A missing controller means the unit was never loaded through loadInterstitialAd,
                // so there is nothing to show.
                val preloadInterstitialAdController = preloadInterstitialAds[adUnit.name]
                    ?: return false
                if (preloadInterstitialAdController.isInterstitialLoaded()) {
                    Logger.d("mediation log: adsSdk: multiMediation: admob: interstitialController: sending show call to interstitialModel")
                    val show = preloadInterstitialAdController.showAd()
                    Logger.d("mediation log: adsSdk: multiMediation: admob: interstitialController: showAd: $show, ${adUnit.name}")
                    return show
                }

            }



            val interstitialAdModel =
                interstitialAds[adUnit.name] ?: return false
            // A cached model with no loaded ad is skipped, and the method returns false below.
            if (interstitialAdModel.isInterstitialLoaded()) {
                Logger.d("mediation log: adsSdk: multiMediation: admob: interstitialController: sending show call to interstitialModel")
                val show = interstitialAdModel.showInterstitialAd()
                Logger.d("mediation log: adsSdk: multiMediation: admob: interstitialController: showAd: $show, ${adUnit.name}")
                return show
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
        // Reached when the unit has no loaded ad in either map or when an exception was caught.
        return false
    }


}
