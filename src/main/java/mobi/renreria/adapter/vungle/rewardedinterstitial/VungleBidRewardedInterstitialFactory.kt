/*
 * Builds a Vungle rewarded interstitial for a bid and passes the bid's markup (adm) on to the ad,
 * so the ad loads and plays that creative. Version metadata is delegated to a MetaData built from
 * the Vungle build version.
 */
package mobi.renreria.adapter.vungle.rewardedinterstitial

import android.app.Activity
import mobi.renreria.adapter.vungle.core.VungleInitializer
import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.BidRewardedInterstitialFactory
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener
import mobi.renreria.sdk.internal.common.Result

object VungleBidRewardedInterstitialFactory : BidRewardedInterstitialFactory,
    MetaData by MetaData(BuildConfig.VUNGLE_VERSION) {

    override fun create(
        activity: Activity,
        adId: String,
        bidId: String,
        adm: String,
        params: Map<String, String>?,
        listener: RewardedInterstitialListener,
    ): Result<RewardedInterstitial, String> {
        // Creation succeeds only once VungleInitializer reports ready; otherwise it returns a
        // Failure message and builds no ad object.
        return if (VungleInitializer.isInitialized()) {
            Result.Success(VungleRewardedInterstitial(adId, adm, listener))
        } else {
            Result.Failure("Vungle is not yet initialized")
        }
    }
}
