/*
 * Wraps one Google Mobile Ads interstitial behind the SDK's Interstitial contract for a single ad
 * unit id. load requests an ad, stores it in ad on success and reports onLoad or onError to the
 * listener. show then installs a full-screen callback that forwards click, hide, show and
 * impression events and drops the stored ad once it shows or fails to show. destroy detaches that
 * callback and clears the ad, and load availability is set at construction from tryLock and
 * released in destroy.
 */
package mobi.renreria.adapter.admob.interstitial

import android.app.Activity
import android.util.Log

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import mobi.renreria.adapter.admob.core.AdMobInitializer
import mobi.renreria.adapter.admob.core.tryLock
import mobi.renreria.adapter.admob.core.tryRelease
import mobi.renreria.sdk.internal.adapter.AdErrorType
import mobi.renreria.sdk.internal.adapter.AdLoadOperationAvailability
import mobi.renreria.sdk.internal.adapter.RenreriaAdError
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialListener

internal class AdMobInterstitial(
    private val activity: Activity,
    private val adUnitId: String,
    private val listener: InterstitialListener,
    private val isAdMob: Boolean,
) : Interstitial, AdLoadOperationAvailability {

    private val TAG = AdMobInterstitial::class.simpleName

    /**
     * Holds the loaded ad between a successful load and show; it is null before load, after a
     * failed load, after a show or a show failure, and after destroy.
     */
    private var ad: InterstitialAd? = null
    /**
     * Set once from tryLock when the instance is built and not rechecked on later loads; destroy
     * forces it to false.
     */
    private var isAdLoadOperationAvailable: Boolean = tryLock(adUnitId, this)
    override fun isAdLoadOperationAvailable() = isAdLoadOperationAvailable


    override fun destroy() {
        if (AdMobInitializer.ENABLE_LOGS) {
            Log.i(TAG, "${object {}.javaClass.enclosingMethod?.name}")
        }
        // Detach the callback so no further events reach the listener after destroy
        val noopListener = object : FullScreenContentCallback() {}
        ad?.fullScreenContentCallback = noopListener
        ad = null
        isAdLoadOperationAvailable = false
        // Passes the same id and instance that were given to tryLock at construction.
        tryRelease(adUnitId, this)
    }

    override fun load() {
        if (AdMobInitializer.ENABLE_LOGS) {
            Log.i(TAG, "${object {}.javaClass.enclosingMethod?.name}")
        }
        // The callback captures this instance, so either request type writes its result back into
        // ad and notifies the same listener.
        val callback = object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(error: LoadAdError?) {
                if (AdMobInitializer.ENABLE_LOGS) {
                    Log.i(TAG,
                        "${object {}.javaClass.enclosingMethod?.name}")
                }
                ad = null
                // A load failure calls onError with no error object, unlike the show-failure path,
                // which passes a RenreriaAdError.
                listener.onError()
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                if (AdMobInitializer.ENABLE_LOGS) {
                    Log.i(TAG,
                        "${object {}.javaClass.enclosingMethod?.name}")
                }
                ad = interstitialAd
                listener.onLoad()
            }
        }
        // isAdMob is fixed by the factory that built this instance; true sends a plain AdRequest.
        if (isAdMob) {
            InterstitialAd.load(activity, adUnitId, AdRequest.Builder().build(), callback)
        } else {
            InterstitialAd.load(activity,
                adUnitId,
                AdManagerAdRequest.Builder().build(),
                callback)
        }
    }

    override fun show() {
        // Installs the callback just before showing; if no ad is loaded, both safe calls do
        // nothing and the listener is not notified.
        ad?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdClicked() {
                if (AdMobInitializer.ENABLE_LOGS) {
                    Log.i(TAG,
                        "${object {}.javaClass.enclosingMethod?.name}")
                }
                listener.onClick()
            }

            override fun onAdDismissedFullScreenContent() {
                if (AdMobInitializer.ENABLE_LOGS) {
                    Log.i(TAG,
                        "${object {}.javaClass.enclosingMethod?.name}")
                }
                listener.onHide()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
                if (AdMobInitializer.ENABLE_LOGS) {
                    Log.i(TAG,
                        "${object {}.javaClass.enclosingMethod?.name}")
                }
                listener.onError(
                    RenreriaAdError(
                        AdErrorType.ShowFailed,
                        "Admob show failed",
                    )
                )
                ad = null
            }

            override fun onAdShowedFullScreenContent() {
                if (AdMobInitializer.ENABLE_LOGS) {
                    Log.i(TAG,
                        "${object {}.javaClass.enclosingMethod?.name}")
                }
                listener.onShow()
                listener.onImpression()
                // Clearing ad here lets each loaded ad be shown only once; calling show again
                // before another successful load does nothing.
                ad = null
            }
        }
        ad?.show(activity)
    }

}
