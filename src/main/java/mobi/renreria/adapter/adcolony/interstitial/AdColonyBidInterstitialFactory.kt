/*
 * Builds a bid-based AdColony interstitial, and version metadata is delegated to MetaData with the
 * AdColony build version. Of the inputs, only the ad id, the listener and the bid markup reach the
 * ad, so the markup travels with the later load request.
 */
package mobi.renreria.adapter.adcolony.interstitial

import android.app.Activity
import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.BidInterstitialFactory
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialListener
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.Result

internal object AdColonyBidInterstitialFactory : BidInterstitialFactory, MetaData by MetaData(BuildConfig.ADCOLONY_VERSION) {
    override fun create(
        activity: Activity,
        adId: String,
        bidId: String,
        adm: String,
        params: Map<String, String>?,
        listener: InterstitialListener
    ): Result<Interstitial, String> {
        // Creation never fails here: the result is always Success.
        return Result.Success(AdColonyInterstitial(adId, listener, adm))
    }
}
