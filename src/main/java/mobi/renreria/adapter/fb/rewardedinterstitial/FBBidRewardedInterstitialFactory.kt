/*
 * Builds bid-based Facebook rewarded interstitials and reports the Facebook SDK version through
 * MetaData.
 */
package mobi.renreria.adapter.fb.rewardedinterstitial

import android.app.Activity
import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.BidRewardedInterstitialFactory
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener
import mobi.renreria.sdk.internal.common.Result

@Suppress("unused")
object FBBidRewardedInterstitialFactory : BidRewardedInterstitialFactory, MetaData by MetaData(BuildConfig.FB_VERSION) {

    /**
     * Creation always succeeds: adId becomes the placement and adm the bid payload, while bidId
     * and params are never read, so a missing or bad bid only surfaces later as a load error.
     */
    override fun create(
        activity: Activity,
        adId: String,
        bidId: String,
        adm: String,
        params: Map<String, String>?,
        listener: RewardedInterstitialListener
    ): Result<RewardedInterstitial, String> =
        Result.Success(FBBidRewardedInterstitial(activity, adId, adm, listener))
}
