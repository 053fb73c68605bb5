/*
 * Builds Fyber banners and reports the Fyber SDK version through MetaData.
 */
package mobi.renreria.adapter.fyber.banner

import android.app.Activity
import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.Banner
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.BannerFactory
import mobi.renreria.sdk.internal.adapter.BannerFactoryMiscParams
import mobi.renreria.sdk.internal.adapter.BannerListener
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.Result

@Suppress("unused")
object FyberBannerFactory : BannerFactory, MetaData by MetaData(BuildConfig.FYBER_VERSION) {

    /**
     * Always returns Success with a banner that uses id as the ad spot and the given container.
     * The activity, refreshSeconds, dynamicIds and miscParams are not read, so none of them
     * affects how the banner loads or displays.
     */
    override fun create(
        activity: Activity,
        bannerContainer: BannerContainer,
        refreshSeconds: Int?,
        id: String,
        dynamicIds: Map<String, String>,
        miscParams: BannerFactoryMiscParams,
        listener: BannerListener
    ): Result<Banner, String> = Result.Success(
        FyberBanner(
            bannerContainer,
            id,
            listener
        )
    )
}
