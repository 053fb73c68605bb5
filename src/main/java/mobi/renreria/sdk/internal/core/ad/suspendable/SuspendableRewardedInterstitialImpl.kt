/*
 * Adapts a callback-driven rewarded interstitial into coroutine-friendly flows. The listener
 * passed to the factory turns each callback into an AdEvent, launched on a main-thread scope and
 * emitted to one shared flow; errors are also kept as the latest value of a state flow. load()
 * suspends on that flow until a load or error event arrives, while show() only triggers display
 * and its outcome arrives as later events. destroy() cancels the scope before destroying the
 * wrapped ad.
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
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener
import mobi.renreria.sdk.internal.core.ad.Ad
import mobi.renreria.sdk.internal.core.ad.suspendable.AdEvent.ClickEvent
import mobi.renreria.sdk.internal.core.ad.suspendable.AdEvent.ErrorEvent
import mobi.renreria.sdk.internal.core.ad.suspendable.AdEvent.HideEvent
import mobi.renreria.sdk.internal.core.ad.suspendable.AdEvent.ImpressionEvent
import mobi.renreria.sdk.internal.core.ad.suspendable.AdEvent.LoadEvent
import mobi.renreria.sdk.internal.core.ad.suspendable.AdEvent.RewardEvent
import mobi.renreria.sdk.internal.core.ad.suspendable.AdEvent.ShowEvent
import mobi.renreria.sdk.internal.core.ad.suspendable.AdEvent.VideoCompleteEvent
import mobi.renreria.sdk.internal.core.ad.suspendable.AdEvent.VideoStartEvent
import mobi.renreria.sdk.publisher.RenreriaImpressionData

/** Suspendable Wrapper for [RewardedInterstitial] */
internal class SuspendableRewardedInterstitialImpl(
    priceMicroDollars: Long?,
    network: Ad.Network,
    adUnitId: String,
    ilrd: RenreriaImpressionData,
    createRewardedInterstitial: (RewardedInterstitialListener) -> RewardedInterstitial,
) : SuspendableRewardedInterstitial {
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * No replay and no buffer, so an event emitted while nothing collects is dropped, and with
     * collectors each emit suspends until all of them take it.
     */
    private val eventFlow = MutableSharedFlow<AdEvent>()
    /**
     * Starts at null and only ever changes when onError fires, so it shows the most recent error
     * and is never cleared back to null.
     */
    private val lastErrorFlow = MutableStateFlow<RenreriaAdError?>(null)

    override val priceMicroDollars = priceMicroDollars
    override val network = network
    override val adUnitId = adUnitId
    override val ilrd = ilrd
    /**
     * The factory runs during construction, so the listener exists before the ad can call back;
     * each callback only launches an emit and returns without waiting.
     */
    private val rewardedInterstitial = createRewardedInterstitial(object : RewardedInterstitialListener {
        override fun onError(error: RenreriaAdError) {
            scope.launch {
                eventFlow.emit(ErrorEvent(error))
                // Set after emit returns, so a collector of event receives the ErrorEvent before
                // this value changes.
                lastErrorFlow.value = error
            }
        }

        override fun onLoad() {
            scope.launch {
                eventFlow.emit(LoadEvent)
            }
        }

        override fun onClick(clickType: ClickType) {
            scope.launch {
                eventFlow.emit(ClickEvent(clickType))
            }
        }

        override fun onHide() {
            scope.launch {
                eventFlow.emit(HideEvent)
            }
        }

        override fun onShow() {
            scope.launch {
                eventFlow.emit(ShowEvent)
            }
        }

        override fun onEligibleForReward() {
            scope.launch {
                eventFlow.emit(RewardEvent)
            }
        }

        override fun onRewardedVideoStarted() {
            scope.launch {
                eventFlow.emit(VideoStartEvent)
            }
        }

        override fun onRewardedVideoCompleted() {
            scope.launch {
                eventFlow.emit(VideoCompleteEvent)
            }
        }

        override fun onImpression() {
            scope.launch {
                eventFlow.emit(ImpressionEvent)
            }
        }
    })
    override val event: SharedFlow<AdEvent> = eventFlow
    override val lastErrorEvent: StateFlow<RenreriaAdError?> = lastErrorFlow

    override fun destroy() {
        // Cancelling first drops emits that are still pending and cancels a suspended load, whose
        // await then throws CancellationException instead of returning.
        scope.cancel()
        rewardedInterstitial.destroy()
    }

    override fun isAdLoadOperationAvailable(): Boolean =
        rewardedInterstitial.isAdLoadOperationAvailable()

    override suspend fun load(): Boolean {
        // Completes on the first LoadEvent or ErrorEvent; any ErrorEvent ends the wait, even one
        // not caused by this load.
        val evtJob = scope.async {
            event.first {
                it is LoadEvent || it is ErrorEvent
            }
        }
        rewardedInterstitial.load()
        // Returns true only for LoadEvent; an ErrorEvent gives false, and its error is then in
        // lastErrorEvent.
        return evtJob.await() is LoadEvent
    }

    override fun show() {
        // Returns at once; whether the ad showed, hid or rewarded arrives later through event.
        rewardedInterstitial.show()
    }

    // Nothing to do on timeout for this ad type
    override fun timeout() {
    }
}
