/*
 * Renders a parsed VAST document as a suspend call that reads the total duration and the screen
 * data from VastAdLoaderImpl and then hands both to renderVast.
 */
package mobi.renreria.sdk.internal.vast

import mobi.renreria.sdk.internal.common.service.ScreenData
import mobi.renreria.sdk.internal.vast.model.VastDocument

/** Calls [VastAdLoaderImpl.readDuration] and [VastAdLoaderImpl.renderVast] for a VAST document. */
private class VastRenderLambda(
    private val vast: VastDocument,
    private val impl: VastAdLoaderImpl,
) {
    suspend operator fun invoke(): Any? {
        val totalDurations = impl.readDuration().toDouble()
        val screenData: ScreenData = impl.screenService()
        // The request is null, so this render starts with no earlier request or state, and the
        // result type is left as Any?.
        return impl.renderVast(vast, null, totalDurations, screenData)
    }
}
