/*
 * Wraps one Fyber ad spot as the SDK's Interstitial and turns Fyber's request and fullscreen
 * callbacks into InterstitialListener calls. On construction it claims the spot id in the
 * placement registry, so a second live instance for the same id reports that loading is
 * unavailable. The unit controller is attached to the spot, and show goes through the controller.
 * destroy tears down the spot and gives the claim back.
 */
package mobi.renreria.adapter.fyber.interstitial

import android.app.Activity
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController
import com.fyber.inneractive.sdk.external.InneractiveUnitController
import mobi.renreria.adapter.fyber.core.tryLock
import mobi.renreria.adapter.fyber.core.tryRelease
import mobi.renreria.sdk.internal.adapter.AdErrorType
import mobi.renreria.sdk.internal.adapter.RenreriaAdError
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialListener

internal class FyberInterstitial(
    private val activity: Activity,
    private val adSpotId: String,
    private val listener: InterstitialListener,
) : Interstitial, InneractiveAdSpot.RequestListener, InneractiveFullscreenAdEventsListener {

    /**
     * Evaluated once at construction: false when another holder already owns this adSpotId.
     */
    private var isAdLoadOperationAvailable = tryLock(adSpotId, this)

    /**
     * Declared before ad on purpose, because initializers run in order and ad's apply block
     * attaches this controller.
     */
    private val controller = InneractiveFullscreenUnitController().apply {
        eventsListener = this@FyberInterstitial
    }

    private val ad = InneractiveAdSpotManager.get().createSpot().apply {
        addUnitController(controller)
        requestListener = this@FyberInterstitial
    }

    override fun destroy() {
        ad.destroy()
        isAdLoadOperationAvailable = false
        // Releases the registry entry only if this instance owns it, so destroying a losing
        // instance leaves the winner's claim intact.
        tryRelease(adSpotId, this)
    }

    override fun isAdLoadOperationAvailable(): Boolean {
        return isAdLoadOperationAvailable
    }

    override fun load() {
        // A spot that already holds a ready ad reports onLoad at once, without a new request.
        if (ad.isReady) {
            listener.onLoad()
        } else {
            ad.requestAd(InneractiveAdRequest(adSpotId))
        }
    }

    override fun onAdClicked(spot: InneractiveAdSpot?) {
        listener.onClick()
    }

    override fun onAdDismissed(spot: InneractiveAdSpot?) {
        listener.onHide()
    }

    /**
     * Display errors reach the listener as a generic error, with no detail from the Fyber error.
     */
    override fun onAdEnteredErrorState(spot: InneractiveAdSpot?, error: InneractiveUnitController.AdDisplayError?) {
        listener.onError()
    }

    override fun onAdImpression(spot: InneractiveAdSpot?) {
        // The impression is Fyber's only sign that the ad is on screen.
        listener.onShow()
        listener.onImpression()
    }

    override fun onAdWillCloseInternalBrowser(spot: InneractiveAdSpot?) {
        // no-op
    }

    override fun onAdWillOpenExternalApp(spot: InneractiveAdSpot?) {
        // no-op
    }

    override fun onInneractiveFailedAdRequest(spot: InneractiveAdSpot?, errorCode: InneractiveErrorCode?) {
        listener.onError()
    }

    override fun onInneractiveSuccessfulAdRequest(spot: InneractiveAdSpot?) {
        listener.onLoad()
    }

    override fun show() {
        if (controller.isAvailable) {
            controller.show(activity)
        } else {
            // With no ad available, the listener receives a ShowFailed error and nothing is shown.
            listener.onError(RenreriaAdError(AdErrorType.ShowFailed))
        }
    }
}
