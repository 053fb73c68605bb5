/*
 * Builds a banner for a bid by classifying its markup and wrapping static markup in a
 * StaticBidBanner. VAST and MRAID markup return a failure result instead of a banner. Version
 * metadata is delegated to a MetaData built from the SDK build version name.
 */
package mobi.renreria.adapter.renreria.banner

import android.app.Activity
import mobi.renreria.adapter.renreria.CreativeTypeResolver
import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.Banner
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.BannerFactoryMiscParams
import mobi.renreria.sdk.internal.adapter.BannerListener
import mobi.renreria.sdk.internal.adapter.BidBannerFactory
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.Result

object RenreriaBidBannerFactory : BidBannerFactory, MetaData by MetaData(BuildConfig.SDK_VERSION_NAME) {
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
    ): Result<Banner, String> {
        // Only the activity, container, markup and listener reach the banner. The refresh
        // interval, ids, params and misc params are not read here.
        return when (CreativeTypeResolver.resolve(adm)) {
            CreativeTypeResolver.CreativeType.STATIC ->
                Result.Success(StaticBidBanner(activity, bannerContainer, adm, listener))

            else ->
                Result.Failure("Unsupported creative type")
        }
    }
}
