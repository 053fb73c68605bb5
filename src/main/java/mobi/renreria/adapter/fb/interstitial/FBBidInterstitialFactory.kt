/*
 * Builds bid interstitials for the SDK and reports the Audience Network version through its
 * MetaData delegate.
 */
package mobi.renreria.adapter.fb.interstitial

import android.app.Activity

import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.BidInterstitialFactory
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialListener
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.Result

object FBBidInterstitialFactory : BidInterstitialFactory, MetaData by MetaData(BuildConfig.FB_VERSION) {

    /**
     * Always returns Success. adId becomes the placement ID and adm becomes the bid markup, while
     * bidId and params are not used.
     */
    override fun create(
        activity: Activity,
        adId: String,
        bidId: String,
        adm: String,
        params: Map<String, String>?,
        listener: InterstitialListener
    ): Result<Interstitial, String> =
        Result.Success(FBBidInterstitial(activity, adId, adm, listener))
}
