package mobi.renreria.sdk.internal

import kotlinx.coroutines.flow.FlowCollector
import mobi.renreria.sdk.internal.core.ad.suspendable.BannerEvent

// Passes only click events on to the downstream collector.
class BannerImplShowNewBannerClickFilterCollector(private val downstream: FlowCollector<BannerEvent>) :
    FlowCollector<BannerEvent> {
    override suspend fun emit(value: BannerEvent) {
        // This is an equality check, not a type check: only values equal to BannerEvent.Click
        // pass.
        if (value == BannerEvent.Click) {
            downstream.emit(value)
        }
    }
}
