/*
 * Wraps an Audience Network interstitial loaded from a bid response. Load sends the bid markup
 * with this object as the SDK listener, and each SDK callback is forwarded to the adapter's
 * InterstitialListener. Show first checks whether the ad was invalidated and reports a ShowFailed
 * error instead of showing it. Loading is always reported as available through
 * AlwaysReadyToLoadAd, and no placement lock is taken.
 */
package mobi.renreria.adapter.fb.interstitial

import android.app.Activity

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

import mobi.renreria.sdk.internal.adapter.AdErrorType
import mobi.renreria.sdk.internal.adapter.AdLoadOperationAvailability
import mobi.renreria.sdk.internal.adapter.RenreriaAdError
import mobi.renreria.sdk.internal.adapter.AlwaysReadyToLoadAd
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialListener

/**
 * adm is the bid markup that goes into the load request.
 */
class FBBidInterstitial(
    activity: Activity,
    placementId: String,
    private val adm: String,
    private val listener: InterstitialListener
) : Interstitial, AdLoadOperationAvailability by AlwaysReadyToLoadAd, InterstitialAdListener {

    private val interstitialAd = InterstitialAd(activity, placementId)

    override fun destroy() {
        interstitialAd.destroy()
    }

    override fun load() {
        // withBid attaches the markup, so the SDK loads the ad won in the auction; withAdListener
        // routes every SDK callback to this object.
        interstitialAd.loadAd(
            interstitialAd.buildLoadAdConfig()
                .withBid(adm)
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
     * The SDK's AdError is dropped, so the listener gets only a bare onError call.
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
        // An invalidated ad cannot be shown, so it is reported through the listener instead of
        // being passed to the SDK.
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
