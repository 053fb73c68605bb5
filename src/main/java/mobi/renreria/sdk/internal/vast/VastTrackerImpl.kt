/*
 * Sends VAST tracking pings in the background without blocking the caller. Each track call
 * launches one coroutine that waits for connectivity, fills each URL's macros through
 * VastUrlBuilder, and sends a GET request for each URL in list order. One cache-busting value is
 * shared by the whole batch. A failure on one URL does not stop the rest, and no result reaches
 * the caller.
 */
package mobi.renreria.sdk.internal.vast

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import mobi.renreria.sdk.internal.common.AppServiceLocator
import mobi.renreria.sdk.internal.common.service.ConnectionStatusService
import mobi.renreria.sdk.internal.vast.model.VastError

internal class VastTrackerImpl(
    private val httpClient: HttpClient = AppServiceLocator.httpClient,
    private val connectionStatusService: ConnectionStatusService = AppServiceLocator.connectionStatusService,
) : VastTracker {

    /**
     * This scope lives as long as the tracker, so pings keep running after the caller is gone.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    override fun track(
        urls: List<String>,
        error: VastError?,
        contentPlayHead: Int?,
        assetUri: String?,
    ) {
        // This value is computed once on the caller's thread before the launch, so every URL in
        // this batch gets the same value.
        val cacheBusting = VastUrlBuilder.cacheBusting()
        scope.launch(Dispatchers.IO) {
            // Suspends until a connection exists, so pings issued while offline are sent later.
            connectionStatusService.awaitConnection()
            for (url in urls) {
                try {
                    // A null error passes a null code to the builder.
                    val requestUrl = VastUrlBuilder.build(
                        url = url,
                        error = error?.code,
                        contentPlayHead = contentPlayHead,
                        assetUri = assetUri,
                        cacheBusting = cacheBusting
                    )
                    // The built string is parsed into the request URL. The response is not
                    // inspected.
                    httpClient.get { this.url.takeFrom(requestUrl) }
                } catch (_: Exception) {
                    // ошибку игнорируем, переходим к следующему URL
                }
            }
        }
    }
}
