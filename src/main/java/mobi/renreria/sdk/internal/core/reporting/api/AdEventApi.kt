/*
 * Declares the suspend calls that deliver recorded ad, network, impression, video, click and
 * session events to the tracker. There is one method per event type, and each returns whether the
 * tracker accepted the event.
 */
package mobi.renreria.sdk.internal.core.reporting.api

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

/** Posts recorded events to the tracker; true once the tracker took the event. */
internal interface AdEventApi {
    /**
     * Each call suspends until the send is settled, so callers must run it inside a coroutine and
     * can branch on the returned flag for each event.
     */
    suspend fun sendAdRequest(adRequestEvent: AdRequestEvent2): Boolean
    suspend fun sendAdResponse(adResponseEvent: AdResponseEvent2): Boolean
    suspend fun sendNetworkRequest(networkRequestEvent: NetworkRequestEvent2): Boolean
    suspend fun sendNetworkTimeout(networkTimeoutEvent: NetworkTimeoutEvent2): Boolean
    suspend fun sendNetworkResponse(networkResponseEvent: NetworkResponseEvent2): Boolean
    suspend fun sendImpression(impressionEvent: ImpressionEvent2): Boolean
    suspend fun sendVideoCompletion(videoCompletionEvent: VideoCompletionEvent2): Boolean
    suspend fun sendClick(clickEvent: AdClickEvent): Boolean
    /**
     * Session events and the session start event go through separate calls, so a session start is
     * sent as its own SessionInitEvent rather than as a SessionEvent2.
     */
    suspend fun sendSession(sessionEvent: SessionEvent2): Boolean
    suspend fun sendSessionStart(sessionStartEvent: SessionInitEvent): Boolean
}
