/*
 * Wraps a SuspendableInterstitial so that outside code can attach optional callbacks to its life
 * cycle, in the same way as the banner wrapper. A main-thread coroutine, started at construction,
 * collects the wrapped ad's event flow and sends each SuspendableAdEvent to its callback.
 * ClickEvent passes its click type on and ErrorEvent passes its error on. load and destroy run a
 * hook before delegating, and timeout only runs its hook. show, the load-availability check and
 * every property delegate without any callback.
 */
package mobi.renreria.sdk.internal.core.ad.suspendable.decorated

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import mobi.renreria.sdk.internal.adapter.RenreriaAdError
import mobi.renreria.sdk.internal.adapter.ClickType
import mobi.renreria.sdk.internal.core.ad.Ad
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableInterstitial
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableAdEvent
import mobi.renreria.sdk.publisher.RenreriaImpressionData

internal class DecoratedSuspendableInterstitial(
    onLoad: (() -> Unit)? = null,
    onShow: (() -> Unit)? = null,
    onImpression: (() -> Unit)? = null,
    onSkip: (() -> Unit)? = null,
    onComplete: (() -> Unit)? = null,
    onHide: (() -> Unit)? = null,
    onClick: ((ClickType) -> Unit)? = null,
    onError: ((RenreriaAdError) -> Unit)? = null,
    private val onDestroy: (() -> Unit)? = null,
    private val onStartLoad: (() -> Unit)? = null,
    private val onTimeout: (() -> Unit)? = null,
    private val interstitial: SuspendableInterstitial,
) : SuspendableInterstitial {

    /**
     * This scope is owned here and cancelled in destroy. Callbacks therefore run on the main
     * thread and stop once the wrapper is destroyed.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    init {
        // Forward the wrapped interstitial's events to the optional callbacks
        scope.launch {
            // Only ClickEvent and ErrorEvent are matched by type, because they carry data. The
            // other events are singletons matched by equality.
            interstitial.event.collect {
                when (it) {
                    SuspendableAdEvent.CompleteEvent -> onComplete?.invoke()
                    is SuspendableAdEvent.ClickEvent -> onClick?.invoke(it.clickType)
                    SuspendableAdEvent.HideEvent -> onHide?.invoke()
                    SuspendableAdEvent.ImpressionEvent -> onImpression?.invoke()
                    SuspendableAdEvent.LoadEvent -> onLoad?.invoke()
                    SuspendableAdEvent.ShowEvent -> onShow?.invoke()
                    SuspendableAdEvent.SkipEvent -> onSkip?.invoke()
                    is SuspendableAdEvent.ErrorEvent -> onError?.invoke(it.error)
                }
            }
        }
    }

    /**
     * onDestroy runs before the collector is cancelled. Events the wrapped interstitial emits
     * while it is being destroyed are therefore dropped rather than forwarded.
     */
    override fun destroy() {
        onDestroy?.invoke()
        scope.cancel()
        interstitial.destroy()
    }

    override suspend fun load(): Boolean {
        onStartLoad?.invoke()
        return interstitial.load()
    }

    /**
     * The wrapped interstitial is never told about the timeout. Only the onTimeout hook learns of
     * it.
     */
    override fun timeout() {
        onTimeout?.invoke()
    }

    override val adUnitId: String
        get() = interstitial.adUnitId
    /**
     * Exposing the inner flow directly means collectors here get the same emissions that feed the
     * callbacks.
     */
    override val event: SharedFlow<SuspendableAdEvent>
        get() = interstitial.event
    override val ilrd: RenreriaImpressionData
        get() = interstitial.ilrd
    override val lastErrorEvent: StateFlow<RenreriaAdError?>
        get() = interstitial.lastErrorEvent
    override val network: Ad.Network
        get() = interstitial.network
    override val priceMicroDollars: Long?
        get() = interstitial.priceMicroDollars

    override fun isAdLoadOperationAvailable(): Boolean {
        return interstitial.isAdLoadOperationAvailable()
    }

    /**
     * show adds no hook of its own. Its effects reach callers only as ShowEvent, ImpressionEvent
     * and the other events collected above.
     */
    override fun show() = interstitial.show()

}
