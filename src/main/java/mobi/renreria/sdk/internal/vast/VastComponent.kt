/*
 * Downloads VAST media over the Ktor client into a renreria_vast folder under the app cache and
 * reuses files already there. download wraps loadMedia into a success or failure result.
 */
package mobi.renreria.sdk.internal.vast

import android.content.Context
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.takeFrom
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Downloads VAST media files into the app's cache. */
interface VastComponent {
    fun initialize()

    /** The cached file for [url], downloaded first if needed; throws when the download fails. */
    suspend fun loadMedia(url: String): File

    suspend fun download(url: String): DownloadResult =
        try {
            DownloadResult.Success(loadMedia(url))
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the calling coroutine still stops, instead of being
            // turned into a Failure.
            throw e
        } catch (e: Exception) {
            DownloadResult.Failure(e)
        }
}

sealed class DownloadResult {
    data class Success(val file: File) : DownloadResult()
    data class Failure(val error: Exception) : DownloadResult()
}

object VastMediaRepositoryFactory {
    fun create(context: Context, httpClient: HttpClient): VastComponent =
        VastMediaRepository(File(context.cacheDir, "renreria_vast"), httpClient)
}

private class VastMediaRepository(
    private val dir: File,
    private val httpClient: HttpClient,
) : VastComponent {

    override fun initialize() {
        dir.mkdirs()
    }

    override suspend fun loadMedia(url: String): File {
        // The name joins the URL's hash in hex with up to 40 trailing characters of its last path
        // segment, minus the query, so one URL always maps to the same file. A zero-length file is
        // downloaded again.
        val file = File(dir, Integer.toHexString(url.hashCode()) + "_" + url.substringAfterLast('/').substringBefore('?').takeLast(40))
        if (file.exists() && file.length() > 0) return file
        val bytes = httpClient.get { url { takeFrom(url) } }.body<ByteArray>()
        withContext(Dispatchers.IO) {
            dir.mkdirs()
            // The bytes go to a .part file that is then renamed to the final name, rather than
            // being written under that name directly.
            val part = File(dir, file.name + ".part")
            part.writeBytes(bytes)
            part.renameTo(file)
        }
        return file
    }
}
