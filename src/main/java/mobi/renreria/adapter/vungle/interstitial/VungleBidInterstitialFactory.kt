/*
 * Creates bid-based Vungle interstitials and passes the bid markup (adm) to the ad, so that
 * loading and showing use the winning bid. While the SDK is not initialized it returns a Failure
 * with a message instead. bidId, params and the activity are not used here.
 */
package mobi.renreria.adapter.vungle.interstitial

import android.app.Activity
import mobi.renreria.adapter.vungle.core.VungleInitializer
import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.BidInterstitialFactory
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialListener
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.Result

object VungleBidInterstitialFactory :
    BidInterstitialFactory,
    MetaData by MetaData(BuildConfig.VUNGLE_VERSION) {
    override fun create(
        activity: Activity,
        adId: String,
        bidId: String,
        adm: String,
        params: Map<String, String>?,
        listener: InterstitialListener,
    ): Result<Interstitial, String> {
        return if (VungleInitializer.isInitialized()) {
            Result.Success(VungleInterstitial(adId, adm, listener))
        } else Result.Failure("Vungle is not yet initialized")
    }
}
