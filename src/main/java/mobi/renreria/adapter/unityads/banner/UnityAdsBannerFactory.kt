/*
 * Supplies the Unity Ads banner adapter to the mediation layer, and reports its version through a
 * MetaData delegate built from the build's Unity Ads version constant.
 */
package mobi.renreria.adapter.unityads.banner

import android.app.Activity
import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.Banner
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.BannerFactory
import mobi.renreria.sdk.internal.adapter.BannerFactoryMiscParams
import mobi.renreria.sdk.internal.adapter.BannerListener
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.Result

internal object UnityAdsBannerFactory : BannerFactory, MetaData by MetaData(BuildConfig.UNITY_ADS_VERSION) {

    override fun create(
        activity: Activity,
        bannerContainer: BannerContainer,
        refreshSeconds: Int?,
        id: String,
        dynamicIds: Map<String, String>,
        miscParams: BannerFactoryMiscParams,
        listener: BannerListener,
    ): Result<Banner, String> {
        // Always returns Success; the id is passed on as the Unity placement, and only the
        // impression-verification flag is taken from miscParams.
        return Result.Success(
            UnityAdsBanner(
                activity = activity,
                container = bannerContainer,
                placementId = id,
                listener = listener,
                enableVerificationProcess = miscParams.enforceRenreriaImpressionVerification
            )
        )
    }
}
