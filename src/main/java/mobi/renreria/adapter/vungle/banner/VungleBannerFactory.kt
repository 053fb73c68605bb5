/*
 * Creates non-bidding Vungle banners for the host SDK and reports the Vungle version through a
 * delegated MetaData built from BuildConfig. create returns a Failure with a message until
 * VungleInitializer reports that it is initialized. After that it wraps a new VungleBanner with id
 * as the placement. The activity, refresh, dynamic id and misc parameters are accepted but not
 * used.
 */
package mobi.renreria.adapter.vungle.banner

import android.app.Activity
import mobi.renreria.adapter.vungle.core.VungleInitializer
import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.Banner
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.BannerFactory
import mobi.renreria.sdk.internal.adapter.BannerFactoryMiscParams
import mobi.renreria.sdk.internal.adapter.BannerListener
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.Result

object VungleBannerFactory : BannerFactory, MetaData by MetaData(BuildConfig.VUNGLE_VERSION) {
    override fun create(
        activity: Activity,
        bannerContainer: BannerContainer,
        refreshSeconds: Int?,
        id: String,
        dynamicIds: Map<String, String>,
        miscParams: BannerFactoryMiscParams,
        listener: BannerListener
    ): Result<Banner, String> =
        if (VungleInitializer.isInitialized())
            /**
             * adm is left null, so playability checks and loads use only the placement id and
             * size.
             */
            Result.Success(VungleBanner(bannerContainer, id, listener = listener))
        else
            Result.Failure("Vungle is not yet initialized")
}
