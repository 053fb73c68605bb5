/*
 * Creates InMobi rewarded interstitials for the SDK and reports the InMobi SDK version through
 * MetaData delegation.
 */
package mobi.renreria.adapter.inmobi.rewardedinterstitial

import android.app.Activity

import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialFactory
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener
import mobi.renreria.sdk.internal.common.Result

object InMobiRewardedInterstitialFactory : RewardedInterstitialFactory, MetaData by MetaData(BuildConfig.IN_MOBI_VERSION) {

    override fun create(
        activity: Activity,
        id: String,
        dynamicIds: Map<String, String>,
        listener: RewardedInterstitialListener
    ): Result<RewardedInterstitial, String> =
        Result.Success(InMobiRewardedInterstitial(activity, id.toLongOrNull() ?: 0L, listener))
}
