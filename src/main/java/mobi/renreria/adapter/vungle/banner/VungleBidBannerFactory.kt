/*
 * Creates Vungle banners for bid responses, reporting the Vungle version through a delegated
 * MetaData built from BuildConfig. create fails with a message until VungleInitializer is
 * initialized. It then builds a VungleBanner with adId as the placement and the winning bid's adm
 * markup. The bidId, params, activity, refresh and misc values are accepted but not used.
 */
package mobi.renreria.adapter.vungle.banner

import android.app.Activity
import mobi.renreria.adapter.vungle.core.VungleInitializer
import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.Banner
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.BannerFactoryMiscParams
import mobi.renreria.sdk.internal.adapter.BannerListener
import mobi.renreria.sdk.internal.adapter.BidBannerFactory
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.Result

object VungleBidBannerFactory : BidBannerFactory, MetaData by MetaData(BuildConfig.VUNGLE_VERSION) {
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
    ): Result<Banner, String> =
        if (VungleInitializer.isInitialized())
            /**
             * Passing adm makes canPlayAd, loadBanner and getBanner all target this bid's markup
             * rather than only the placement.
             */
            Result.Success(VungleBanner(bannerContainer, adId, adm, listener))
        else
            Result.Failure("Vungle is not yet initialized")
}
