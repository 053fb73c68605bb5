/*
 * Builds non-bid Facebook rewarded interstitials and reports the Facebook SDK version through
 * MetaData.
 */
package mobi.renreria.adapter.fb.rewardedinterstitial

import android.app.Activity
import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialFactory
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener
import mobi.renreria.sdk.internal.common.Result

@Suppress("unused")
object FBRewardedInterstitialFactory : RewardedInterstitialFactory, MetaData by MetaData(
    BuildConfig.FB_VERSION
) {

    /**
     * Always returns Success; id becomes the placement and dynamicIds is not read. Each call makes
     * a new instance, so each runs its own tryLock at construction.
     */
    override fun create(
        activity: Activity,
        id: String,
        dynamicIds: Map<String, String>,
        listener: RewardedInterstitialListener
    ): Result<RewardedInterstitial, String> =
        Result.Success(FBRewardedInterstitial(activity, id, listener))
}
