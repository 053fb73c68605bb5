/*
 * Adapts a static-markup fullscreen renderer to the rewarded interstitial contract by passing the
 * listener's methods in as the renderer's event callbacks. Lifecycle calls go straight to the
 * single renderer created with the object.
 */
package mobi.renreria.adapter.renreria.rewardedinterstitial

import android.app.Activity

import mobi.renreria.sdk.internal.adapter.AdLoadOperationAvailability
import mobi.renreria.sdk.internal.adapter.AlwaysReadyToLoadAd
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener
import mobi.renreria.sdk.internal.staticrenderer.StaticFullscreenAd

class StaticBidRewardedInterstitial(
    activity: Activity,
    adm: String,
    private val listener: RewardedInterstitialListener
) : RewardedInterstitial, AdLoadOperationAvailability by AlwaysReadyToLoadAd {
    private val staticFullscreenAd = StaticFullscreenAd(
        activity,
        adm,
        listener::onLoad,
        listener::onShow,
        listener::onImpression,
        listener::onEligibleForReward,
        { listener.onClick() },
        listener::onHide,
        { listener.onError() },
    )

    override fun destroy() = staticFullscreenAd.destroy()
    override fun load() = staticFullscreenAd.load()
    override fun show() = staticFullscreenAd.show()
}
