/*
 * Wraps a flow of linear creatives as a cold flow of creative and file pairs. Each collect
 * re-collects the source through a TryPrepareRenderLinearCollector, which may drop creatives whose
 * download fails.
 */
package mobi.renreria.sdk.internal.vast

import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import mobi.renreria.sdk.internal.vast.model.LinearCreative
import mobi.renreria.sdk.internal.vast.model.VastAdEntry

private class TryPrepareRenderLinearFlow(
    private val source: Flow<LinearCreative>,
    private val impl: VastAdLoaderImpl,
    private val entries: List<VastAdEntry>,
) : Flow<Pair<LinearCreative, File>> {

    override suspend fun collect(collector: FlowCollector<Pair<LinearCreative, File>>) {
        source.collect(TryPrepareRenderLinearCollector(collector, impl, entries))
    }
}
