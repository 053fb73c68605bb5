package mobi.renreria.adapter.renreria.interstitial

import android.app.Activity

import mobi.renreria.sdk.internal.adapter.AdLoadOperationAvailability
import mobi.renreria.sdk.internal.adapter.AlwaysReadyToLoadAd
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialListener
import mobi.renreria.sdk.internal.mraid.MraidFullscreenAd

/**
 * Load availability comes from AlwaysReadyToLoadAd, so this wrapper never blocks load calls
 * itself.
 */
class MraidBidInterstitial(
    activity: Activity,
    adm: String,
    private val listener: InterstitialListener,
) : Interstitial,
    AdLoadOperationAvailability by AlwaysReadyToLoadAd {

    /**
     * The renderer is created eagerly, when the factory builds this wrapper. Viewable maps to the
     * impression callback, and close maps to hide.
     */
    private val mraidFullscreenAd =
        MraidFullscreenAd(
            activity = activity,
            markup = adm,
            onAdLoaded = { listener.onLoad() },
            onAdShown = { listener.onShow() },
            onAdViewable = { listener.onImpression() },
            onAdCompleted = { listener.onComplete() },
            onAdClicked = { listener.onClick() },
            onAdClosed = { listener.onHide() },
            onAdError = { listener.onError() },
        )

    override fun destroy() {
        mraidFullscreenAd.destroy()
    }

    override fun load() {
        mraidFullscreenAd.load()
    }

    override fun show() {
        mraidFullscreenAd.show()
    }
}
