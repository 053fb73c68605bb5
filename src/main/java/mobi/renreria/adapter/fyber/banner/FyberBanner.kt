/*
 * Shows a Fyber banner by creating an ad spot with a view unit controller and passing request and
 * display events on to a BannerListener. Load either reports a spot that is already ready or
 * requests one by adSpotId. A successful request acquires a container from BannerContainer, binds
 * it to the controller, and reports load and then show. The acquired ViewGroup is kept so it can
 * be released on a later success or on destroy.
 */
package mobi.renreria.adapter.fyber.banner

import android.view.ViewGroup
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveUnitController
import mobi.renreria.sdk.internal.adapter.Banner
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.BannerListener

internal class FyberBanner(
    private val container: BannerContainer,
    private val adSpotId: String,
    private val listener: BannerListener
) : Banner, InneractiveAdSpot.RequestListener, InneractiveAdViewEventsListener {

    private var viewGroup: ViewGroup? = null
    /**
     * Receives display events for the spot; collapse, expand, resize and browser or external-app
     * transitions are ignored, and only click, impression and display errors reach the listener.
     */
    private val controller = InneractiveAdViewUnitController().also {
        it.setEventsListener(this)
    }
    private val banner = InneractiveAdSpotManager.get().createSpot().also {
        it.addUnitController(controller)
        it.setRequestListener(this)
    }

    override fun onAdClicked(spot: InneractiveAdSpot?) = listener.onClick()

    override fun onAdCollapsed(spot: InneractiveAdSpot?) {}

    override fun onAdEnteredErrorState(
        spot: InneractiveAdSpot?,
        error: InneractiveUnitController.AdDisplayError?
    ) = listener.onError()

    override fun onAdExpanded(spot: InneractiveAdSpot?) {}

    override fun onAdImpression(spot: InneractiveAdSpot?) = listener.onImpression()

    override fun onAdResized(spot: InneractiveAdSpot?) {}

    override fun onAdWillCloseInternalBrowser(spot: InneractiveAdSpot?) {}

    override fun onAdWillOpenExternalApp(spot: InneractiveAdSpot?) {}

    override fun onInneractiveFailedAdRequest(
        spot: InneractiveAdSpot?,
        errorCode: InneractiveErrorCode?
    ) = listener.onError()

    /**
     * Load, bind and show happen together. The container is acquired only here, after releasing
     * one acquired by an earlier request, and onShow follows the binding immediately.
     */
    override fun onInneractiveSuccessfulAdRequest(spot: InneractiveAdSpot?) {
        listener.onLoad()
        viewGroup?.apply { container.releaseBannerContainer(this) }
        viewGroup = container.acquireBannerContainer()
        viewGroup.also { controller.bindView(it) }
        listener.onShow()
    }

    override fun destroy() {
        // The request listener is cleared before the spot is destroyed. Any held container is then
        // released and the reference set to null, so a second destroy releases nothing.
        banner.setRequestListener(null)
        banner.destroy()
        viewGroup?.apply { container.releaseBannerContainer(this) }
        viewGroup = null
    }

    override fun load() {
        // When the spot is already ready, onLoad fires without a new request and no container is
        // acquired or bound here, because binding only happens in the success callback.
        if (banner.isReady) listener.onLoad() else
            banner.requestAd(InneractiveAdRequest(adSpotId))
    }
}
