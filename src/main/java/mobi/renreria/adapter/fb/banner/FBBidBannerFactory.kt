/*
 * Creates an FBBidBanner whose placement id is adId and whose bid payload is adm. bidId, params,
 * refreshSeconds and miscParams are not used. Metadata comes from a MetaData delegate built with
 * the FB version constant.
 */
package mobi.renreria.adapter.fb.banner

import android.app.Activity

import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.Banner
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.BannerFactoryMiscParams
import mobi.renreria.sdk.internal.adapter.BannerListener
import mobi.renreria.sdk.internal.adapter.BidBannerFactory
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.Result

object FBBidBannerFactory : BidBannerFactory,
    MetaData by MetaData(BuildConfig.FB_VERSION) {

    override fun create(
        activity: Activity,
        bannerContainer: BannerContainer,
        refreshSeconds: Int?,
        adId: String,
        bidId: String,
        adm: String,
        params: Map<String, String>?,
        miscParams: BannerFactoryMiscParams,
        listener: BannerListener
    ): Result<Banner, String> {
        // The result is always Success, because the adm string is not checked here; a bad payload
        // can only show up later as onError after load.
        return Result.Success(
            FBBidBanner(
                activity = activity,
                container = bannerContainer,
                placementId = adId,
                adm = adm,
                listener = listener
            )
        )
    }

}
