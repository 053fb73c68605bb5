/*
 * Sits between a flow of VAST entries and a downstream collector of rendered ads, sending each
 * entry to the wrapper or inline renderer of VastAdLoaderImpl.
 */
package mobi.renreria.sdk.internal.vast

import kotlinx.coroutines.flow.FlowCollector
import mobi.renreria.sdk.internal.common.service.ScreenData
import mobi.renreria.sdk.internal.vast.model.VastAdType
import mobi.renreria.sdk.internal.vast.model.VastEntry
import mobi.renreria.sdk.internal.vast.render.RenderedAd

/** Render each [VastEntry] into either a rendered ad or null based on its type; only non-null ads are emitted. */
internal class TryLoadRenderAdCollector(
    private val collector: FlowCollector<RenderedAd>,
    private val impl: VastAdLoaderImpl,
    private val request: VastAdLoaderImpl.RenderRequest?,
    private val duration: Double,
    private val screenData: ScreenData,
) : FlowCollector<VastEntry> {

    override suspend fun emit(value: VastEntry) {
        // The when is an expression without else, so it must cover every VastAdType subtype. A
        // wrapper gets the whole request, while an inline ad gets only the request's state, which
        // is null when there is no request.
        val renderedAd: RenderedAd? = when (val adType = value.adType) {
            is VastAdType.WrapperAdType -> impl.renderWrapper(
                adType.wrapperAd,
                request,
                duration,
                screenData,
            )
            is VastAdType.InlineAdType -> impl.renderInline(
                adType.inlineAd,
                request?.state,
                duration,
                screenData,
            )
        }

        // A failed render sends nothing downstream and throws nothing here, so collection goes on
        // to the next entry.
        if (renderedAd != null) {
            collector.emit(renderedAd)
        }
    }
}
