/*
 * Adapts a VAST fullscreen player to the rewarded interstitial contract. The markup and activity
 * go to the player, the listener's methods become its event callbacks, and load, show and destroy
 * are forwarded to it.
 */
package mobi.renreria.adapter.renreria.rewardedinterstitial

import android.app.Activity

import mobi.renreria.sdk.internal.adapter.AdLoadOperationAvailability
import mobi.renreria.sdk.internal.adapter.AlwaysReadyToLoadAd
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener
import mobi.renreria.sdk.internal.vast.VastFullscreenAd

class VastBidRewardedInterstitial(
    activity: Activity,
    adm: String,
    private val listener: RewardedInterstitialListener
) : RewardedInterstitial, AdLoadOperationAvailability by AlwaysReadyToLoadAd {
    /**
     * Unlike the MRAID and static wrappers, this constructor also receives a false and a null
     * argument. Every argument is positional, so reordering any of them would route listener
     * events to the wrong slots.
     */
    private val vastFullscreenAd = VastFullscreenAd(
        activity, adm, false,
        listener::onLoad,
        listener::onShow,
        listener::onImpression,
        null,
        listener::onEligibleForReward,
        { listener.onClick() },
        listener::onHide,
        { listener.onError() }
    )

    override fun destroy() = vastFullscreenAd.destroy()
    override fun load() = vastFullscreenAd.load()
    override fun show() = vastFullscreenAd.show()
}
