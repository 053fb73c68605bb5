/*
 * Wraps a flow of VAST entries as a cold flow of rendered ads. Nothing runs until collect is
 * called, and each collect re-collects the source through a new TryLoadRenderAdCollector.
 */
package mobi.renreria.sdk.internal.vast

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import mobi.renreria.sdk.internal.common.service.ScreenData
import mobi.renreria.sdk.internal.vast.model.VastEntry
import mobi.renreria.sdk.internal.vast.render.RenderedAd

private class TryLoadRenderAdFlow(
    private val source: Flow<VastEntry>,
    private val impl: VastAdLoaderImpl,
    private val request: VastAdLoaderImpl.RenderRequest?,
    private val duration: Double,
    private val screenData: ScreenData,
) : Flow<RenderedAd> {

    override suspend fun collect(collector: FlowCollector<RenderedAd>) {
        source.collect(TryLoadRenderAdCollector(collector, impl, request, duration, screenData))
    }
}
