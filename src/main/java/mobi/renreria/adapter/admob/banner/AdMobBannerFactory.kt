/*
 * Builds banners for the AdMob network. create ignores refreshSeconds, dynamicIds and miscParams,
 * and always returns a success that wraps an AdMobBanner with isAdmob set to true, so that banner
 * uses a plain AdView. Apart from that flag, it is the same as the Ad Manager factory and shares
 * its version metadata.
 */
package mobi.renreria.adapter.admob.banner

import android.app.Activity
import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.Banner
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.BannerFactory
import mobi.renreria.sdk.internal.adapter.BannerFactoryMiscParams
import mobi.renreria.sdk.internal.adapter.BannerListener
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.Result

/**
 * ADMOB
 */
object AdMobBannerFactory : BannerFactory, MetaData by MetaData(BuildConfig.ADMOB_VERSION) {
    override fun create(
        activity: Activity,
        bannerContainer: BannerContainer,
        refreshSeconds: Int?,
        id: String,
        dynamicIds: Map<String, String>,
        miscParams: BannerFactoryMiscParams,
        listener: BannerListener,
    ): Result<Banner, String> {
        // The id is passed on unchecked; a bad id surfaces only as onError after load.
        return Result.Success(
            AdMobBanner(
                activity = activity,
                container = bannerContainer,
                id = id,
                listener = listener,
                isAdmob = true
            )
        )
    }
}
