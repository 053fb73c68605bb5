/*
 * Builds InMobi banners for the generic banner creation call and exposes the InMobi adapter
 * version as metadata.
 */
package mobi.renreria.adapter.inmobi.banner

import android.app.Activity

import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.Banner
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.BannerFactory
import mobi.renreria.sdk.internal.adapter.BannerFactoryMiscParams
import mobi.renreria.sdk.internal.adapter.BannerListener
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.Result

object InMobiBannerFactory : BannerFactory, MetaData by MetaData(
  BuildConfig.IN_MOBI_VERSION,
) {

  override fun create(
    activity: Activity,
    bannerContainer: BannerContainer,
    refreshSeconds: Int?,
    id: String,
    dynamicIds: Map<String, String>,
    miscParams: BannerFactoryMiscParams,
    listener: BannerListener,
  ): Result<Banner, String> {
    // InMobi placement ids are numeric: "1234" becomes 1234L, while an id that does not parse as a
    // Long, such as "abc", falls back to 0L.
    val adId = id.toLongOrNull() ?: 0L
    // The verification flag from miscParams becomes the banner's enableVerificationProcess, which
    // the banner passes to RenreriaViewability; the result is always Success.
    val enforceRenreriaImpressionVerification = miscParams.enforceRenreriaImpressionVerification
    val ad = InMobiBanner(activity, bannerContainer, adId, listener, enforceRenreriaImpressionVerification)
    return Result.Success(ad)
  }
}
