/*
 * Builds the bid-based rewarded interstitial, and version metadata is delegated to MetaData with
 * the AdColony build version. create always returns Success wrapping an
 * AdColonyRewardedInterstitial built from the ad id, the listener and the bid markup.
 */
package mobi.renreria.adapter.adcolony.rewardedinterstitial

import android.app.Activity
import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.BidRewardedInterstitialFactory
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener
import mobi.renreria.sdk.internal.common.Result

internal object AdColonyBidRewardedInterstitialFactory : BidRewardedInterstitialFactory,
    MetaData by MetaData(BuildConfig.ADCOLONY_VERSION) {
    override fun create(
        activity: Activity,
        adId: String,
        bidId: String,
        adm: String,
        params: Map<String, String>?,
        listener: RewardedInterstitialListener
    ): Result<RewardedInterstitial, String> {
        return Result.Success(AdColonyRewardedInterstitial(adId, listener, adm))
    }
}
