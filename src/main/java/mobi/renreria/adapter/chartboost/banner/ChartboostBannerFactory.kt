/*
 * Supplies the BannerFactory that builds Chartboost banners and reports the Chartboost SDK version
 * through delegated MetaData.
 */
package mobi.renreria.adapter.chartboost.banner

import android.app.Activity
import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.Banner
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.BannerFactory
import mobi.renreria.sdk.internal.adapter.BannerFactoryMiscParams
import mobi.renreria.sdk.internal.adapter.BannerListener
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.Result

internal object ChartboostBannerFactory : BannerFactory,
    MetaData by MetaData(BuildConfig.CHARTBOOST_VERSION) {

    /**
     * Always returns Success. The id is used as the Chartboost location, and
     * enforceRenreriaImpressionVerification from miscParams sets whether the viewability check
     * runs its verification process.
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
        ChartboostBanner(
            activity,
            bannerContainer,
            id,
            listener,
            miscParams.enforceRenreriaImpressionVerification
        )
    )


}
