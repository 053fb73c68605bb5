/*
 * Builds AdColony banners for won bids: each call returns Success with an AdColonyBanner that
 * loads the given markup, and the metadata reports the same AdColony version as the non-bid
 * factory.
 */
package mobi.renreria.adapter.adcolony.banner

import android.app.Activity
import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.Banner
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.BannerFactoryMiscParams
import mobi.renreria.sdk.internal.adapter.BannerListener
import mobi.renreria.sdk.internal.adapter.BidBannerFactory
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.Result

internal object AdColonyBidBannerFactory : BidBannerFactory, MetaData by MetaData(BuildConfig.ADCOLONY_VERSION) {
  override fun create(
    activity: Activity,
    bannerContainer: BannerContainer,
    refreshSeconds: Int?,
    adId: String,
    bidId: String,
    adm: String,
    params: Map<String, String>?,
    miscParams: BannerFactoryMiscParams,
    listener: BannerListener,
  ): Result<Banner, String> {
    // Arguments are positional, so their order must match the AdColonyBanner constructor: adId
    // becomes the zone id and adm is sent as the "adm" ad option when load runs.
    return Result.Success(
      AdColonyBanner(
        activity, bannerContainer, adId, listener, adm, miscParams.enforceRenreriaImpressionVerification
      )
    )
  }
}
