/*
 * Adapts a static-markup full-screen renderer to the Interstitial contract. It renames the
 * renderer's callbacks onto the listener and forwards load, show and destroy. The renderer is
 * created eagerly at construction, so any failure while building it surfaces then rather than on
 * load.
 */
package mobi.renreria.adapter.renreria.interstitial

import android.app.Activity

import mobi.renreria.sdk.internal.adapter.AdLoadOperationAvailability
import mobi.renreria.sdk.internal.adapter.AlwaysReadyToLoadAd
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialListener
import mobi.renreria.sdk.internal.staticrenderer.StaticFullscreenAd

class StaticBidInterstitial(
    activity: Activity,
    adm: String,
    private val listener: InterstitialListener,
) : Interstitial,
    AdLoadOperationAvailability by AlwaysReadyToLoadAd {

    /**
     * Bid markup is passed as markup. onAdViewable drives onImpression, and onAdClosed drives
     * onHide.
     */
    private val staticFullscreenAd =
        StaticFullscreenAd(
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
        staticFullscreenAd.destroy()
    }

    override fun load() {
        staticFullscreenAd.load()
    }

    /**
     * Nothing here checks that load finished first, so any ordering rule is left to the renderer.
     */
    override fun show() {
        staticFullscreenAd.show()
    }
}
