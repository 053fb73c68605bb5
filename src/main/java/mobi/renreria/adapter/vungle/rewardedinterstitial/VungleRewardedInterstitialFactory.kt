/*
 * Builds a Vungle rewarded interstitial for a plain placement id with no markup, so the ad's adm
 * stays null for loadAd, canPlayAd and playAd.
 */
package mobi.renreria.adapter.vungle.rewardedinterstitial

import android.app.Activity
import mobi.renreria.adapter.vungle.core.VungleInitializer
import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialFactory
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener
import mobi.renreria.sdk.internal.common.Result

object VungleRewardedInterstitialFactory : RewardedInterstitialFactory,
    MetaData by MetaData(BuildConfig.VUNGLE_VERSION) {

    override fun create(
        activity: Activity,
        id: String,
        dynamicIds: Map<String, String>,
        listener: RewardedInterstitialListener
    ): Result<RewardedInterstitial,String> {
        // Returns a Failure message instead of an ad whenever VungleInitializer is not yet ready.
        return if (VungleInitializer.isInitialized()) {
            Result.Success(VungleRewardedInterstitial(id, listener = listener))
        } else {
            Result.Failure("Vungle is not yet initialized")
        }
    }
}
