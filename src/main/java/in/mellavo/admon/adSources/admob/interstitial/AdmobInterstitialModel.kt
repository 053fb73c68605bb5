/*
 * Wraps one AdMob interstitial slot for the unit named adUnitName: it loads an ad, shows it once,
 * and passes the SDK's load, display and revenue events to AdmobInterstitialController, tagged
 * with that name. Loading, showing and detaching the ad are posted to the UI thread of
 * AndroidData.context, while the flags and cached callbacks are reset on the calling thread. The
 * callback objects are built lazily and kept until destroyInterstitialAd clears them. A load sets
 * isLoaded, a show call clears it, and a reload is refused while the ad is on screen. Dismissal, a
 * failed display and a failed load all tear the ad down before the controller is notified.
 */
package `in`.mellavo.admon.adSources.admob.interstitial

import android.app.Activity

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.adSources.admob.AdmobFunctionality
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.CoroutineManager
import `in`.mellavo.admon.util.Logger

class AdmobInterstitialModel(
    private val interstitialController: AdmobInterstitialController, private val adUnitName: String
) {
    /**
     * Read from SDK callbacks and from blocks posted to the UI thread. It is set only in
     * onAdLoaded and nulled inside destroyInterstitialAd.
     */
    @Volatile
    private var interstitialAd: InterstitialAd? = null
    private var loadCallbacks: InterstitialAdLoadCallback? = null
    private var displayCallbacks: FullScreenContentCallback? = null
    private var revenueCallbacks: OnPaidEventListener? = null

    /**
     * True from onAdLoaded until the next show call or destroy. showInterstitialAd requires it, so
     * one loaded ad is shown at most once.
     */
    private var isLoaded = false
    /**
     * Set by a show call and by onAdShowedFullScreenContent. Cleared by destroy or by a new
     * onAdLoaded, and while true it blocks loadInterstitialAd.
     */
    private var isCurrentlyBeingShown = false

    /**
     * Builds one FullScreenContentCallback and reuses it. destroyInterstitialAd nulls the cache,
     * so the next load attaches a fresh instance.
     */
    private fun getDisplayCallbacks(): FullScreenContentCallback {
        if (displayCallbacks == null) {
            displayCallbacks = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    CoroutineManager.launchDefault {
                        Logger.d("mediation log: adsSdk: multiMediation: admob: interstitial: onAdDismissedFullScreenContent")
                        // Teardown comes before onAdClosed, so isLoaded and isCurrentlyBeingShown
                        // are already false when the controller reacts, for example by reloading.
                        destroyInterstitialAd()
                        interstitialController.onAdClosed(adUnitName)
                    }
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    Logger.d("mediation log: adsSdk: multiMediation: admob: interstitial: onAdFailedToShowFullScreenContent: ${adError.message}")
                    destroyInterstitialAd()
                    interstitialController.onAdDisplayFailed(adUnitName, adError.message)
                }

                override fun onAdShowedFullScreenContent() {
                    Logger.d("mediation log: adsSdk: multiMediation: admob: interstitial: onAdShowedFullScreenContent")
                    isCurrentlyBeingShown = true
                    // interstitialAd is read at event time. If destroyInterstitialAd has already
                    // nulled it, a null responseInfo is passed on.
                    val adData = AdmobFunctionality.getAdInfoFromAdObj(interstitialAd?.responseInfo)
                    interstitialController.onAdOpened(adUnitName, adData)
                }

                override fun onAdImpression() {
                    Logger.d("mediation log: adsSdk: multiMediation: admob: interstitial: onAdImpression")
                    val adData = AdmobFunctionality.getAdInfoFromAdObj(interstitialAd?.responseInfo)
                    interstitialController.onAdImpression(adUnitName, adData)
                }

                override fun onAdClicked() {
                    Logger.d("mediation log: adsSdk: multiMediation: admob: interstitial: onAdClicked")
                    interstitialController.onAdClicked(adUnitName)
                }
            }
        }
        return displayCallbacks!!
    }

    private fun getLoadCallbacks(): InterstitialAdLoadCallback {
        if (loadCallbacks == null) {
            loadCallbacks = object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Logger.d("mediation log: adsSdk: multiMediation: admob: interstitial: onAdFailedToLoad: $adUnitName error: ${adError.message}")
                    // Resets the flags and cached callbacks before the controller hears of the
                    // failure, so a retry it starts begins from a clean state.
                    destroyInterstitialAd()
                    interstitialController.onAdFailedToLoad(adUnitName, adError.message)
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    Logger.d("mediation log: adsSdk: multiMediation: admob: interstitial: onAdLoaded")
                    // The ad and flags are stored before the listeners are attached and the
                    // controller is told. A show call made from onAdLoaded therefore passes the
                    // check in showInterstitialAd.
                    interstitialAd = ad
                    isLoaded = true
                    isCurrentlyBeingShown = false
                    interstitialAd?.fullScreenContentCallback = getDisplayCallbacks()
                    val adData = AdmobFunctionality.getAdInfoFromAdObj(interstitialAd?.responseInfo)
                    interstitialAd?.onPaidEventListener = getRevenueCallbacks()
                    interstitialController.onAdLoaded(adUnitName, adData)
                    System.gc()
                }
            }
        }
        return loadCallbacks!!
    }

    private fun getRevenueCallbacks(): OnPaidEventListener {
        if (revenueCallbacks == null) {
            revenueCallbacks = OnPaidEventListener { adValue ->
                Logger.d("mediation log: adsSdk: multiMediation: adRevenueReceived for interstitial")
                val adData = AdmobFunctionality.getAdInfoFromAdObj(interstitialAd?.responseInfo)
                Logger.d("mediation log: adsSdk: multiMediation: adRevenueReceived value:" + adValue.valueMicros + " " + adValue.currencyCode + " " + adValue.precisionType)
                // valueMicros counts millionths of the currency unit; for example, 1,250,000
                // micros is reported as 1.25.
                interstitialController.onRevenuePaid(adUnitName, (adValue.valueMicros / 1000000.00), adData)
            }
        }
        return revenueCallbacks!!
    }

    /**
     * Only the detaching of listeners and the nulling of interstitialAd are posted to the UI
     * thread, so they finish later. If AndroidData.context is null, nothing is posted and
     * interstitialAd keeps its value. The fields after the try block are reset at once in every
     * case.
     */
    fun destroyInterstitialAd() {
        Logger.d("mediation log: adsSdk: multiMediation: admob: interstitial: destroyInterstitialAd")
        try {
            AndroidData.context?.runOnUiThread {
                interstitialAd?.let { ia ->
                    ia.fullScreenContentCallback = null
                    ia.onPaidEventListener = null
                }
                interstitialAd = null
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            Logger.d("mediation log: adsSdk: multiMediation: admob: interstitial: Error during destroy, forcing cleanup: ${e.message}")
            // Repeats the detach directly on the calling thread when posting it throws.
            try {
                interstitialAd?.let { ia ->
                    ia.fullScreenContentCallback = null
                    ia.onPaidEventListener = null
                }
                interstitialAd = null
            } catch (e1: Exception) {
                Logger.d("mediation log: adsSdk: multiMediation: admob: interstitial: Critical cleanup error: ${e1.message}")
            }
        }
        // Dropping the cached load callback means the getLoadCallbacks call in loadInterstitialAd,
        // which runs after this destroy, creates a new one.
        loadCallbacks = null
        displayCallbacks = null
        revenueCallbacks = null
        isLoaded = false
        isCurrentlyBeingShown = false
        System.gc()
    }

    /**
     * Reports only the flag, so it turns false as soon as a show call is accepted, even while the
     * ad object still exists.
     */
    fun isInterstitialLoaded(): Boolean {
        return isLoaded
    }

    /**
     * True means only that the request was posted. The outcome reaches the controller through
     * onAdLoaded or onAdFailedToLoad. False covers a null context, a null unit, an ad on screen or
     * an exception.
     */
    fun loadInterstitialAd(unit: AdUnit?): Boolean {
        try {
            val context = AndroidData.context ?: return false
            if (unit == null) {
                Logger.d("mediation log: adsSdk: multiMediation: admob: interstitial: adUnitId is empty, returning. : $adUnitName")
                return false
            }
            // The destroy below would detach the listeners of an ad still on screen, so its close,
            // click and revenue would be lost. Its close reloads the unit instead.
            if (isCurrentlyBeingShown) return false
            context.runOnUiThread {
                val adRequest =
                    AdmobFunctionality.createAdRequestWithConsentParams(unit.cpmFloor, adUnitName).build()
                // Clears any previous ad and the cached callbacks before the new load is issued.
                destroyInterstitialAd()
                InterstitialAd.load(context, unit.adUnitId, adRequest, getLoadCallbacks())
            }
            return true
        } catch (e: Exception) {
            destroyInterstitialAd()
            Logger.d("mediation log: adsSdk: multiMediation: admob: interstitial: error - ${e.message}")
        }
        return false
    }

    /**
     * True means the show was posted to the UI thread. False means there was no loaded ad, no
     * context, or an exception. In the no-context case isLoaded is already false, so the ad cannot
     * be shown until it is reloaded.
     */
    fun showInterstitialAd(): Boolean {
        Logger.d("mediation log: adsSdk: multiMediation: admob: interstitial: gotShowCall to interstitial: $adUnitName")
        if (interstitialAd != null && isLoaded) {
            // An interstitial can be shown only once, so a second show call is refused from here on.
            isLoaded = false
            try {
                val context = AndroidData.context ?: return false
                context.runOnUiThread {
                    try {
                        System.gc()
                        Logger.d("mediation log: adsSdk: multiMediation: admob: interstitial: showing interstitial ad")
                        interstitialAd?.show(context)
                        // Set once show() returns, in case the onAdShowedFullScreenContent
                        // callback has not yet fired.
                        isCurrentlyBeingShown = true
                    } catch (e: Exception) {
                        Logger.d("mediation log: adsSdk: multiMediation: admob: interstitial: gotShowCall to interstitial: exception: $e")
                        destroyInterstitialAd()
                    }
                }
                return true
            } catch (e: Exception) {
                Logger.d("mediation log: adsSdk: multiMediation: admob: interstitial: gotShowCall to interstitial: exception $e")
                destroyInterstitialAd()
            }
        }
        return false
    }
}
