/*
 * Adapts an MRAID full-screen renderer, built from bid markup, to the Interstitial contract.
 * Lifecycle calls are forwarded to the renderer, and its callbacks are relayed to the listener.
 * The renderer is built when the wrapper is constructed, so it exists before load is called.
 */
package mobi.renreria.adapter.renreria.interstitial

import android.app.Activity

import mobi.renreria.sdk.internal.adapter.AdLoadOperationAvailability
import mobi.renreria.sdk.internal.adapter.AlwaysReadyToLoadAd
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialListener
import mobi.renreria.sdk.internal.mraid.MraidFullscreenAd

class MraidBidInterstitial(
    activity: Activity,
    adm: String,
    private val listener: InterstitialListener,
) : Interstitial,
    AdLoadOperationAvailability by AlwaysReadyToLoadAd {

    /**
     * Each renderer callback maps one-to-one onto the listener method of the same name, and onSkip
     * is not forwarded.
     */
    private val mraidFullscreenAd =
        MraidFullscreenAd(
            activity = activity,
            adm = adm,
            onLoad = { listener.onLoad() },
            onShow = { listener.onShow() },
            onImpression = { listener.onImpression() },
            onComplete = { listener.onComplete() },
            onClick = { listener.onClick() },
            onHide = { listener.onHide() },
            onError = { listener.onError() },
        )

    override fun destroy() {
        // Forwards directly, with no state check of its own.
        mraidFullscreenAd.destroy()
    }

    override fun load() {
        mraidFullscreenAd.load()
    }

    override fun show() {
        mraidFullscreenAd.show()
    }
}
