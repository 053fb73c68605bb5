/*
 * Wraps a Facebook AdView banner of BANNER_HEIGHT_50 size and acts as its own AdListener. load
 * starts one request. On success it reports onLoad, adds the view to the container and then
 * reports onShow. The isDestroyed flag drops load and error callbacks that arrive after destroy,
 * and destroy also removes the view from the container.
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

class FBBanner(
    activity: Activity,
    private val container: BannerContainer,
    placementId: String,
    private val listener: BannerListener
) : Banner, AdListener {

    private val adView = AdView(activity, placementId, AdSize.BANNER_HEIGHT_50)

    /**
     * Only onAdLoaded and onError check this flag; click and impression callbacks are forwarded
     * regardless.
     */
    private var isDestroyed = false

    override fun destroy() {
        isDestroyed = true
        adView.destroy()
        container.onRemove(adView)
    }

    override fun load() {
        adView.loadAd(
            adView.buildLoadAdConfig()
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
        // The view is added only after onLoad, so the container never holds an unloaded view from
        // this banner.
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
