/*
 * Turns a Banner's listener callbacks into coroutine events. Each callback launches on a
 * Main-dispatcher scope and emits to a shared flow, and errors are also kept as the latest error.
 * load() subscribes for the first Load or Error, starts the banner's load, and suspends until that
 * outcome arrives. destroy() cancels the scope before destroying the banner.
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
import mobi.renreria.sdk.internal.adapter.Banner
import mobi.renreria.sdk.internal.adapter.BannerListener
import mobi.renreria.sdk.internal.core.ad.Ad
import mobi.renreria.sdk.publisher.RenreriaImpressionData

internal class SuspendableBannerImpl(
    override val priceMicroDollars: Long?,
    override val network: Ad.Network,
    override val adUnitId: String,
    override val ilrd: RenreriaImpressionData,
    createBanner: (BannerListener) -> Banner,
) : SuspendableBanner {
    private val scope = CoroutineScope(Dispatchers.Main)
    private val banner = createBanner(object : BannerListener {
        override fun onClick() {
            scope.launch { mutableEvent.emit(BannerEvent.Click) }
        }

        override fun onError(error: RenreriaAdError) {
            scope.launch {
                mutableEvent.emit(BannerEvent.Error(error))
                // The error is emitted as an event first and only then becomes the latest error
                // value.
                mutableLastError.value = error
            }
        }

        override fun onImpression() {
            scope.launch { mutableEvent.emit(BannerEvent.Impression) }
        }

        override fun onLoad() {
            scope.launch { mutableEvent.emit(BannerEvent.Load) }
        }

        override fun onShow() {
            scope.launch { mutableEvent.emit(BannerEvent.Show) }
        }

    })
    /**
     * With no replay or buffer, an event emitted while nobody collects is dropped.
     */
    private val mutableEvent = MutableSharedFlow<BannerEvent>()
    override val event: SharedFlow<BannerEvent> get() = mutableEvent
    private val mutableLastError = MutableStateFlow<RenreriaAdError?>(null)
    override val lastErrorEvent: StateFlow<RenreriaAdError?> = mutableLastError

    override suspend fun load(): Boolean {
        // The wait starts before banner.load() so the outcome can be caught, and an Error arriving
        // first makes load() return false.
        val evtJob = scope.async {
            event.first {
                it is BannerEvent.Load || it is BannerEvent.Error
            }
        }
        banner.load()
        return evtJob.await() is BannerEvent.Load
    }

    override fun timeout() {

    }

    override fun destroy() {
        // Cancelling the scope drops pending emissions, and a load() still awaiting throws
        // CancellationException.
        scope.cancel()
        banner.destroy()
    }

}
