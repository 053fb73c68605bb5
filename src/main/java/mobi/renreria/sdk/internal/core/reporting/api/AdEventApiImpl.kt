/*
 * Turns the SDK's reporting events into request bodies and posts each one as JSON to its own
 * tracking endpoint, returning whether the server accepted it. Each send method opens its event
 * with `with`, builds the device part from device, privacy and createdUtc through
 * EventValueMapper.device, maps the other entities through the imported api() extension, and
 * passes the result to postEvent. postEvent runs the POST on the IO dispatcher under a 5000 ms
 * timeout and turns every failure into false, except cancellation of the caller. The object keeps
 * no state of its own besides the HTTP client, and no send depends on an earlier one.
 */
package mobi.renreria.sdk.internal.core.reporting.api

import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import mobi.renreria.sdk.internal.common.AppServiceLocator
import mobi.renreria.sdk.internal.common.requestTimeoutMillis
import mobi.renreria.sdk.internal.core.reporting.AdClickEvent
import mobi.renreria.sdk.internal.core.reporting.api.EventValueMapper.api
import mobi.renreria.sdk.internal.core.reporting.AdRequestEvent2
import mobi.renreria.sdk.internal.core.reporting.AdResponseEvent2
import mobi.renreria.sdk.internal.core.reporting.ImpressionEvent2
import mobi.renreria.sdk.internal.core.reporting.NetworkRequestEvent2
import mobi.renreria.sdk.internal.core.reporting.NetworkResponseEvent2
import mobi.renreria.sdk.internal.core.reporting.NetworkTimeoutEvent2
import mobi.renreria.sdk.internal.core.reporting.SessionEvent2
import mobi.renreria.sdk.internal.core.reporting.SessionInitEvent
import mobi.renreria.sdk.internal.core.reporting.VideoCompletionEvent2

internal object AdEventApiImpl : AdEventApi {

    /**
     * Per-request limit in milliseconds passed to requestTimeoutMillis, so one slow send gives up
     * after 5 seconds instead of waiting on the client's default.
     */
    private const val REQUEST_TIMEOUT_MS = 5000L

    /**
     * Every endpoint below is a path under this base, so changing the host here moves all ten
     * event types at once.
     */
    private const val BASE_URL = "https://tracker.vendor.example/t"
    private const val IMPRESSIONS_URL = "$BASE_URL/impressions"
    private const val SESSIONS_URL = "$BASE_URL/sessions"
    private const val STARTS_URL = "$BASE_URL/starts"
    private const val AD_REQUESTS_URL = "$BASE_URL/adrequests"
    private const val AD_RESPONSES_URL = "$BASE_URL/adresponses"
    private const val NETWORK_REQUESTS_URL = "$BASE_URL/netrequests"
    private const val NETWORK_TIMEOUTS_URL = "$BASE_URL/nettimeouts"
    private const val NETWORK_RESPONSES_URL = "$BASE_URL/netresponses"
    private const val CLICKS_URL = "$BASE_URL/clicks"
    private const val VIDEO100S_URL = "$BASE_URL/video100s"

    /**
     * Read from the service locator once, when the object is first accessed, and shared by every
     * send afterwards.
     */
    private val httpClient = AppServiceLocator.httpClient

    /**
     * Constructor arguments are positional, so their order must match the body class; for example,
     * the price and latency fields of timeouts and responses come in different orders below.
     */
    override suspend fun sendAdRequest(adRequestEvent: AdRequestEvent2): Boolean = with(adRequestEvent) {
        postEvent(httpClient, AD_REQUESTS_URL, GenericNoValueEvent(
            EventType.AdRequest, country, EventValueMapper.device(device, privacy, createdUtc),
            publisher.api(), placement.api(), sdk.api(), session.api(), user.api(), app.api()))
    }

    /**
     * latencyMillis fills the single value slot of GenericIntValueEvent, while request, network
     * request and click bodies carry no value at all.
     */
    override suspend fun sendAdResponse(adResponseEvent: AdResponseEvent2): Boolean = with(adResponseEvent) {
        postEvent(httpClient, AD_RESPONSES_URL, GenericIntValueEvent(
            EventType.AdResponse, latencyMillis, country, EventValueMapper.device(device, privacy, createdUtc),
            publisher.api(), placement.api(), sdk.api(), session.api(), user.api(), app.api()))
    }

    override suspend fun sendNetworkRequest(networkRequestEvent: NetworkRequestEvent2): Boolean = with(networkRequestEvent) {
        postEvent(httpClient, NETWORK_REQUESTS_URL, GenericNoValueEvent(
            EventType.NetworkRequest, country, EventValueMapper.device(device, privacy, createdUtc),
            publisher.api(), placement.api(), sdk.api(), session.api(), user.api(), app.api()))
    }

    /**
     * Price comes before the timeout length here, whereas the network response body below takes
     * latency first and price second.
     */
    override suspend fun sendNetworkTimeout(networkTimeoutEvent: NetworkTimeoutEvent2): Boolean = with(networkTimeoutEvent) {
        postEvent(httpClient, NETWORK_TIMEOUTS_URL, NetworkTimeoutEvent(
            EventType.NetworkTimeout, priceMicroDollars, networkTimeoutMillis, country,
            EventValueMapper.device(device, privacy, createdUtc),
            publisher.api(), placement.api(), sdk.api(), session.api(), user.api(), app.api()))
    }

    override suspend fun sendNetworkResponse(networkResponseEvent: NetworkResponseEvent2): Boolean = with(networkResponseEvent) {
        postEvent(httpClient, NETWORK_RESPONSES_URL, NetworkResponseEvent(
            EventType.NetworkResponse, latencyMillis, priceMicroDollars, country,
            EventValueMapper.device(device, privacy, createdUtc),
            publisher.api(), placement.api(), sdk.api(), session.api(), user.api(), app.api()))
    }

    override suspend fun sendImpression(impressionEvent: ImpressionEvent2): Boolean = with(impressionEvent) {
        postEvent(httpClient, IMPRESSIONS_URL, ImpressionEvent(
            EventType.Impression, priceMicroDollars, impressionLatencyMillis, country,
            EventValueMapper.device(device, privacy, createdUtc),
            publisher.api(), placement.api(), sdk.api(), session.api(), user.api(), app.api()))
    }

    override suspend fun sendVideoCompletion(videoCompletionEvent: VideoCompletionEvent2): Boolean = with(videoCompletionEvent) {
        // The completion body reuses the generic long-valued shape, with priceMicroDollars as its
        // value.
        postEvent(httpClient, VIDEO100S_URL, GenericLongValueEvent(
            EventType.VideoCompletion, priceMicroDollars, country, EventValueMapper.device(device, privacy, createdUtc),
            publisher.api(), placement.api(), sdk.api(), session.api(), user.api(), app.api()))
    }

    override suspend fun sendClick(clickEvent: AdClickEvent): Boolean = with(clickEvent) {
        postEvent(httpClient, CLICKS_URL, GenericNoValueEvent(
            EventType.Click, country, EventValueMapper.device(device, privacy, createdUtc),
            publisher.api(), placement.api(), sdk.api(), session.api(), user.api(), app.api()))
    }

    /**
     * Session-level bodies, here and for session starts, take no placement, because they describe
     * the whole session rather than one ad slot.
     */
    override suspend fun sendSession(sessionEvent: SessionEvent2): Boolean = with(sessionEvent) {
        postEvent(httpClient, SESSIONS_URL, SessionEvent(
            EventType.Session, durationSeconds, impressions, totalCpmMicroDollars, country,
            EventValueMapper.device(device, privacy, createdUtc),
            publisher.api(), sdk.api(), session.api(), user.api(), app.api()))
    }

    override suspend fun sendSessionStart(sessionStartEvent: SessionInitEvent): Boolean = with(sessionStartEvent) {
        postEvent(httpClient, STARTS_URL, SessionStartEvent(
            EventType.SessionStart, country, EventValueMapper.device(device, privacy, createdUtc),
            publisher.api(), sdk.api(), session.api(), user.api(), app.api()))
    }

    /**
     * `event` is typed Any, so the client's JSON serializer must know every body class passed
     * here; if it cannot encode one, the exception is caught below and the send returns false.
     */
    private suspend fun postEvent(
        client: HttpClient,
        endpoint: String,
        event: Any
    ): Boolean {
        // The try also covers the dispatcher switch, so any exception from building, sending or
        // reading the request ends in false, unless the caller itself was cancelled.
        return try {
            // Moves the network call off the caller's dispatcher; the Boolean computed inside is
            // what withContext returns.
            withContext(Dispatchers.IO) {
                val response: HttpResponse = client.post(endpoint) {
                    requestTimeoutMillis(REQUEST_TIMEOUT_MS)
                    contentType(ContentType.Application.Json)
                    setBody(event)
                }
                // Only 200 and 204 count as accepted; any other status the client hands back, 201
                // or 202 included, yields false, so the caller treats it like a failed send.
                response.status == HttpStatusCode.OK || response.status == HttpStatusCode.NoContent
            }
        } catch (_: Exception) {
            // catch (Exception) also traps CancellationException; ensureActive rethrows it when
            // this coroutine's job is cancelled, so a cancelled caller gets cancellation rather
            // than a false that looks like a network error.
            currentCoroutineContext().ensureActive()
            false
        }
    }
}
