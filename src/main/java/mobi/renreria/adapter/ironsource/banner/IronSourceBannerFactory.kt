/*
 * A single shared factory that turns the app's banner request into an IronSource banner. It
 * reports the IronSource SDK version, taken from the build configuration, through delegated
 * MetaData. create() always returns Success.
 */
package mobi.renreria.adapter.ironsource.banner

import android.app.Activity
import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.Banner
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.BannerFactory
import mobi.renreria.sdk.internal.adapter.BannerFactoryMiscParams
import mobi.renreria.sdk.internal.adapter.BannerListener
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.Result

object IronSourceBannerFactory : BannerFactory, MetaData by MetaData(BuildConfig.IRON_SOURCE_VERSION) {
  /**
   * The id is used as the IronSource placement name, and the enforceRenreriaImpressionVerification
   * flag sets whether the viewability check runs before an impression is reported.
   */
  override fun create(
    activity: Activity,
    bannerContainer: BannerContainer,
    refreshSeconds: Int?,
    id: String,
    dynamicIds: Map<String, String>,
    miscParams: BannerFactoryMiscParams,
    listener: BannerListener
  ): Result<Banner, String> =
    Result.Success(IronSourceBanner(activity, bannerContainer, id, listener, miscParams.enforceRenreriaImpressionVerification))

}
