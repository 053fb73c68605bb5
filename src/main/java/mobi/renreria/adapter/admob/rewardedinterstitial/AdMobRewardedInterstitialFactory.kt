/*
 * Builds rewarded interstitials for AdMob ad units. It passes isAdMob true so that load() sends a
 * plain AdRequest. Ad Manager units go through AdManagerRewardedInterstitialFactory instead.
 */
package mobi.renreria.adapter.admob.rewardedinterstitial

import android.app.Activity
import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialFactory
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener
import mobi.renreria.sdk.internal.common.Result

object AdMobRewardedInterstitialFactory :
    RewardedInterstitialFactory,
    MetaData by MetaData(BuildConfig.ADMOB_VERSION) {

    /**
     * Always returns Success; failures surface later through the listener.
     */
    override fun create(
        activity: Activity,
        id: String,
        dynamicIds: Map<String, String>,
        listener: RewardedInterstitialListener
    ): Result<RewardedInterstitial, String> =
        Result.Success(
            AdMobRewardedInterstitial(activity, id, listener, true)
        )
}
