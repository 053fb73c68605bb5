/*
 * Wraps a Facebook RewardedVideoAd that loads from a bid payload and passes its callbacks on to a
 * RewardedInterstitialListener. The ad object is built once from the activity and placement; load
 * attaches adm and this instance as the ad listener, and show checks invalidation before showing.
 * Load availability comes from AlwaysReadyToLoadAd, so no per-placement lock is taken, unlike the
 * non-bid variant.
 */
package mobi.renreria.adapter.fb.rewardedinterstitial

import android.app.Activity
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener
import mobi.renreria.sdk.internal.adapter.AdErrorType
import mobi.renreria.sdk.internal.adapter.AdLoadOperationAvailability
import mobi.renreria.sdk.internal.adapter.RenreriaAdError
import mobi.renreria.sdk.internal.adapter.AlwaysReadyToLoadAd
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener

internal class FBBidRewardedInterstitial(
    activity: Activity,
    placementId: String,
    private val adm: String,
    private val listener: RewardedInterstitialListener
) : RewardedInterstitial, AdLoadOperationAvailability by AlwaysReadyToLoadAd, RewardedVideoAdListener {

    private val rewardedVideoAd = RewardedVideoAd(activity, placementId)

    override fun destroy() = rewardedVideoAd.destroy()

    override fun load() {
        // The bid string goes into the load config together with this instance as listener;
        // without withAdListener none of the callback overrides below would be invoked.
        rewardedVideoAd.loadAd(
            rewardedVideoAd.buildLoadAdConfig().withBid(adm).withAdListener(this).build()
        )
    }

    override fun onAdClicked(ad: Ad?) = listener.onClick()

    override fun onAdLoaded(ad: Ad?) = listener.onLoad()

    override fun onError(ad: Ad?, error: AdError?) = listener.onError()

    override fun onLoggingImpression(ad: Ad?) = listener.onImpression()

    override fun onRewardedVideoClosed() = listener.onHide()

    /**
     * A finished video reports completion first and then reward eligibility, so every completion
     * also grants the reward.
     */
    override fun onRewardedVideoCompleted() {
        listener.onRewardedVideoCompleted()
        listener.onEligibleForReward()
    }

    override fun show() {
        // An invalidated ad reports ShowFailed and returns before both the SDK show call and
        // onShow.
        if (rewardedVideoAd.isAdInvalidated) {
            listener.onError(RenreriaAdError(AdErrorType.ShowFailed, "Facebook ad cannot be shown. It was invalidated"))
            return
        }
        rewardedVideoAd.show()
        listener.onShow()
    }
}
