package mobi.renreria.sdk.internal.adapter

import android.app.Activity

/** Creates a banner whose price comes from an outside bidder (null: none for this id). */
internal interface ExternalBidBannerFactory : MetaData {
    fun create(activity: Activity, bannerContainer: BannerContainer, bidderId: String, listener: BannerListener?): ExternalBidBanner?
}
