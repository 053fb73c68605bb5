/*
 * Creates Tapjoy rewarded interstitials. create always succeeds with a TapjoyRewardedInterstitial
 * that uses the given id as its placement name, and ignores the activity and dynamic ids.
 */
package mobi.renreria.adapter.tapjoy.rewardedinterstitial

import android.app.Activity

import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialFactory
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener
import mobi.renreria.sdk.internal.common.Result

object TapjoyRewardedInterstitialFactory : MetaData by MetaData(BuildConfig.TAPJOY_VERSION), RewardedInterstitialFactory {

    /**
     * Version metadata comes from the delegated MetaData. Each call constructs a new ad, which
     * tries its placement lock immediately.
     */
    override fun create(
        activity: Activity,
        id: String,
        dynamicIds: Map<String, String>,
        listener: RewardedInterstitialListener
    ): Result<RewardedInterstitial, String> =
        Result.Success(TapjoyRewardedInterstitial(id, listener))
}
