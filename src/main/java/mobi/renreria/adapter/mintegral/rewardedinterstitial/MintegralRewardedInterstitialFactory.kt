/*
 * Creates non-bid Mintegral rewarded interstitials from an ad id and its dynamic ids, and reports
 * the Mintegral version through MetaData.
 */
package mobi.renreria.adapter.mintegral.rewardedinterstitial

import android.app.Activity

import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialFactory
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener
import mobi.renreria.sdk.internal.common.Result

object MintegralRewardedInterstitialFactory : RewardedInterstitialFactory, MetaData by MetaData(BuildConfig.MINTEGRAL_VERSION) {

    override fun create(
        activity: Activity,
        id: String,
        dynamicIds: Map<String, String>,
        listener: RewardedInterstitialListener,
    ): Result<RewardedInterstitial, String> {
        // Always succeeds: the ad id becomes the unit id, and a missing placementId entry becomes
        // an empty string.
        return Result.Success(
            MintegralRewardedInterstitial(
                activity = activity,
                placementId = dynamicIds["placementId"] ?: "",
                unitId = id,
                listener = listener,
            )
        )
    }
}
