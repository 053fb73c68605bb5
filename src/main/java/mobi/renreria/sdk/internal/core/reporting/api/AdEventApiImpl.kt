package mobi.renreria.sdk.internal.core.reporting.api

import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mobi.renreria.sdk.internal.common.AppServiceLocator
import mobi.renreria.sdk.internal.common.requestTimeoutMillis
import mobi.renreria.sdk.internal.core.reporting.AdClickEvent
import mobi.renreria.sdk.internal.core.reporting.AdRequestEvent2
import mobi.renreria.sdk.internal.core.reporting.AdResponseEvent2
import mobi.renreria.sdk.internal.core.reporting.ImpressionEvent2
import mobi.renreria.sdk.internal.core.reporting.NetworkRequestEvent2
import mobi.renreria.sdk.internal.core.reporting.NetworkResponseEvent2
import mobi.renreria.sdk.internal.core.reporting.NetworkTimeoutEvent2
import mobi.renreria.sdk.internal.core.reporting.SessionEvent2
import mobi.renreria.sdk.internal.core.reporting.SessionInitEvent
import mobi.renreria.sdk.internal.core.reporting.VideoCompletionEvent2

/**
 * Singleton that maps each internal reporting event to its wire payload and posts it to a per-type
 * endpoint. Every send returns true only when the tracker confirmed receipt. The caller gets
 * false, not an exception, when delivery fails.
 */
object AdEventApiImpl : AdEventApi {

    /**
     * Milliseconds, so each post gets at most five seconds.
     */
    private const val REQUEST_TIMEOUT_MS = 5000L

    /**
     * Every endpoint below is built from this base. Changing it moves all event types at once.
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
     * Read once, when the object is first accessed. Every send shares this client and its
     * configuration.
     */
    private val httpClient = AppServiceLocator.httpClient

    /**
     * Ad requests send no value of their own. The type field and the endpoint tell them apart from
     * network requests and clicks, which use the same payload class.
     */
    override suspend fun sendAdRequest(adRequestEvent: AdRequestEvent2): Boolean = postEvent(
        httpClient,
        AD_REQUESTS_URL,
        GenericNoValueEvent(
            type = EventType.AdRequest,
            tid = adRequestEvent.tid,
            generic = EventValueMapper.toGeneric(
                adRequestEvent.appInfo,
                adRequestEvent.eventInfo,
                adRequestEvent.sdkInfo,
            ),
            city = EventValueMapper.toCity(adRequestEvent.city),
            connectionType = EventValueMapper.toConnectionType(adRequestEvent.connectionType),
            deviceInfo = EventValueMapper.toDeviceInfo(adRequestEvent.deviceInfo),
            googleAdId = EventValueMapper.toGoogleAdId(adRequestEvent.googleAdId),
            diskSpace = EventValueMapper.toDiskSpace(adRequestEvent.diskSpace),
            constants = EventValueMapper.toConstants(adRequestEvent.constants)
        )
    )

    /**
     * Ad responses use the int-valued payload. The event's value is sent alongside the shared
     * context fields.
     */
    override suspend fun sendAdResponse(adResponseEvent: AdResponseEvent2): Boolean = postEvent(
        httpClient,
        AD_RESPONSES_URL,
        GenericIntValueEvent(
            type = EventType.AdResponse,
            value = adResponseEvent.value,
            tid = adResponseEvent.tid,
            generic = EventValueMapper.toGeneric(
                adResponseEvent.appInfo,
                adResponseEvent.eventInfo,
                adResponseEvent.sdkInfo
            ),
            city = EventValueMapper.toCity(adResponseEvent.city),
            connectionType = EventValueMapper.toConnectionType(adResponseEvent.connectionType),
            deviceInfo = EventValueMapper.toDeviceInfo(adResponseEvent.deviceInfo),
            googleAdId = EventValueMapper.toGoogleAdId(adResponseEvent.googleAdId),
            diskSpace = EventValueMapper.toDiskSpace(adResponseEvent.diskSpace),
            constants = EventValueMapper.toConstants(adResponseEvent.constants)
        )
    )

    override suspend fun sendNetworkRequest(networkRequestEvent: NetworkRequestEvent2): Boolean =
        postEvent(
            httpClient,
            NETWORK_REQUESTS_URL,
            GenericNoValueEvent(
                type = EventType.NetworkRequest,
                tid = networkRequestEvent.tid,
                generic = EventValueMapper.toGeneric(
                    networkRequestEvent.appInfo,
                    networkRequestEvent.eventInfo,
                    networkRequestEvent.sdkInfo
                ),
                city = EventValueMapper.toCity(networkRequestEvent.city),
                connectionType = EventValueMapper.toConnectionType(networkRequestEvent.connectionType),
                deviceInfo = EventValueMapper.toDeviceInfo(networkRequestEvent.deviceInfo),
                googleAdId = EventValueMapper.toGoogleAdId(networkRequestEvent.googleAdId),
                diskSpace = EventValueMapper.toDiskSpace(networkRequestEvent.diskSpace),
                constants = EventValueMapper.toConstants(networkRequestEvent.constants)
            )
        )

    /**
     * Timeouts carry reqId and reason so the tracker can match them to the network request they
     * ended.
     */
    override suspend fun sendNetworkTimeout(networkTimeoutEvent: NetworkTimeoutEvent2): Boolean =
        postEvent(
            httpClient,
            NETWORK_TIMEOUTS_URL,
            NetworkTimeoutEvent(
                type = EventType.NetworkTimeout,
                reqId = networkTimeoutEvent.reqId,
                reason = networkTimeoutEvent.reason,
                tid = networkTimeoutEvent.tid,
                generic = EventValueMapper.toGeneric(
                    networkTimeoutEvent.appInfo,
                    networkTimeoutEvent.eventInfo,
                    networkTimeoutEvent.sdkInfo
                ),
                city = EventValueMapper.toCity(networkTimeoutEvent.city),
                connectionType = EventValueMapper.toConnectionType(networkTimeoutEvent.connectionType),
                deviceInfo = EventValueMapper.toDeviceInfo(networkTimeoutEvent.deviceInfo),
                googleAdId = EventValueMapper.toGoogleAdId(networkTimeoutEvent.googleAdId),
                diskSpace = EventValueMapper.toDiskSpace(networkTimeoutEvent.diskSpace),
                constants = EventValueMapper.toConstants(networkTimeoutEvent.constants),
            )

        )

    /**
     * Network responses carry reqId and status so they can be paired with the matching network
     * request.
     */
    override suspend fun sendNetworkResponse(networkResponseEvent: NetworkResponseEvent2): Boolean =
        postEvent(
            httpClient,
            NETWORK_RESPONSES_URL,
            NetworkResponseEvent(
                type = EventType.NetworkResponse,
                reqId = networkResponseEvent.reqId,
                status = networkResponseEvent.status,
                tid = networkResponseEvent.tid,
                generic = EventValueMapper.toGeneric(
                    networkResponseEvent.appInfo,
                    networkResponseEvent.eventInfo,
                    networkResponseEvent.sdkInfo
                ),
                city = EventValueMapper.toCity(networkResponseEvent.city),
                connectionType = EventValueMapper.toConnectionType(networkResponseEvent.connectionType),
                deviceInfo = EventValueMapper.toDeviceInfo(networkResponseEvent.deviceInfo),
                googleAdId = EventValueMapper.toGoogleAdId(networkResponseEvent.googleAdId),
                diskSpace = EventValueMapper.toDiskSpace(networkResponseEvent.diskSpace),
                constants = EventValueMapper.toConstants(networkResponseEvent.constants)
            )
        )

    /**
     * Impressions carry sequenceNumber and reqId in addition to the shared context fields.
     */
    override suspend fun sendImpression(impressionEvent: ImpressionEvent2): Boolean = postEvent(
        httpClient,
        IMPRESSIONS_URL,
        ImpressionEvent(
            type = EventType.Impression,
            sequenceNumber = impressionEvent.sequenceNumber,
            reqId = impressionEvent.reqId,
            tid = impressionEvent.tid,
            generic = EventValueMapper.toGeneric(
                impressionEvent.appInfo,
                impressionEvent.eventInfo,
                impressionEvent.sdkInfo
            ),
            city = EventValueMapper.toCity(impressionEvent.city),
            connectionType = EventValueMapper.toConnectionType(impressionEvent.connectionType),
            deviceInfo = EventValueMapper.toDeviceInfo(impressionEvent.deviceInfo),
            googleAdId = EventValueMapper.toGoogleAdId(impressionEvent.googleAdId),
            diskSpace = EventValueMapper.toDiskSpace(impressionEvent.diskSpace),
            constants = EventValueMapper.toConstants(impressionEvent.constants),
        )
    )

    /**
     * Video completions reuse the int-valued payload used for ad responses. Only the type and the
     * endpoint tell them apart.
     */
    override suspend fun sendVideoCompletion(videoCompletionEvent: VideoCompletionEvent2): Boolean =
        postEvent(
            httpClient,
            VIDEO100S_URL,
            GenericIntValueEvent(
                type = EventType.VideoCompletion,
                value = videoCompletionEvent.value,
                tid = videoCompletionEvent.tid,
                generic = EventValueMapper.toGeneric(
                    videoCompletionEvent.appInfo,
                    videoCompletionEvent.eventInfo,
                    videoCompletionEvent.sdkInfo
                ),
                city = EventValueMapper.toCity(videoCompletionEvent.city),
                connectionType = EventValueMapper.toConnectionType(videoCompletionEvent.connectionType),
                deviceInfo = EventValueMapper.toDeviceInfo(videoCompletionEvent.deviceInfo),
                googleAdId = EventValueMapper.toGoogleAdId(videoCompletionEvent.googleAdId),
                diskSpace = EventValueMapper.toDiskSpace(videoCompletionEvent.diskSpace),
                constants = EventValueMapper.toConstants(videoCompletionEvent.constants)
            )
        )

    /**
     * Clicks use the same no-value payload as ad and network requests. They are told apart only by
     * type and endpoint.
     */
    override suspend fun sendClick(clickEvent: AdClickEvent): Boolean = postEvent(
        httpClient,
        CLICKS_URL,
        GenericNoValueEvent(
            type = EventType.Click,
            tid = clickEvent.tid,
            generic = EventValueMapper.toGeneric(
                clickEvent.appInfo,
                clickEvent.eventInfo,
                clickEvent.sdkInfo,
            ),
            city = EventValueMapper.toCity(clickEvent.city),
            connectionType = EventValueMapper.toConnectionType(clickEvent.connectionType),
            deviceInfo = EventValueMapper.toDeviceInfo(clickEvent.deviceInfo),
            googleAdId = EventValueMapper.toGoogleAdId(clickEvent.googleAdId),
            diskSpace = EventValueMapper.toDiskSpace(clickEvent.diskSpace),
            constants = EventValueMapper.toConstants(clickEvent.constants)
        )
    )

    /**
     * Unlike the other event types, session events carry no googleAdId. They also add the
     * per-session counters of ads displayed, video completions and clicks.
     */
    override suspend fun sendSession(sessionEvent: SessionEvent2): Boolean = postEvent(
        httpClient,
        SESSIONS_URL,
        SessionEvent(
            type = EventType.Session,
            adsDisplayed = sessionEvent.adsDisplayed,
            videoCompletions = sessionEvent.videoCompletions,
            clicks = sessionEvent.clicks,
            tid = sessionEvent.tid,
            generic = EventValueMapper.toGeneric(
                sessionEvent.appInfo,
                sessionEvent.eventInfo,
                sessionEvent.sdkInfo,
            ),
            city = EventValueMapper.toCity(sessionEvent.city),
            connectionType = EventValueMapper.toConnectionType(sessionEvent.connectionType),
            deviceInfo = EventValueMapper.toDeviceInfo(sessionEvent.deviceInfo),
            diskSpace = EventValueMapper.toDiskSpace(sessionEvent.diskSpace),
            constants = EventValueMapper.toConstants(sessionEvent.constants)
        )
    )

    /**
     * Session starts also omit googleAdId. They go to the starts endpoint, not the sessions
     * endpoint.
     */
    override suspend fun sendSessionStart(sessionStartEvent: SessionInitEvent): Boolean = postEvent(
        httpClient,
        STARTS_URL,
        SessionStartEvent(
            type = EventType.SessionStart,
            tid = sessionStartEvent.tid,
            generic = EventValueMapper.toGeneric(
                sessionStartEvent.appInfo,
                sessionStartEvent.eventInfo,
                sessionStartEvent.sdkInfo,
            ),
            city = EventValueMapper.toCity(sessionStartEvent.city),
            connectionType = EventValueMapper.toConnectionType(sessionStartEvent.connectionType),
            deviceInfo = EventValueMapper.toDeviceInfo(sessionStartEvent.deviceInfo),
            diskSpace = EventValueMapper.toDiskSpace(sessionStartEvent.diskSpace),
            constants = EventValueMapper.toConstants(sessionStartEvent.constants)
        )
    )

    // Posts the event as JSON; only 200 or 204 counts as delivered, any exception as not delivered.
    private suspend fun postEvent(
        client: HttpClient,
        endpoint: String,
        event: Any
    ): Boolean {
        // The try also covers the dispatcher switch, so any exception from building, sending or
        // reading the request ends in false.
        return try {
            // Runs the request on the IO dispatcher, so callers may invoke any send method from
            // any dispatcher, including the main thread.
            withContext(Dispatchers.IO) {
                val response: HttpResponse = client.post(endpoint) {
                    // This per-request timeout overrides the client's default. A response slower
                    // than 5000 ms throws, which the catch below turns into false.
                    requestTimeoutMillis(REQUEST_TIMEOUT_MS)
                    contentType(ContentType.Application.Json)
                    // The event is typed as Any, so its runtime class must be serializable by the
                    // client's JSON setup. A serialization failure also ends in the catch and
                    // yields false.
                    setBody(event)
                }
                // Other 2xx codes such as 201 or 202 are treated as not delivered, just like 4xx
                // and 5xx.
                response.status == HttpStatusCode.OK || response.status == HttpStatusCode.NoContent
            }
        } catch (_: Exception) {
            // Nothing is retried here. Callers decide whether to resend, and a repeated send posts
            // a second copy of the event.
            false
        }
    }
}
