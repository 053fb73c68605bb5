/*
 * Wraps one Vungle interstitial placement. It reserves the placement in the shared registry when
 * it is built, loads and plays through the Vungle SDK with itself as the load and play callback,
 * and turns SDK callbacks into InterstitialListener events. Destroying it clears the listener, so
 * later callbacks reach no one, and frees the placement.
 */
package mobi.renreria.adapter.vungle.interstitial

import com.vungle.warren.AdConfig
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException
import mobi.renreria.adapter.vungle.core.tryLock
import mobi.renreria.adapter.vungle.core.tryRelease
import mobi.renreria.sdk.internal.adapter.AdErrorType
import mobi.renreria.sdk.internal.adapter.RenreriaAdError
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialListener

class VungleInterstitial(
    private val placementId: String,
    private val adm: String? = null,
    listener: InterstitialListener,
) : Interstitial,
    LoadAdCallback,
    PlayAdCallback {

    private var _listener: InterstitialListener? = listener

    /**
     * Evaluated once at construction: this is false when another live instance already holds the
     * placement, so callers can skip a duplicate load.
     */
    private var isAdLoadOperationAvailable: Boolean = tryLock(placementId, this)
    override fun isAdLoadOperationAvailable() = isAdLoadOperationAvailable

    private val vungleConfig = AdConfig()

    override fun load() {
        Vungle.loadAd(placementId, adm, vungleConfig, this)
    }

    override fun show() {
        if (Vungle.canPlayAd(placementId, adm)) {
            Vungle.playAd(placementId, adm, vungleConfig, this)
        } else {
            // Show fails without calling playAd when the SDK has no playable ad for this placement
            // and markup.
            _listener?.onError(RenreriaAdError(AdErrorType.ShowFailed))
        }
    }

    override fun destroy() {
        _listener = null
        this.isAdLoadOperationAvailable = false
        // Release does nothing unless this instance is the registered owner, so destroying a
        // duplicate does not free the owner's lock.
        tryRelease(placementId, this)
    }

    override fun onAdLoad(id: String?) {
        _listener?.onLoad()
    }

    override fun onError(id: String?, exception: VungleException?) {
        _listener?.onError()
    }

    override fun onAdStart(id: String?) {
        _listener?.onShow()
    }

    override fun onAdViewed(id: String?) {
        _listener?.onImpression()
    }

    override fun onAdEnd(id: String?) {}

    /**
     * Sends complete or skip first, then hide, every time this overload runs.
     */
    override fun onAdEnd(id: String?, completed: Boolean, isCTAClicked: Boolean) {
        if (completed) {
            _listener?.onComplete()
        } else {
            _listener?.onSkip()
        }
        _listener?.onHide()
    }

    override fun creativeId(creativeId: String?) {}

    override fun onAdClick(id: String?) {
        _listener?.onClick()
    }

    override fun onAdLeftApplication(id: String?) {}

    override fun onAdRewarded(id: String?) {}
}
