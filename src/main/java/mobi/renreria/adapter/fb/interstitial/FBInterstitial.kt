/*
 * Wraps a non-bid Audience Network interstitial that claims its placement exclusively.
 * Construction calls tryLock, and destroy clears the load flag and calls tryRelease. A second
 * instance for a placement that is already claimed reports isAdLoadOperationAvailable as false.
 * SDK callbacks are forwarded one to one to the adapter's InterstitialListener, and show reports a
 * ShowFailed error for an invalidated ad.
 */
package mobi.renreria.adapter.fb.interstitial

import android.app.Activity

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

import mobi.renreria.adapter.fb.core.tryLock
import mobi.renreria.adapter.fb.core.tryRelease
import mobi.renreria.sdk.internal.adapter.AdErrorType
import mobi.renreria.sdk.internal.adapter.RenreriaAdError
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialListener

class FBInterstitial(
    activity: Activity,
    private val placementId: String,
    private val listener: InterstitialListener
) : Interstitial, InterstitialAdListener {

    /**
     * True only if this instance claimed the placement. For example, two instances for "p1" give
     * true and then false, until the first one is destroyed.
     */
    private var isAdLoadOperationAvailable = tryLock(placementId, this)
    override fun isAdLoadOperationAvailable() = isAdLoadOperationAvailable
    private val interstitialAd = InterstitialAd(activity, placementId)

    /**
     * The SDK ad is destroyed first. The flag is then cleared before the release, so this instance
     * stops reporting availability once it gives up the placement.
     */
    override fun destroy() {
        interstitialAd.destroy()
        isAdLoadOperationAvailable = false
        // This does nothing if this instance never held the placement, so another holder's claim
        // stays in place.
        tryRelease(placementId, this)
    }

    /**
     * No bid markup is attached, unlike in FBBidInterstitial; the SDK resolves the ad from the
     * placement ID alone.
     */
    override fun load() {
        interstitialAd.loadAd(
            interstitialAd.buildLoadAdConfig()
                .withAdListener(this)
                .build()
        )
    }

    override fun onAdClicked(ad: Ad?) {
        listener.onClick()
    }

    override fun onAdLoaded(ad: Ad?) {
        listener.onLoad()
    }

    /**
     * The AdError detail is not passed on.
     */
    override fun onError(ad: Ad?, error: AdError?) {
        listener.onError()
    }

    override fun onInterstitialDismissed(ad: Ad?) {
        listener.onHide()
    }

    override fun onInterstitialDisplayed(ad: Ad?) {
        listener.onShow()
    }

    override fun onLoggingImpression(ad: Ad?) {
        listener.onImpression()
    }

    override fun show() {
        // The invalidation check runs before every show, so the listener gets a ShowFailed error
        // rather than an SDK call on a dead ad.
        if (interstitialAd.isAdInvalidated) {
            listener.onError(
                RenreriaAdError(
                    AdErrorType.ShowFailed,
                    "Facebook ad cannot be shown. It was invalidated"
                )
            )
        } else {
            interstitialAd.show()
        }
    }
}
