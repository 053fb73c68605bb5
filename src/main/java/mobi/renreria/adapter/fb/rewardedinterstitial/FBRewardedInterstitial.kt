/*
 * Wraps a Facebook RewardedVideoAd loaded by placement without a bid, passing its callbacks on to
 * a RewardedInterstitialListener. Unlike the bid variant, whether loading is allowed comes from
 * calling tryLock with the placement and this instance at construction. Destroy reverses that by
 * clearing the flag and calling tryRelease with the same pair. The callback mapping and the
 * invalidation check in show match the bid variant.
 */
package mobi.renreria.adapter.fb.rewardedinterstitial

import android.app.Activity
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener
import mobi.renreria.adapter.fb.core.tryLock
import mobi.renreria.adapter.fb.core.tryRelease
import mobi.renreria.sdk.internal.adapter.AdErrorType
import mobi.renreria.sdk.internal.adapter.RenreriaAdError
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener

internal class FBRewardedInterstitial(
    activity: Activity,
    private val placementId: String,
    private val listener: RewardedInterstitialListener
) : RewardedInterstitial, RewardedVideoAdListener {

    /**
     * Evaluated once at construction, before the ad object exists; the only later change is
     * destroy setting it to false.
     */
    private var isAdLoadOperationAvailable = tryLock(placementId, this)
    override fun isAdLoadOperationAvailable() = isAdLoadOperationAvailable

    private val rewardedVideoAd = RewardedVideoAd(activity, placementId)

    /**
     * After destroy, isAdLoadOperationAvailable reports false whatever tryLock returned, and the
     * placement is handed back through tryRelease with the same instance that was passed to
     * tryLock.
     */
    override fun destroy() {
        rewardedVideoAd.destroy()
        isAdLoadOperationAvailable = false
        tryRelease(placementId, this)
    }

    override fun load() {
        rewardedVideoAd.loadAd(
            rewardedVideoAd.buildLoadAdConfig().withAdListener(this).build()
        )
    }

    override fun onAdClicked(ad: Ad?) = listener.onClick()

    override fun onAdLoaded(ad: Ad?) = listener.onLoad()

    override fun onError(ad: Ad?, error: AdError?) = listener.onError()

    override fun onLoggingImpression(ad: Ad?) = listener.onImpression()

    override fun onRewardedVideoClosed() = listener.onHide()

    override fun onRewardedVideoCompleted() {
        listener.onRewardedVideoCompleted()
        listener.onEligibleForReward()
    }

    override fun show() {
        if (rewardedVideoAd.isAdInvalidated) {
            listener.onError(RenreriaAdError(AdErrorType.ShowFailed, "Facebook ad cannot be shown. It was invalidated"))
            return
        }
        rewardedVideoAd.show()
        listener.onShow()
    }
}
