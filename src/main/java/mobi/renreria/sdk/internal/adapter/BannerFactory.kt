/*
 * Builds a banner in a container from an id, optional refresh seconds and a dynamic id map,
 * returning a typed Result.
 */
package mobi.renreria.sdk.internal.adapter

import android.app.Activity
import mobi.renreria.sdk.internal.common.Result

interface BannerFactory : MetaData {

  fun create(
    activity: Activity,
    bannerContainer: BannerContainer,
    refreshSeconds: Int?,
    id: String,
    dynamicIds: Map<String, String>,
    miscParams: BannerFactoryMiscParams,
    listener: BannerListener
  ): Result<Banner, String>
}
