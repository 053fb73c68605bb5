/*
 * Wraps an MRAID fullscreen renderer as a rewarded interstitial built from the bid's ad markup and
 * the host activity. The listener's methods become the renderer's event callbacks, and load, show
 * and destroy are forwarded to it unchanged.
 */
package mobi.renreria.adapter.renreria.rewardedinterstitial

import android.app.Activity

import mobi.renreria.sdk.internal.adapter.AdLoadOperationAvailability
import mobi.renreria.sdk.internal.adapter.AlwaysReadyToLoadAd
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener
import mobi.renreria.sdk.internal.mraid.MraidFullscreenAd

class MraidBidRewardedInterstitial(
    activity: Activity,
    adm: String,
    private val listener: RewardedInterstitialListener
) : RewardedInterstitial, AdLoadOperationAvailability by AlwaysReadyToLoadAd {
    /**
     * The renderer is created with the object, so each instance owns one renderer for one markup
     * string.
     */
    private val mraidFullscreenAd = MraidFullscreenAd(
        activity, adm, listener::onLoad, listener::onShow, listener::onImpression,
        listener::onEligibleForReward,
        { listener.onClick() }, listener::onHide, { listener.onError() }
    )

    override fun destroy() = mraidFullscreenAd.destroy()
    override fun load() = mraidFullscreenAd.load()
    override fun show() = mraidFullscreenAd.show()
}
