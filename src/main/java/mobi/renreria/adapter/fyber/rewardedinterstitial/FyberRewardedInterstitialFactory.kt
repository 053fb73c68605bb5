/*
 * Builds Fyber rewarded interstitials for the generic factory call and exposes the Fyber adapter
 * version as metadata through delegation to MetaData.
 */
package mobi.renreria.adapter.fyber.rewardedinterstitial

import android.app.Activity

import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialFactory
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener
import mobi.renreria.sdk.internal.common.Result

object FyberRewardedInterstitialFactory : RewardedInterstitialFactory, MetaData by MetaData(
  BuildConfig.FYBER_VERSION,
) {

  override fun create(
    activity: Activity,
    id: String,
    dynamicIds: Map<String, String>,
    listener: RewardedInterstitialListener,
  ): Result<RewardedInterstitial, String> {
    // Creation never fails here: each call wraps a new adapter, which calls tryLock when it is
    // constructed, in Result.Success.
    val ad = FyberRewardedInterstitial(activity, id, listener)
    return Result.Success(ad)
  }
}
