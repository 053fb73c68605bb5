/*
 * Creates AppLovinRewardedInterstitial adapters for a zone id, provided AppLovinInitializer
 * already holds an SDK instance; otherwise create returns a Failure string. Metadata is delegated
 * to MetaData built from BuildConfig.APPLOVIN_VERSION, so this factory reports the same version as
 * the interstitial one.
 */
package mobi.renreria.adapter.applovin.rewardedinterstitial

import android.app.Activity

import mobi.renreria.adapter.applovin.core.AppLovinInitializer
import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialFactory
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener
import mobi.renreria.sdk.internal.common.Result

internal object AppLovinRewardedInterstitialFactory : RewardedInterstitialFactory, MetaData by MetaData(BuildConfig.APPLOVIN_VERSION) {
    override fun create(
        activity: Activity,
        id: String,
        dynamicIds: Map<String, String>,
        listener: RewardedInterstitialListener
    ): Result<RewardedInterstitial, String> {
        // Inside run the SDK is this; returning there skips the Failure, which is reached only
        // when the instance is null.
        AppLovinInitializer.applovinSdkInstance?.run {
            return Result.Success(
                AppLovinRewardedInterstitial(
                    activity = activity,
                    zoneId = id,
                    listener = listener,
                    applovinSdk = this
                )
            )
        }
        return Result.Failure("Applovin SDK has not been initialised")
    }
}
