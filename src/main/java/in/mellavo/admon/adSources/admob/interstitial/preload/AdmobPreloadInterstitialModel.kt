/*
 * Runs Google Mobile Ads interstitial preloading for one ad unit name. loadInterstitialAd starts a
 * preloader keyed by the unit's ad unit id, showInterstitialAd takes a ready ad from it and shows
 * it, and destroyPreloadInterstitialAd tears both down. Preloader and show work is posted to the
 * UI thread of AndroidData.context. Preload, display and revenue events go to the controller,
 * tagged with adUnitName. Shared state is preloadId (empty until a load starts), the ad being
 * shown, and three callback objects that are built lazily and reused until destroy clears them.
 */
package `in`.mellavo.admon.adSources.admob.interstitial.preload

import android.app.Activity

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdPreloader
import com.google.android.gms.ads.preload.PreloadCallbackV2
import com.google.android.gms.ads.preload.PreloadConfiguration

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.adSources.admob.AdmobFunctionality
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger

class AdmobPreloadInterstitialModel(
    private val preloadInterstitialController: AdmobPreloadInterstitialController,
    private val adUnitName: String
) {

    /**
     * Holds only the ad polled in showInterstitialAd. Impression, open and revenue callbacks read
     * its responseInfo from it. Dismissal, show failure and destroy set it back to null. It is
     * volatile so a write on one thread is seen by the others.
     */
    @Volatile
    private var currentInterstitialAd: InterstitialAd? = null

    /**
     * Both the preloader key and the ad unit id. While it is empty, getNumAdsAvailable returns 0
     * and isInterstitialLoaded and showInterstitialAd return false. Destroy does not reset it.
     */
    private var preloadId = ""
    /**
     * The three callback fields are built on first use by their getters and cached, so every ad
     * gets the same instances. Destroy nulls them so the next use builds new ones.
     */
    private var revenueCallbacks: OnPaidEventListener? = null
    private var displayCallbacks: FullScreenContentCallback? = null
    private var preloadCallback: PreloadCallbackV2? = null

    /**
     * Destroys the preloader and detaches listeners from the current ad on the UI thread, then
     * clears the cached callbacks right away on the calling thread.
     */
    fun destroyPreloadInterstitialAd() {
        Logger.d("mediation log: adsSdk: multiMediation: admob: preload-interstitial: destroyPreloadInterstitialAd")

        try {
            val activity = AndroidData.context

            // If the context is null, this block never runs and only the cached callbacks below
            // are cleared. runOnUiThread runs the block at once when already on the UI thread. So
            // when loadInterstitialAd calls this, the old preloadId is destroyed before it is
            // overwritten.
            activity?.runOnUiThread {
                Logger.d("mediation log: adsSdk: multiMediation: admob: preload-interstitial: destroyPreloadInterstitialAd: preloadId: $preloadId")

                // Destroy preloader FIRST
                if (preloadId.isNotEmpty()) {
                    try {
                        InterstitialAdPreloader.destroy(preloadId)
                        Logger.d("mediation log: adsSdk: multiMediation: admob: preload-interstitial: destroyPreloadInterstitialAd: DESTROY COMPLETE")
                    } catch (e: Exception) {
                        AdmonMediation.getInstance().admonConfig.logException(e)
                    }
                }

                // Then clear callbacks
                currentInterstitialAd?.apply {
                    // Detaching the listeners stops the discarded ad from calling back into this
                    // model and the controller.
                    fullScreenContentCallback = null
                    onPaidEventListener = null
                }
                currentInterstitialAd = null
            }

        } catch (outer: Exception) {
            // Reached only if reading the context or posting the block throws. It then repeats the
            // same cleanup directly on the current thread.
            AdmonMediation.getInstance().admonConfig.logException(outer)

            // Fallback cleanup
            try {
                if (preloadId.isNotEmpty()) {
                    InterstitialAdPreloader.destroy(preloadId)
                    Logger.d("mediation log: adsSdk: multiMediation: admob: preload-interstitial: destroyPreloadInterstitialAd: DESTROY COMPLETE")
                }

                currentInterstitialAd?.apply {
                    fullScreenContentCallback = null
                    onPaidEventListener = null
                }
                currentInterstitialAd = null
            } catch (fallback: Exception) {
                Logger.d("mediation log: adsSdk: multiMediation: admob: preload-interstitial: Critical cleanup error: ${fallback.message}")
            }
        }

        // Clear ONLY callbacks
        preloadCallback = null
        // These run before a posted block executes. Listeners already attached to an ad stay
        // attached until that block clears them.
        displayCallbacks = null
        revenueCallbacks = null

        // Only asks the runtime for a collection, which it may ignore.
        System.gc()
    }

    /**
     * Forwards full-screen lifecycle events for the ad shown by showInterstitialAd to the
     * controller.
     */
    private fun getDisplayCallbacks(): FullScreenContentCallback {
        if (displayCallbacks == null) {
            displayCallbacks = object : FullScreenContentCallback() {
                override fun onAdClicked() {
                    Logger.d("mediation log: adsSdk: multiMediation: admob: preload-interstitial: onAdClicked")
                    preloadInterstitialController.onAdClicked(adUnitName)
                }

                override fun onAdDismissedFullScreenContent() {
                    Logger.d("mediation log: adsSdk: multiMediation: admob: preload-interstitial: onAdDismissedFullScreenContent")
                    // After this, later impression or revenue events pass a null responseInfo to
                    // getAdInfoFromAdObj.
                    currentInterstitialAd = null
                    preloadInterstitialController.onAdClosed(adUnitName)
                    System.gc() // Force GC soon after
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    Logger.d("mediation log: adsSdk: multiMediation: admob: preload-interstitial: onAdFailedToShowFullScreenContent: ${adError.message}")
                    currentInterstitialAd = null
                    // A missing error message is reported as an empty string.
                    preloadInterstitialController.onAdDisplayFailed(adUnitName, adError.message ?: "")
                    System.gc() // Force GC soon after
                }

                override fun onAdImpression() {
                    Logger.d("mediation log: adsSdk: multiMediation: admob: preload-interstitial: onAdImpression")
                    // Depends on showInterstitialAd having set currentInterstitialAd before show.
                    // Otherwise the ad info is built from null.
                    val adInfo = AdmobFunctionality.getAdInfoFromAdObj(currentInterstitialAd?.responseInfo)
                    preloadInterstitialController.onAdImpression(adUnitName, adInfo)
                }

                override fun onAdShowedFullScreenContent() {
                    Logger.d("mediation log: adsSdk: multiMediation: admob: preload-interstitial: onAdShowedFullScreenContent")
                    val adInfo = AdmobFunctionality.getAdInfoFromAdObj(currentInterstitialAd?.responseInfo)
                    preloadInterstitialController.onAdOpened(adUnitName, adInfo)
                }
            }
        }
        return displayCallbacks!!
    }

    /**
     * Registered with the preloader in loadInterstitialAd. It turns preload results into the
     * controller's load events.
     */
    private fun getPreloadCallback(): PreloadCallbackV2 {
        if (preloadCallback == null) {
            preloadCallback = object : PreloadCallbackV2() {
                override fun onAdFailedToPreload(
                    preloadId: String,
                    adError: AdError
                ) {
                    Logger.d("mediation log: adsSdk: multiMediation: admob: preload-interstitial: onAdFailedToPreload - $preloadId, error:${adError.message} ")
                    // Each failed preload attempt is reported to the controller as a load failure.
                    preloadInterstitialController.onAdFailedToLoad(adUnitName, adError.message ?: "")
                    System.gc() // Force GC soon after
                }

                // No ad has been polled at this point, so the ad info comes from the ResponseInfo
                // the preloader passes in rather than from currentInterstitialAd.
                override fun onAdPreloaded(preloadId: String, info: ResponseInfo?) {
                    Logger.d("mediation log: adsSdk: multiMediation: admob: preload-interstitial: onAdPreloaded - $preloadId")
                    Logger.d("mediation log: adsSdk: multiMediation: admob: preload-interstitial: available ads count: ${InterstitialAdPreloader.getNumAdsAvailable(preloadId)}")
                    Logger.d("mediation log: adsSdk: multiMediation: admob: preload-interstitial: available ads count: ${info?.responseId}")
                    val adInfo = AdmobFunctionality.getAdInfoFromAdObj(info)
                    preloadInterstitialController.onAdLoaded(adUnitName, adInfo)
                    System.gc() // Force GC soon after
                }

                // Only logged; the controller is not told when the buffer runs empty.
                override fun onAdsExhausted(preloadId: String) {
                    Logger.d("mediation log: adsSdk: multiMediation: admob: preload-interstitial: onAdsExhausted - $preloadId")
                }
            }
        }
        return preloadCallback!!
    }

    /**
     * Reports paid events from the shown ad to the controller in whole currency units.
     */
    private fun getRevenueCallbacks(): OnPaidEventListener {
        if (revenueCallbacks == null) {
            revenueCallbacks = OnPaidEventListener { adValue ->
                Logger.d("mediation log: adsSdk: multiMediation: admob: preload-interstitial: adRevenueReceived")
                val adInfo = AdmobFunctionality.getAdInfoFromAdObj(currentInterstitialAd?.responseInfo)

                Logger.d("mediation log: adsSdk: multiMediation: admob: preload-interstitial: adRevenueReceived responseId: ${currentInterstitialAd?.responseInfo?.responseId}")

                Logger.d(
                    "mediation log: adsSdk: multiMediation: admob: preload-interstitial: revenue " +
                            "- value:${adValue.valueMicros} ${adValue.currencyCode} ${adValue.precisionType}"
                )
                // Dividing by the Double 1000 * 1000.0 avoids Long truncation. For example, 2500
                // micros becomes 0.0025.
                preloadInterstitialController.onRevenuePaid(
                    adUnitName,
                    (adValue.valueMicros / (1000 * 1000.0)),
                    adData = adInfo
                )
            }
        }
        return revenueCallbacks!!
    }

    /**
     * Number of ready ads held in the preloader's buffer for this preloadId.
     */
    fun getNumAdsAvailable(): Int {
        return if (preloadId.isNotEmpty()) {
            InterstitialAdPreloader.getNumAdsAvailable(preloadId)
        } else {
            0
        }
    }


    /**
     * Needs a started preloader and at least one ready ad in it.
     */
    fun isInterstitialLoaded(): Boolean {
        return preloadId.isNotEmpty() && InterstitialAdPreloader.isAdAvailable(preloadId)
    }

    /**
     * Returns true once the preload work is posted, not when an ad loads. The outcome arrives
     * later through onAdLoaded or onAdFailedToLoad. Returns false when there is no context or no
     * unit, or when posting throws.
     */
    fun loadInterstitialAd(
        mainUnit: AdUnit?,
        bufferSize: Int
    ): Boolean {
        try {
            val activity = AndroidData.context ?: return false

            if (mainUnit == null) {
                Logger.d("mediation log: adsSdk: multiMediation: admob: preload-interstitial: adUnitId is empty, returning: $adUnitName")
                return false
            }

            activity.runOnUiThread {
                try {
                    // Clears any previous preloader and callbacks first, so a reload starts from a
                    // fresh buffer.
                    destroyPreloadInterstitialAd()

                    // All later lookups, polls and destroys use this ad unit id as the key.
                    preloadId = mainUnit.adUnitId

                    // The request carries the unit's CPM floor and consent parameters built by
                    // AdmobFunctionality.
                    val request = AdmobFunctionality.createAdRequestWithConsentParams(
                        mainUnit.cpmFloor,
                        adUnitName
                    ).build()

                    val preloadConfig = PreloadConfiguration
                        .Builder(preloadId)
                        .setAdRequest(request)
                        .setBufferSize(bufferSize)
                        .build()

                    Logger.d("mediation log: adsSdk: multiMediation: admob: preload-interstitial: starting preload for: $preloadId")
                    InterstitialAdPreloader.start(preloadId, preloadConfig, getPreloadCallback())

                } catch (e: Exception) {
                    Logger.d("mediation log: adsSdk: multiMediation: admob: preload-interstitial: error during preload start: ${e.message}")
                    // A failed start is not reported to the controller. It is only logged and
                    // cleaned up.
                    destroyPreloadInterstitialAd() // Cleanup on error
                }
            }
            return true
        } catch (e: Exception) {
            Logger.d("mediation log: adsSdk: multiMediation: admob: preload-interstitial: error: ${e.message}")
            destroyPreloadInterstitialAd() // Cleanup on error
            return false
        }
    }

    /**
     * Checks that an ad is available on the calling thread, then polls and shows on the UI thread.
     * Returns true once that work is posted. Failures inside the posted block reach the controller
     * through onAdDisplayFailed instead.
     */
    fun showInterstitialAd(): Boolean {
        Logger.d("mediation log: adsSdk: multiMediation: admob: preload-interstitial: gotShowCall for: $adUnitName")

        if (preloadId.isEmpty() || !InterstitialAdPreloader.isAdAvailable(preloadId)) {
            Logger.d("mediation log: adsSdk: multiMediation: admob: preload-interstitial: no preloaded ad available")
            return false
        }

        try {
            val activity: Activity = AndroidData.context ?: return false

            activity.runOnUiThread {
                try {
                    System.gc() // Force GC before showing
                    // pollAd removes an ad from the buffer. It can return null if the buffer
                    // emptied after the availability check.
                    val ad = InterstitialAdPreloader.pollAd(preloadId)

                    if (ad == null) {
                        Logger.d("mediation log: adsSdk: multiMediation: admob: preload-interstitial: pollAd returned null")
                        preloadInterstitialController.onAdDisplayFailed(adUnitName, "No preloaded ad available")
                        return@runOnUiThread
                    }

                    // Stored before the callbacks are attached and show is called, so the open,
                    // impression and revenue callbacks can read its responseInfo.
                    currentInterstitialAd = ad
                    ad.fullScreenContentCallback = getDisplayCallbacks()
                    ad.onPaidEventListener = getRevenueCallbacks()
                    Logger.d("mediation log: adsSdk: multiMediation: admob: preload-interstitial: showing preloaded ad")
                    // Shows over AndroidData.context, the same activity whose UI thread runs this
                    // block.
                    ad.show(activity)

                } catch (e: Exception) {
                    Logger.d("mediation log: adsSdk: multiMediation: admob: preload-interstitial: error showing ad: ${e.message}")
                    preloadInterstitialController.onAdDisplayFailed(adUnitName, e.message ?: "Unknown error")
                }
            }
            return true
        } catch (e: Exception) {
            Logger.d("mediation log: adsSdk: multiMediation: admob: preload-interstitial: show exception: $e")
            // Reached only if reading the context or posting throws. The failure is reported both
            // to the controller and through the false return.
            preloadInterstitialController.onAdDisplayFailed(adUnitName, e.message ?: "Unknown error")
            return false
        }
    }

}
