/*
 * Builds a 320x50 Unity Ads banner for one placement, loads it on request and turns its callbacks
 * into listener events. When loading succeeds, the view is added to the container, load and show
 * are reported, and a main-thread coroutine reports an impression once the view becomes viewable.
 * destroy cancels that coroutine and removes the view.
 */
package mobi.renreria.adapter.unityads.banner

import android.app.Activity
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import mobi.renreria.sdk.internal.adapter.Banner
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.BannerListener
import mobi.renreria.sdk.internal.common.RenreriaViewability

/**
 * Wraps one Unity Ads BannerView and forwards its callbacks to the Renreria BannerListener.
 */
internal class UnityAdsBanner(
    private val activity: Activity,
    private val container: BannerContainer,
    placementId: String,
    private val listener: BannerListener,
    private val enableVerificationProcess: Boolean,
) : Banner, BannerView.IListener {

    /**
     * Main-dispatcher scope that owns the viewability coroutine, so cancelling it in destroy stops
     * an impression report that is still pending.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * The size is fixed at 320 by 50 whatever the container, and this object becomes the view's
     * listener at construction, before load is ever called.
     */
    private val banner = BannerView(activity, placementId, UnityBannerSize(320, 50)).apply {
        listener = this@UnityAdsBanner
    }

    /**
     * Order matters: cancel first so no impression fires, detach the listener so late callbacks
     * are not forwarded, then destroy the view and remove it from the container.
     */
    override fun destroy() {
        scope.cancel()
        banner.listener = null
        banner.destroy()
        container.onRemove(banner)
    }

    override fun load() {
        banner.load()
    }

    override fun onBannerLoaded(banner: BannerView?) {
        // Callbacks carry a nullable view, and only events for this instance's own view are
        // forwarded.
        if (banner == this.banner) {
            listener.onLoad()
            // onLoad is reported before the view is added to the container, and onShow right after
            // it.
            container.onAdd(banner)
            listener.onShow()
            // Report the impression only once the banner has become viewable.
            scope.launch {
                with(RenreriaViewability(banner, activity, scope, enableVerificationProcess)) {
                    waitTillViewable()
                    this@UnityAdsBanner.listener.onImpression()
                }
            }
        }
    }

    override fun onBannerFailedToLoad(bannerView: BannerView?, bannerErrorInfo: BannerErrorInfo?) {
        // A null or foreign view is ignored, and the error details are not passed on to the
        // listener.
        if (bannerView == banner) {
            listener.onError()
        }
    }

    override fun onBannerClick(bannerView: BannerView?) {
        if (banner == banner) {
            listener.onClick()
        }
    }

    override fun onBannerLeftApplication(bannerView: BannerView?) {
    }
}
