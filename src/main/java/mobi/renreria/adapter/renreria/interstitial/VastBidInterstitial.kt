/*
 * Adapts a VAST full-screen renderer to the Interstitial contract. Of the three wrappers, it alone
 * relays a skip callback. Load, show and destroy pass straight through, and the renderer is
 * created at construction.
 */
package mobi.renreria.adapter.renreria.interstitial

import android.app.Activity

import mobi.renreria.sdk.internal.adapter.AdLoadOperationAvailability
import mobi.renreria.sdk.internal.adapter.AlwaysReadyToLoadAd
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialListener
import mobi.renreria.sdk.internal.vast.VastFullscreenAd

class VastBidInterstitial(
    activity: Activity,
    adm: String,
    private val listener: InterstitialListener,
) : Interstitial,
    AdLoadOperationAvailability by AlwaysReadyToLoadAd {

    /**
     * Load failures and show failures both report onError, so the listener cannot tell which
     * stage failed. Viewable still maps to impression.
     */
    private val vastFullscreenAd =
        VastFullscreenAd(
            activity = activity,
            adm = adm,
            onLoad = { listener.onLoad() },
            onShow = { listener.onShow() },
            onImpression = { listener.onImpression() },
            onSkip = { listener.onSkip() },
            onComplete = { listener.onComplete() },
            onClick = { listener.onClick() },
            onHide = { listener.onHide() },
            onError = { listener.onError() },
        )

    /**
     * Releases the renderer. Its callbacks still hold the listener until the renderer drops them.
     */
    override fun destroy() {
        vastFullscreenAd.destroy()
    }

    /**
     * Loading is delegated entirely; readiness comes from the AlwaysReadyToLoadAd delegate.
     */
    override fun load() {
        vastFullscreenAd.load()
    }

    /**
     * No check that load completed happens here.
     */
    override fun show() {
        vastFullscreenAd.show()
    }
}
