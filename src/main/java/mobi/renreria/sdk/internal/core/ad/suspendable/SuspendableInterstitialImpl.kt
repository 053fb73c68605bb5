/*
 * Adapts a callback-driven Interstitial into coroutine form: the factory receives a listener whose
 * callbacks each launch a coroutine on the main-thread scope that emits a matching event to a
 * shared flow, and errors are also kept as the latest error in a state flow. load() subscribes for
 * the first load or error outcome before starting the load, then suspends until that outcome
 * arrives, while show() and destroy() pass through to the wrapped ad.
 */
package mobi.renreria.sdk.internal.core.ad.suspendable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import mobi.renreria.sdk.internal.adapter.RenreriaAdError
import mobi.renreria.sdk.internal.adapter.ClickType
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialListener
import mobi.renreria.sdk.internal.core.ad.Ad
import mobi.renreria.sdk.publisher.RenreriaImpressionData

internal class SuspendableInterstitialImpl(
    override val priceMicroDollars: Long?,
    override val network: Ad.Network,
    override val adUnitId: String,
    override val ilrd: RenreriaImpressionData,
    createInterstitial: (InterstitialListener) -> Interstitial,
) : SuspendableInterstitial {

    /**
     * Shared by every listener callback and by load(); cancelling it in destroy() stops pending
     * emissions and any load still suspended.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    private val interstitial: Interstitial = createInterstitial(
        object : InterstitialListener {
            override fun onClick(clickType: ClickType) {
                scope.launch { events.emit(SuspendableAdEvent.ClickEvent(clickType)) }
            }

            override fun onComplete() {
                scope.launch { events.emit(SuspendableAdEvent.CompleteEvent) }
            }

            override fun onError(error: RenreriaAdError) {
                // The error is emitted to subscribers before it is recorded, so lastErrorEvent
                // changes only after emit returns.
                scope.launch {
                    events.emit(SuspendableAdEvent.ErrorEvent(error))
                    lastError.value = error
                }
            }

            override fun onHide() {
                scope.launch { events.emit(SuspendableAdEvent.HideEvent) }
            }

            override fun onImpression() {
                scope.launch { events.emit(SuspendableAdEvent.ImpressionEvent) }
            }

            override fun onLoad() {
                scope.launch { events.emit(SuspendableAdEvent.LoadEvent) }
            }

            override fun onShow() {
                scope.launch { events.emit(SuspendableAdEvent.ShowEvent) }
            }

            override fun onSkip() {
                scope.launch { events.emit(SuspendableAdEvent.SkipEvent) }
            }
        },
    )
    /**
     * No replay and no buffer: emit suspends until current subscribers take the event, and an
     * event emitted with no subscriber is lost.
     */
    private val events = MutableSharedFlow<SuspendableAdEvent>()
    override val event: SharedFlow<SuspendableAdEvent> = events

    override fun isAdLoadOperationAvailable(): Boolean =
        interstitial.isAdLoadOperationAvailable()

    private val lastError = MutableStateFlow<RenreriaAdError?>(null)
    override val lastErrorEvent: StateFlow<RenreriaAdError?> = lastError

    override fun destroy() {
        scope.cancel()
        interstitial.destroy()
    }

    // Waits for the first load or error event; true only when the ad loaded.
    override suspend fun load(): Boolean {
        // The collector starts before interstitial.load() so it is already subscribed when the
        // outcome is emitted; a LoadEvent maps to true, an ErrorEvent to false.
        val evtJob = scope.async {
            this@SuspendableInterstitialImpl.event.first {
                it is SuspendableAdEvent.LoadEvent ||
                    it is SuspendableAdEvent.ErrorEvent
            }.let { it is SuspendableAdEvent.LoadEvent }
        }
        interstitial.load()
        return evtJob.await()
    }

    override fun show() {
        interstitial.show()
    }

    /**
     * Timeouts need no handling here, so this does nothing.
     */
    override fun timeout() = Unit
}
