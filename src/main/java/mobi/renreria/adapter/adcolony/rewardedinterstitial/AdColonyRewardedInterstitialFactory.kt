/*
 * Stateless singleton that builds an AdColonyRewardedInterstitial for a zone id and supplies SDK
 * metadata through MetaData, built from the AdColony version in BuildConfig.
 */
package mobi.renreria.adapter.adcolony.rewardedinterstitial

import android.app.Activity

import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialFactory
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener
import mobi.renreria.sdk.internal.common.Result

object AdColonyRewardedInterstitialFactory : RewardedInterstitialFactory, MetaData by MetaData(BuildConfig.ADCOLONY_VERSION) {
    /**
     * Always returns Success and passes no adm. activity and dynamicIds are not used.
     */
    override fun create(
        activity: Activity,
        id: String,
        dynamicIds: Map<String, String>,
        listener: RewardedInterstitialListener
    ): Result<RewardedInterstitial, String> = Result.Success(AdColonyRewardedInterstitial(id, listener))
}
