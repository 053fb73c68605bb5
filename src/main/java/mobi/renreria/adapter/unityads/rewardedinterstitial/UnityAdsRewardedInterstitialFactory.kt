/*
 * Creates Unity Ads rewarded interstitial adapters for the SDK. It reports the Unity Ads version
 * from BuildConfig through the delegated MetaData.
 */
package mobi.renreria.adapter.unityads.rewardedinterstitial

import android.app.Activity

import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialFactory
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener
import mobi.renreria.sdk.internal.common.Result

object UnityAdsRewardedInterstitialFactory : RewardedInterstitialFactory,
    MetaData by MetaData(BuildConfig.UNITY_ADS_VERSION) {
    override fun create(
        activity: Activity,
        id: String,
        dynamicIds: Map<String, String>,
        listener: RewardedInterstitialListener
    ): Result<RewardedInterstitial, String> {
        // Always returns Success and passes id on as the Unity placement id. dynamicIds is
        // ignored.
        return Result.Success(UnityAdsRewardedInterstitial(activity, id, listener))
    }
}
