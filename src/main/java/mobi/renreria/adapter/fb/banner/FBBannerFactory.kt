/*
 * Creates an FBBanner from the activity, container and placement id; refreshSeconds, dynamicIds
 * and miscParams are not used. Metadata is delegated to a MetaData built with the FB version
 * constant.
 */
package mobi.renreria.adapter.fb.banner

import android.app.Activity

import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.Banner
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.BannerFactory
import mobi.renreria.sdk.internal.adapter.BannerFactoryMiscParams
import mobi.renreria.sdk.internal.adapter.BannerListener
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.Result

object FBBannerFactory : BannerFactory,
    MetaData by MetaData(BuildConfig.FB_VERSION) {

    override fun create(
        activity: Activity,
        bannerContainer: BannerContainer,
        refreshSeconds: Int?,
        id: String,
        dynamicIds: Map<String, String>,
        miscParams: BannerFactoryMiscParams,
        listener: BannerListener
    ): Result<Banner, String> {
        // The result is always Success, because construction only creates the AdView; no request
        // is sent until load is called.
        return Result.Success(
            FBBanner(
                activity = activity,
                container = bannerContainer,
                placementId = id,
                listener = listener
            )
        )
    }

}
