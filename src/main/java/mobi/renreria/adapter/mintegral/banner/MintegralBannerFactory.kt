/*
 * Builds a MintegralBanner for a non-bid banner request and reports the Mintegral SDK version by
 * delegating MetaData to BuildConfig.MINTEGRAL_VERSION.
 */
package mobi.renreria.adapter.mintegral.banner

import android.app.Activity
import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.Banner
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.BannerFactory
import mobi.renreria.sdk.internal.adapter.BannerFactoryMiscParams
import mobi.renreria.sdk.internal.adapter.BannerListener
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.Result

internal object MintegralBannerFactory :
    BannerFactory,
    MetaData by MetaData(BuildConfig.MINTEGRAL_VERSION) {

    /**
     * Always returns Success. The id becomes the unit id, and the placement id comes from
     * dynamicIds, with an empty string passed when that key is absent. refreshSeconds and
     * miscParams are not forwarded.
     */
    override fun create(
        activity: Activity,
        bannerContainer: BannerContainer,
        refreshSeconds: Int?,
        id: String,
        dynamicIds: Map<String, String>,
        miscParams: BannerFactoryMiscParams,
        listener: BannerListener,
    ): Result<Banner, String> = Result.Success(
        MintegralBanner(
            activity,
            bannerContainer,
            dynamicIds["placementId"] ?: "",
            id,
            listener
        )
    )

}
