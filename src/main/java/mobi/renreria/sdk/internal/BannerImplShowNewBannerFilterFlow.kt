/*
 * Narrows a banner event flow to click events. Each collect call runs upstream through a fresh
 * click-only collector, so every subscriber filters independently.
 */
package mobi.renreria.sdk.internal

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import mobi.renreria.sdk.internal.core.ad.suspendable.BannerEvent

class BannerImplShowNewBannerFilterFlow(private val upstream: Flow<BannerEvent>) : Flow<BannerEvent> {
    override suspend fun collect(collector: FlowCollector<BannerEvent>) {
        upstream.collect(BannerImplShowNewBannerClickFilterCollector(collector))
    }
}
