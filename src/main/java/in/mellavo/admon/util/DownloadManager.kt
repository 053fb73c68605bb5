package `in`.mellavo.admon.util

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.get
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

object DownloadManager {

    // Single shared client instance
    private val client: HttpClient by lazy {
        // Created on the first download and then reused for every request.
        HttpClient(OkHttp)
    }

    /**
     * Executes a suspend function within a coroutine scope.
     * Launches a new coroutine to handle the network request without blocking the calling thread.
     * Once the operation completes, the callback is notified.
     *
     * The onSuccess callback is invoked with the parsed JSON if successful.
     * The onFailure callback is invoked with an error message if the request fails.
     * Exceptions are caught and logged internally.
     */
    fun downloadJson(
        scope: CoroutineScope,
        url: String,
        callback: DownloadManagerCallback
    ) {
        Logger.d("mediation log: adsSdk: audioads:  DownloadManager: starting download")
        // Runs in the caller's scope and on its dispatcher. If that scope is already cancelled,
        // neither callback fires.
        scope.launch {
            try {
                Logger.d("mediation log: adsSdk: audioads:  DownloadManager: inside scope")
                val response = client.get {
                    url(url)
                }
                val responseBody = response.bodyAsText()
                // A blank body is reported through onFailure.
                if (responseBody.isNotBlank()) {
                    Logger.d("mediation log: adsSdk: audioads:  DownloadManager: responseBody = $responseBody")
                    // Malformed JSON throws here and is reported through onFailure.
                    val downloadedJson : JsonElement = Json.parseToJsonElement(responseBody)
                    Logger.d("mediation log: adsSdk: audioads:  DownloadManager: DownloadedJson = $downloadedJson")
                    callback.onSuccess(downloadedJson)
                } else {
                    Logger.d("mediation log: adsSdk: audioads:  DownloadManager: response body is blank responseBody = $responseBody")
                    callback.onFailure("Response body is blank")
                }
            } catch (e: Exception) {
                Logger.d("mediation log: adsSdk: audioads:  DownloadManager: Error downloaded = ${e.message}")
                // The message may be null.
                callback.onFailure(e.message)
            }
        }
    }


}
