/*
 * Picks an Interstitial implementation for a bid by classifying its ad markup. It reports the SDK
 * version name through the delegated MetaData. Static, MRAID and VAST markup each get a wrapper
 * built from the same activity, markup and listener. Unrecognised markup gets a failure result
 * instead of an object.
 */
package mobi.renreria.adapter.renreria.interstitial

import android.app.Activity

import mobi.renreria.adapter.renreria.CreativeTypeResolver
import mobi.renreria.adapter.renreria.CreativeTypeResolver.CreativeType
import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.BidInterstitialFactory
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialListener
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.Result

object RenreriaBidInterstitialFactory : BidInterstitialFactory, MetaData by MetaData(BuildConfig.SDK_VERSION_NAME) {
    override fun create(
        activity: Activity,
        adId: String,
        bidId: String,
        adm: String,
        params: Map<String, String>?,
        listener: InterstitialListener,
    ): Result<Interstitial, String> {
        // The when has no else branch, so it must cover every CreativeType for this to compile.
        return when (CreativeTypeResolver.resolve(adm)) {
            CreativeType.STATIC -> Result.Success(StaticBidInterstitial(activity, adm, listener))
            CreativeType.MRAID -> Result.Success(MraidBidInterstitial(activity, adm, listener))
            CreativeType.VAST -> Result.Success(VastBidInterstitial(activity, adm, listener))
            // Returns a Failure carrying the message, and no renderer is created.
            CreativeType.UNKNOWN -> Result.Failure("Unsupported creative type")
        }
    }
}
