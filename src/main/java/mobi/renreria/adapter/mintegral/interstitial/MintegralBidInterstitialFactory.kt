/*
 * Builds Mintegral bid interstitials. The ad ID becomes the unit ID, and the optional placementId
 * parameter becomes the placement ID, defaulting to an empty string. Creation always returns
 * Success; whether a load can run is reported by the instance itself. The metadata carries the
 * Mintegral version from BuildConfig.
 */
package mobi.renreria.adapter.mintegral.interstitial

import android.app.Activity
import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.BidInterstitialFactory
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialListener
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.Result

internal object MintegralBidInterstitialFactory :
    BidInterstitialFactory,
    MetaData by MetaData(BuildConfig.MINTEGRAL_VERSION) {

    override fun create(
        activity: Activity,
        adId: String,
        bidId: String,
        adm: String,
        params: Map<String, String>?,
        listener: InterstitialListener
    ): Result<Interstitial, String> = Result.Success(
        MintegralBidInterstitial(
            activity = activity,
            adm = adm,
            unitId = adId,
            placementId = params?.get("placementId") ?: "",
            listener = listener
        )
    )

}
