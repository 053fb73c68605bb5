/*
 * Builds non-bid AdColony banners: each call returns Success with an AdColonyBanner for the given
 * zone id, and the metadata reports the AdColony version from the build config.
 */
package mobi.renreria.adapter.adcolony.banner

import android.app.Activity
import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.Banner
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.BannerFactory
import mobi.renreria.sdk.internal.adapter.BannerFactoryMiscParams
import mobi.renreria.sdk.internal.adapter.BannerListener
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.Result

internal object AdColonyBannerFactory : BannerFactory, MetaData by MetaData(BuildConfig.ADCOLONY_VERSION) {

  override fun create(
    activity: Activity,
    bannerContainer: BannerContainer,
    refreshSeconds: Int?,
    id: String,
    dynamicIds: Map<String, String>,
    miscParams: BannerFactoryMiscParams,
    listener: BannerListener,
  ): Result<Banner, String> {
    // No markup is passed, so adm keeps its default of null and the request goes by zone id alone;
    // only the impression-verification flag is taken from miscParams.
    return Result.Success(
      AdColonyBanner(
        activity, bannerContainer, id, listener, enableVerificationProcess = miscParams.enforceRenreriaImpressionVerification
      )
    )
  }
}
