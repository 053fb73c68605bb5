package mobi.renreria.sdk.internal.core.api.bid

import android.net.Uri

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.takeFrom

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import mobi.renreria.sdk.internal.common.AppServiceLocator
import mobi.renreria.sdk.internal.common.Result
import mobi.renreria.sdk.internal.common.requestTimeoutMillis
import mobi.renreria.sdk.internal.common.service.ConnectionStatusService
import mobi.renreria.sdk.internal.core.ortb.model.BidRequest
import mobi.renreria.sdk.internal.core.ortb.model.BidResponse

private class BidApiImpl(
    apiKey: String,
    accessKey: String,
    private val requestTimeoutMillis: Long,
    private val httpClient: HttpClient,
    private val connectionStatusService: ConnectionStatusService,
) : BidApi {

    /**
     * Built once. The Uri builder percent-encodes both keys as query parameters.
     */
    private val apiUrl: String = Uri.parse("https://auction-server.example/api/auctions")
        .buildUpon()
        .appendQueryParameter("apikey", apiKey)
        .appendQueryParameter("acskey", accessKey)
        .build()
        .toString()

    override suspend fun bid(bidRequest: BidRequest): Result<BidResponse, String> {
        // Waits for connectivity before sending anything. If the wait throws, no request is sent
        // and the exception text is returned as a Failure; a cancellation is rethrown.
        try {
            connectionStatusService.awaitConnection()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return Result.Failure(e.toString())
        }
        return try {
            // Any exception thrown by the request or by decoding the body, but a cancellation, is
            // returned as a Failure with its toString() text instead of being thrown.
            withContext(Dispatchers.IO) {
                val response = httpClient.post {
                    url.takeFrom(apiUrl)
                    requestTimeoutMillis(this@BidApiImpl.requestTimeoutMillis)
                    contentType(ContentType.Application.Json)
                    setBody(bidRequest)
                }.body<BidResponse>()
                Result.Success(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Failure(e.toString())
        }
    }
}

/** The auction API of the given keys. */
internal fun BidRequestFactory(
    apiKey: String,
    accessKey: String,
    requestTimeoutMillis: Long,
    httpClient: HttpClient = AppServiceLocator.httpClient,
    connectionStatusService: ConnectionStatusService = AppServiceLocator.connectionStatusService,
): BidApi = BidApiImpl(apiKey, accessKey, requestTimeoutMillis, httpClient, connectionStatusService)
