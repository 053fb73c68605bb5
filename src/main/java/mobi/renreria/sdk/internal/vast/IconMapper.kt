/*
 * Adapts VastAdLoaderImpl.createIcon into a function from media files to an optional rendered icon
 * creative.
 */
package mobi.renreria.sdk.internal.vast

import mobi.renreria.sdk.internal.vast.model.VastMediaFile
import mobi.renreria.sdk.internal.vast.render.RenderedCreative

private class IconMapper(
    private val impl: VastAdLoaderImpl,
) : (List<VastMediaFile>) -> RenderedCreative? {

    override fun invoke(files: List<VastMediaFile>): RenderedCreative? =
        impl.createIcon(files)
}
