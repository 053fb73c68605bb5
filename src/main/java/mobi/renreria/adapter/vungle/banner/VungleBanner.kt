/*
 * Wraps a Vungle SDK banner behind the host SDK's Banner interface and forwards Vungle play events
 * to a BannerListener. load() first asks the SDK whether a playable ad already exists for the
 * placement, optional adm markup and BANNER size. If one does, the view is built at once;
 * otherwise a load is requested and the view is built from the load callback. The built view goes
 * into the container, and a global layout listener waits until it is visible before rendering.
 * destroy() drops the listener and tears down the view, so the banner and _listener fields are the
 * state every path shares.
 */
package mobi.renreria.adapter.vungle.banner

import android.util.Log
import android.view.ViewTreeObserver
import com.vungle.warren.AdConfig
import com.vungle.warren.BannerAdConfig
import com.vungle.warren.Banners
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.error.VungleException
import mobi.renreria.adapter.vungle.core.VungleInitializer.ENABLE_LOGS
import mobi.renreria.sdk.internal.adapter.Banner
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.BannerListener

class VungleBanner(
    private val container: BannerContainer,
    private val placementId: String,
    private val adm: String? = null,
    listener: BannerListener
) : Banner, PlayAdCallback {

    private val TAG = javaClass.simpleName
    private var banner: com.vungle.warren.VungleBanner? = null
    /**
     * Held as nullable so destroy() can detach it; every forward uses a safe call, so events
     * arriving after destroy() reach no one.
     */
    private var _listener: BannerListener? = listener
    /**
     * One config is shared by canPlayAd, loadBanner and getBanner, so all three query the same
     * size.
     */
    private val bannerAdConfig = BannerAdConfig(AdConfig.AdSize.BANNER)


    private fun canPlayAd(): Boolean =
        Banners.canPlayAd(placementId, adm, bannerAdConfig.adSize)


    private fun loadVungleBanner() {
        Banners.loadBanner(placementId, adm, bannerAdConfig, object : LoadAdCallback {

            // The SDK passes the loaded placement id, which is handed on to
            // setAndShowVungleBanner.
            override fun onAdLoad(id: String) {
                val canPlayAd = canPlayAd()

                if (ENABLE_LOGS) Log.i(
                    TAG,
                    "${object {}.javaClass.enclosingMethod.name}, onAdLoad() canPlay $canPlayAd}, ${this@VungleBanner}"
                )

                // After destroy() has cleared the listener, a late load result builds no banner.
                _listener ?: return

                // Playability is checked again after the load; if the SDK still reports the ad as
                // not playable, the load counts as an error.
                if (canPlayAd) setAndShowVungleBanner(id)
                else _listener?.onError()

            }

            override fun onError(id: String?, exception: VungleException?) {
                if (ENABLE_LOGS)
                    Log.i(
                        TAG,
                        "${object {}.javaClass.enclosingMethod.name} playable callback, $exception, $this"
                    )
                _listener?.onError()
            }
        })
    }

    /**
     * This parameter shadows the placementId field; load() passes the field and the load callback
     * passes the id from the SDK.
     */
    private fun setAndShowVungleBanner(placementId: String) {
        // A banner from an earlier load is released before the next one takes its place.
        banner?.apply {
            viewTreeObserver.removeOnGlobalLayoutListener(vungleBannerGlobalLayoutListener)
            destroyAd()
            container.onRemove(this)
        }
        // Passing this registers the class as the PlayAdCallback, so show, click and impression
        // events arrive in the overrides below.
        val vungleBanner = Banners.getBanner(placementId, adm, bannerAdConfig, this)

        // When getBanner returns null, nothing is added to the container and banner ends up null.
        if (vungleBanner != null) {
            vungleBanner.disableLifeCycleManagement(true)
            vungleBanner.viewTreeObserver.addOnGlobalLayoutListener(
                vungleBannerGlobalLayoutListener
            )

            _listener?.onLoad()
            container.onAdd(vungleBanner)
        }
        banner = vungleBanner

        if (ENABLE_LOGS) Log.i(
            TAG,
            "${object {}.javaClass.enclosingMethod.name} notifyAdLoadSuccess(), banner object is $banner"
        )
        return
    }

    // Renders the ad once the banner view is actually shown, then stops listening.
    private val vungleBannerGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        // Runs on every layout pass of the tree. Removing itself once the view is shown means
        // renderAd runs only once per banner.
        override fun onGlobalLayout() {
            val vb = banner

            // isShown stays false while the view or any ancestor is hidden or detached, so
            // rendering waits for real visibility.
            if (vb != null && vb.isShown) {
                vb.viewTreeObserver
                    .removeOnGlobalLayoutListener(this)
                vb.renderAd()
            }
        }
    }

    override fun destroy() {
        if (ENABLE_LOGS) Log.i(
            TAG,
            "${object {}.javaClass.enclosingMethod.name}, vungleBanner $banner, $this"
        )
        // Cleared first, so callbacks fired during teardown are not forwarded.
        _listener = null

        // If there is no banner, because none was built or destroy() already ran, the method stops
        // here.
        val vb = banner ?: return
        vb.viewTreeObserver.removeOnGlobalLayoutListener(vungleBannerGlobalLayoutListener)
        vb.destroyAd()
        container.onRemove(vb)
        banner = null
    }

    override fun load() {
        val canPlay = canPlayAd()
        if (ENABLE_LOGS) Log.i(
            TAG,
            "${object {}.javaClass.enclosingMethod.name}, canPlay $canPlay, $this"
        )

        // A playable cached ad skips the network request entirely.
        if (canPlay) setAndShowVungleBanner(placementId)
        else loadVungleBanner()
    }

    /**
     * These PlayAdCallback events have no counterpart on BannerListener and are ignored.
     */
    override fun creativeId(creativeId: String?) = Unit

    override fun onAdEnd(id: String?) = Unit

    override fun onAdEnd(id: String?, completed: Boolean, isCTAClicked: Boolean) = Unit

    override fun onAdClick(id: String?) {
        if (ENABLE_LOGS) Log.i(
            TAG,
            "${object {}.javaClass.enclosingMethod.name}, $this"
        )

        _listener?.onClick()
    }

    override fun onAdLeftApplication(id: String?) = Unit

    override fun onAdRewarded(id: String?) = Unit

    override fun onAdStart(id: String?) {
        if (ENABLE_LOGS) Log.i(
            TAG,
            "${object {}.javaClass.enclosingMethod.name}, $this"
        )

        _listener?.onShow()
    }

    /**
     * Impression is reported separately from onAdStart, which maps to onShow.
     */
    override fun onAdViewed(id: String?) {
        _listener?.onImpression()
    }

    /**
     * Play errors are only logged; the listener is not told.
     */
    override fun onError(id: String?, exception: VungleException?) {
        if (ENABLE_LOGS)
            Log.i(
                TAG,
                "${object {}.javaClass.enclosingMethod.name} playable callback, $exception, $this"
            )
    }
}
