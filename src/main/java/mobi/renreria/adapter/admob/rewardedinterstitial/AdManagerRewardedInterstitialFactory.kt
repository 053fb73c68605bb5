/*
 * Builds rewarded interstitials for Ad Manager ad units. It returns an AdMobRewardedInterstitial
 * with isAdMob false, so loads go out as AdManagerAdRequest.
 */
package mobi.renreria.adapter.admob.rewardedinterstitial

import android.app.Activity
import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialFactory
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener
import mobi.renreria.sdk.internal.common.Result

object AdManagerRewardedInterstitialFactory : RewardedInterstitialFactory, MetaData by MetaData(BuildConfig.ADMOB_VERSION) {

    override fun create(
        activity: Activity,
        id: String,
        dynamicIds: Map<String, String>,
        listener: RewardedInterstitialListener
    ): Result<RewardedInterstitial, String> {
        // Creation always succeeds. Load errors only reach the listener later, through load().
        return Result.Success(AdMobRewardedInterstitial(activity, id, listener, false))
    }

}
