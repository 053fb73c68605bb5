/*
 * Picks a rewarded interstitial implementation by inspecting the bid's ad markup and returns it
 * wrapped in a Result. The creative type from CreativeTypeResolver selects a VAST, MRAID or static
 * wrapper, each given the same activity, markup and listener. Unrecognised markup yields a failure
 * message instead of an object.
 */
package mobi.renreria.adapter.renreria.rewardedinterstitial

import android.app.Activity

import mobi.renreria.adapter.renreria.CreativeTypeResolver
import mobi.renreria.adapter.renreria.CreativeTypeResolver.CreativeType
import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.BidRewardedInterstitialFactory
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener
import mobi.renreria.sdk.internal.common.Result

object RenreriaBidRewardedInterstitialFactory :
    BidRewardedInterstitialFactory,
    MetaData by MetaData(BuildConfig.SDK_VERSION_NAME)  {
    override fun create(
        activity: Activity,
        adId: String,
        bidId: String,
        adm: String,
        params: Map<String, String>?,
        listener: RewardedInterstitialListener
    ): Result<RewardedInterstitial, String> {
        // This when is an expression with no else branch, so it must cover every creative type and
        // a new type needs its own branch here.
        return when(CreativeTypeResolver.resolve(adm)) {
            CreativeType.VAST -> Result.Success(VastBidRewardedInterstitial(activity, adm, listener))
            CreativeType.MRAID -> Result.Success(MraidBidRewardedInterstitial(activity, adm, listener))
            CreativeType.STATIC -> Result.Success(StaticBidRewardedInterstitial(activity, adm, listener))
            // No wrapper is built on this path, so the listener is never handed over and the
            // caller only receives this message.
            CreativeType.UNKNOWN -> Result.Failure("Unsupported creative type")
        }
    }
}
