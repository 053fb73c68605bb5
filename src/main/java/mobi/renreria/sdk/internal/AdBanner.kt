package mobi.renreria.sdk.internal

import mobi.renreria.sdk.internal.common.Destroyable
import mobi.renreria.sdk.publisher.BannerListener

/** A placement's banner: refreshes on its own, tells its listener. */
internal interface AdBanner : Destroyable {
    var listener: BannerListener?
}
