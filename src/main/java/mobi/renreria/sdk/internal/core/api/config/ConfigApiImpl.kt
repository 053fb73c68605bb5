package mobi.renreria.sdk.internal.core.api.config

import android.net.Uri
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import mobi.renreria.sdk.internal.common.AppServiceLocator
import mobi.renreria.sdk.internal.common.Result
import mobi.renreria.sdk.internal.common.service.ConnectionStatusService

internal class ConfigApiImpl(
    apiKey: String,
    accessKey: String,
    internal val httpClient: HttpClient = AppServiceLocator.httpClient,
    private val connectionStatusService: ConnectionStatusService = AppServiceLocator.connectionStatusService
) : ConfigApi {

    internal val apiUrl = Uri.parse("https://ad.adserver.example/api/waterfall").buildUpon()
        .appendQueryParameter("apikey", apiKey)
        .appendQueryParameter("acskey", accessKey)
        .build().toString()

    override suspend fun invoke(configRequest: ConfigRequest): Result<ConfigResponse, String> {
        try {
            // If waiting for connectivity throws while the caller is active, a Failure is returned
            // and no request is sent.
            connectionStatusService.awaitConnection()
        } catch (e: Exception) {
            currentCoroutineContext().ensureActive()
            return Result.Failure("error url: $apiUrl description: $e")
        }
        return try {
            withContext(Dispatchers.IO) {
                Result.Success(
                    httpClient.post {
                        url(apiUrl)
                        contentType(ContentType.Application.Json)
                        setBody(configRequest)
                    }.body<ConfigResponse>()
                )
            }
        } catch (e: Exception) {
            // Any exception from the request or from reading the ConfigResponse becomes a Failure
            // carrying the URL and exception text, so invoke only throws to the caller when the
            // caller's coroutine has been cancelled.
            currentCoroutineContext().ensureActive()
            Result.Failure("error url: $apiUrl description: $e")
        }
    }
}

/**
 * Named like the interface so callers construct through it without referring to ConfigApiImpl.
 */
internal fun ConfigApi(
    apiKey: String, accessKey: String, httpClient: HttpClient = AppServiceLocator.httpClient,
    connectionStatusService: ConnectionStatusService = AppServiceLocator.connectionStatusService
): ConfigApi = ConfigApiImpl(apiKey, accessKey, httpClient, connectionStatusService)
