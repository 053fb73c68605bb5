/*
 * Downloads the media file for each linear creative through impl.vastComponent and passes the
 * creative and file on as a pair.
 */
package mobi.renreria.sdk.internal.vast

import java.io.File
import kotlinx.coroutines.flow.FlowCollector
import mobi.renreria.sdk.internal.vast.model.LinearCreative
import mobi.renreria.sdk.internal.vast.model.VastAdEntry
import mobi.renreria.sdk.internal.vast.model.VastError

/** Downloads the linear media file; emits the creative with its file, or reports LinearFileNotFound. */
internal class TryPrepareRenderLinearCollector(
    private val collector: FlowCollector<Pair<LinearCreative, File>>,
    private val impl: VastAdLoaderImpl,
    private val entries: List<VastAdEntry>,
) : FlowCollector<LinearCreative> {

    override suspend fun emit(creative: LinearCreative) {
        // Any result other than Success counts as a missing file. The error is reported against
        // all the given entries and nothing is emitted, so downstream this creative just never
        // shows up.
        when (val downloadResult = impl.vastComponent.download(creative.mediaUrl)) {
            is DownloadResult.Success -> {
                collector.emit(creative to downloadResult.file)
            }
            else -> {
                impl.reportError(entries, VastError.LinearFileNotFound)
            }
        }
    }
}
