/*
 * Wraps a Google Mobile Ads RewardedAd as the SDK's RewardedInterstitial and forwards its load,
 * show and reward events to the listener. load() stores the loaded RewardedAd in ad, and show()
 * attaches a full-screen callback before displaying it. The ad is cleared on load failure, show
 * failure or once shown, so each successful load allows at most one show. At construction,
 * tryLock(adUnitId, this) sets adLoadOperationAvailable. destroy() clears it and calls tryRelease
 * with the same pair.
 */
package mobi.renreria.adapter.admob.rewardedinterstitial

import android.app.Activity
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import mobi.renreria.adapter.admob.core.AdMobInitializer
import mobi.renreria.adapter.admob.core.tryLock
import mobi.renreria.adapter.admob.core.tryRelease
import mobi.renreria.sdk.internal.adapter.RenreriaAdError
import mobi.renreria.sdk.internal.adapter.AdErrorType
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener

class AdMobRewardedInterstitial(
    private val activity: Activity,
    private val adUnitId: String,
    private val listener: RewardedInterstitialListener,
    private val isAdMob: Boolean
) : RewardedInterstitial {

    private val TAG = AdMobRewardedInterstitial::class.simpleName

    // Logs the name of the calling method when adapter logging is enabled.
    private inline fun logI() {
        if (AdMobInitializer.ENABLE_LOGS) {
            Log.i(TAG, object {}.javaClass.enclosingMethod?.name + "")
        }
    }

    /**
     * Swapping in an empty callback before dropping the reference stops later full-screen events
     * from reaching the listener after destroy.
     */
    override fun destroy() {
        logI()
        val noopListener = object : FullScreenContentCallback() {}
        ad?.fullScreenContentCallback = noopListener
        ad = null
        adLoadOperationAvailable = false
        tryRelease(adUnitId, this)
    }

    /**
     * Returns the tryLock result from construction, or false once destroy has run.
     */
    override fun isAdLoadOperationAvailable() = adLoadOperationAvailable

    override fun load() {
        logI()
        val loadAdCallback = object : RewardedAdLoadCallback() {

            override fun onAdFailedToLoad(adError: LoadAdError?) {
                logI()
                ad = null
                listener.onError()
            }

            override fun onAdLoaded(adLoadResult: RewardedAd) {
                logI()
                ad = adLoadResult
                listener.onLoad()
            }

        }

        // Both branches share one callback; only the request type differs by isAdMob.
        if (isAdMob) {
            RewardedAd.load(activity, adUnitId, AdRequest.Builder().build(), loadAdCallback)
        } else {
            RewardedAd.load(activity, adUnitId, AdManagerAdRequest.Builder().build(), loadAdCallback)
        }
    }

    /**
     * Does nothing if no ad is held, for example before onAdLoaded or after a previous show. The
     * callback is set first so that events from this show are delivered.
     */
    override fun show() {
        ad?.fullScreenContentCallback =
            object : FullScreenContentCallback() {
                override fun onAdClicked() {
                    logI()
                    listener.onClick()
                }

                override fun onAdDismissedFullScreenContent() {
                    logI()
                    listener.onHide()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
                    logI()
                    listener.onError(RenreriaAdError(AdErrorType.ShowFailed))
                    ad = null
                }

                override fun onAdShowedFullScreenContent() {
                    logI()
                    listener.onShow()
                    listener.onImpression()
                    // Clearing ad here makes a second show() a no-op until load() succeeds again.
                    ad = null
                }
            }

        ad?.show(activity, object : OnUserEarnedRewardListener {
            override fun onUserEarnedReward(rewardItem: RewardItem) {
                logI()
                listener.onEligibleForReward()
            }
        })
    }

    private var ad: RewardedAd? = null

    /**
     * Initialised once per instance; destroy is the only place that resets it.
     */
    private var adLoadOperationAvailable = tryLock(adUnitId, this)

}
