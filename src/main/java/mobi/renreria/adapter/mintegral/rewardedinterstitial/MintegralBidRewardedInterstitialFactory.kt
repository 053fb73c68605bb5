/*
 * Builds bid-based Mintegral rewarded interstitials from bid responses and reports the Mintegral
 * version through MetaData.
 */
package mobi.renreria.adapter.mintegral.rewardedinterstitial

import android.app.Activity

import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.BidRewardedInterstitialFactory
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener
import mobi.renreria.sdk.internal.common.Result

object MintegralBidRewardedInterstitialFactory : BidRewardedInterstitialFactory, MetaData by MetaData(BuildConfig.MINTEGRAL_VERSION) {

    override fun create(
        activity: Activity,
        adId: String,
        bidId: String,
        adm: String,
        params: Map<String, String>?,
        listener: RewardedInterstitialListener,
    ): Result<RewardedInterstitial, String> {

        // A null params map and a missing placementId key both give an empty placementId.
        val placementId = params?.get("placementId") ?: ""

        // The ad id becomes both the Mintegral unit id and the key for the per-unit lock.
        return MintegralBidRewardedInterstitial(
            activity = activity,
            adm = adm,
            unitId = adId,
            placementId = placementId,
            listener = listener,
        ).let {
            // Creation always returns Success, so no input here produces a failure Result.
            Result.Success(it)
        }
    }
}
