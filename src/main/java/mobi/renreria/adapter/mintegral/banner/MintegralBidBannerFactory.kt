/*
 * Builds a MintegralBidBanner from a bid result and reports the Mintegral SDK version by
 * delegating MetaData to BuildConfig.MINTEGRAL_VERSION.
 */
package mobi.renreria.adapter.mintegral.banner

import android.app.Activity
import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.Banner
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.BannerFactoryMiscParams
import mobi.renreria.sdk.internal.adapter.BannerListener
import mobi.renreria.sdk.internal.adapter.BidBannerFactory
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.Result

internal object MintegralBidBannerFactory :
    BidBannerFactory,
    MetaData by MetaData(BuildConfig.MINTEGRAL_VERSION) {

    /**
     * Always returns Success. adId becomes the unit id and adm becomes the markup loaded later.
     * The placement id is read from params, falling back to an empty string when params is null or
     * lacks the key. Arguments follow MintegralBidBanner's order, with the unit id before the
     * placement id.
     */
    override fun create(
        activity: Activity,
        bannerContainer: BannerContainer,
        refreshSeconds: Int?,
        adId: String,
        bidId: String,
        adm: String,
        params: Map<String, String>?,
        miscParams: BannerFactoryMiscParams,
        listener: BannerListener,
    ): Result<Banner, String> = Result.Success(
        MintegralBidBanner(
            activity,
            bannerContainer,
            refreshSeconds,
            adm,
            adId,
            params?.get("placementId") ?: "",
            listener
        )
    )

}
