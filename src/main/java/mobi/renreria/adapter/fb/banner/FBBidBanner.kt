/*
 * Same banner flow as FBBanner, except that the load request carries a bid payload. load sends one
 * request, and on success it reports onLoad, adds the view to the container and reports onShow.
 * The isDestroyed flag stops load and error callbacks from reaching the listener or container
 * after destroy, which also removes the view.
 */
package mobi.renreria.adapter.fb.banner

import android.app.Activity

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView

import mobi.renreria.sdk.internal.adapter.Banner
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.BannerListener

class FBBidBanner(
    activity: Activity,
    private val container: BannerContainer,
    placementId: String,
    private val adm: String,
    private val listener: BannerListener
) : Banner, AdListener {

    private val adView = AdView(activity, placementId, AdSize.BANNER_HEIGHT_50)

    private var isDestroyed = false

    override fun destroy() {
        isDestroyed = true
        adView.destroy()
        container.onRemove(adView)
    }

    override fun load() {
        // Each call builds a fresh config with the same adm and this object as the listener.
        adView.loadAd(
            adView.buildLoadAdConfig()
                .withBid(adm)
                .withAdListener(this)
                .build()
        )
    }

    //region AdListener

    override fun onAdClicked(ad: Ad?) {
        listener.onClick()
    }

    override fun onAdLoaded(ad: Ad?) {
        if (isDestroyed) {
            return
        }

        listener.onLoad()
        container.onAdd(adView)
        listener.onShow()
    }

    override fun onError(ad: Ad?, error: AdError?) {
        if (isDestroyed) {
            return
        }
        listener.onError()
    }

    override fun onLoggingImpression(ad: Ad?) {
        listener.onImpression()
    }

    //endregion
}
