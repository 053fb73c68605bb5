/*
 * Builds a banner from bid data (ad id, bid id, adm string, optional params), returning a typed
 * Result over Banner and String.
 */
package mobi.renreria.sdk.internal.adapter

import android.app.Activity
import mobi.renreria.sdk.internal.common.Result

interface BidBannerFactory : MetaData {

  fun create(
    activity: Activity,
    bannerContainer: BannerContainer,
    refreshSeconds: Int?,
    adId: String,
    bidId: String,
    adm: String,
    params: Map<String, String>?,
    miscParams: BannerFactoryMiscParams,
    listener: BannerListener
  ): Result<Banner, String>
}
