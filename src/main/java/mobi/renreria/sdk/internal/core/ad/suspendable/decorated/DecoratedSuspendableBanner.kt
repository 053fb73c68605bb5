/*
 * Wraps a SuspendableBanner so that outside code can attach optional callbacks to its life cycle
 * without changing the banner itself. At construction it starts a coroutine on the main thread
 * that collects the wrapped banner's event flow and turns each BannerEvent into the matching
 * callback. load and destroy call their hook first and then delegate. timeout only calls its hook.
 * Every property reads straight through to the wrapped banner.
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
import mobi.renreria.sdk.internal.core.ad.Ad
import mobi.renreria.sdk.internal.core.ad.suspendable.BannerEvent
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableBanner
import mobi.renreria.sdk.publisher.RenreriaImpressionData

internal class DecoratedSuspendableBanner(
    onLoad: (() -> Unit)? = null,
    onShow: (() -> Unit)? = null,
    onImpression: (() -> Unit)? = null,
    onClick: (() -> Unit)? = null,
    onError: ((RenreriaAdError) -> Unit)? = null,
    private val onDestroy: (() -> Unit)? = null,
    private val onStartLoad: (() -> Unit)? = null,
    private val onTimeout: (() -> Unit)? = null,
    private val banner: SuspendableBanner,
) : SuspendableBanner {

    /**
     * This scope belongs to the wrapper alone and is cancelled in destroy. Because it uses the
     * main dispatcher, every forwarded callback runs on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    init {
        // Forward the wrapped banner's events to the optional callbacks
        scope.launch {
            banner.event.collect {
                when (it) {
                    BannerEvent.Click -> onClick?.invoke()
                    is BannerEvent.Error -> onError?.invoke(it.error)
                    BannerEvent.Impression -> onImpression?.invoke()
                    BannerEvent.Load -> onLoad?.invoke()
                    BannerEvent.Show -> onShow?.invoke()
                }
            }
        }
    }

    /**
     * The order matters here. onDestroy fires first. Cancelling the scope then stops the event
     * collector, so nothing the wrapped banner emits during or after its own destroy reaches the
     * callbacks.
     */
    override fun destroy() {
        onDestroy?.invoke()
        scope.cancel()
        banner.destroy()
    }

    override suspend fun load(): Boolean {
        onStartLoad?.invoke()
        return banner.load()
    }

    /**
     * The timeout is only reported through onTimeout. It is not passed on to the wrapped banner.
     */
    override fun timeout() {
        onTimeout?.invoke()
    }

    override val adUnitId: String
        get() = banner.adUnitId

    /**
     * This is the wrapped banner's own flow, not a copy. Other collectors therefore see the same
     * events that the init block forwards to callbacks.
     */
    override val event: SharedFlow<BannerEvent>
        get() = banner.event

    override val ilrd: RenreriaImpressionData
        get() = banner.ilrd

    override val lastErrorEvent: StateFlow<RenreriaAdError?>
        get() = banner.lastErrorEvent

    override val network: Ad.Network
        get() = banner.network

    override val priceMicroDollars: Long?
        get() = banner.priceMicroDollars

}
