/*
 * Wraps a SuspendableFullscreenAd so that caller-supplied callbacks run alongside it, while every
 * property and isAdLoadOperationAvailable, load, show and destroy are forwarded to the wrapped ad.
 * Most callbacks are driven by a coroutine on the main dispatcher that collects the wrapped ad's
 * event flow and maps each AdEvent to its callback. The start-load, destroy and timeout callbacks
 * are instead invoked directly from the matching methods. The collector runs until destroy cancels
 * its scope.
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
import mobi.renreria.sdk.internal.core.ad.suspendable.AdEvent
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableFullscreenAd
import mobi.renreria.sdk.publisher.RenreriaImpressionData

internal class DecoratedSuspendableRewardedInterstitial(
    onLoad: (() -> Unit)? = null,
    onShow: (() -> Unit)? = null,
    onImpression: (() -> Unit)? = null,
    onReward: (() -> Unit)? = null,
    onHide: (() -> Unit)? = null,
    onClick: ((ClickType) -> Unit)? = null,
    onError: ((RenreriaAdError) -> Unit)? = null,
    private val onDestroy: (() -> Unit)? = null,
    private val onStartLoad: (() -> Unit)? = null,
    private val onTimeout: (() -> Unit)? = null,
    private val rewardedInterstitial: SuspendableFullscreenAd,
) : SuspendableFullscreenAd {

    /**
     * Launched while the object is being constructed, so the callbacks are wired up without any
     * extra call. The event getter reads the wrapped ad's flow. Events of any other type fall to
     * the else branch and are ignored.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main).apply {
        launch {
            event.collect { event ->
                when (event) {
                    AdEvent.LoadEvent -> onLoad?.invoke()
                    is AdEvent.ErrorEvent -> onError?.invoke(event.error)
                    is AdEvent.ClickEvent -> onClick?.invoke(event.clickType)
                    AdEvent.RewardEvent -> onReward?.invoke()
                    AdEvent.ImpressionEvent -> onImpression?.invoke()
                    AdEvent.ShowEvent -> onShow?.invoke()
                    AdEvent.HideEvent -> onHide?.invoke()
                    else -> Unit
                }
            }
        }
    }

    override val adUnitId: String
        get() = rewardedInterstitial.adUnitId

    override val event: SharedFlow<AdEvent>
        get() = rewardedInterstitial.event

    override val ilrd: RenreriaImpressionData
        get() = rewardedInterstitial.ilrd

    override val lastErrorEvent: StateFlow<RenreriaAdError?>
        get() = rewardedInterstitial.lastErrorEvent

    override val network: Ad.Network
        get() = rewardedInterstitial.network

    override val priceMicroDollars: Long?
        get() = rewardedInterstitial.priceMicroDollars

    override fun isAdLoadOperationAvailable(): Boolean =
        rewardedInterstitial.isAdLoadOperationAvailable()

    override fun destroy() {
        onDestroy?.invoke()
        // onDestroy runs first, and collection is cancelled before the wrapped ad is destroyed.
        scope.cancel()
        rewardedInterstitial.destroy()
    }

    override suspend fun load(): Boolean {
        // onStartLoad fires before the suspending load begins.
        onStartLoad?.invoke()
        return rewardedInterstitial.load()
    }

    override fun show() {
        // show invokes no callback itself; onShow runs only when the wrapped ad emits ShowEvent.
        rewardedInterstitial.show()
    }

    override fun timeout() {
        // Only the callback runs; the wrapped ad's timeout is not called.
        onTimeout?.invoke()
    }
}
