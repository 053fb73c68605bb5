/*
 * Keeps each event kind as its own store with insert, fetch-latest and delete-by-id. A fetch
 * returns a pair whose Int is the row id the matching delete takes, so fetching and then deleting
 * drains a store one row at a time. Sessions differ: they are keyed by a session id string, gather
 * impressions and CPM while open, and are fetched only once closed.
 */
package mobi.renreria.sdk.internal.core.reporting

/** Stores ad events in renreria-db until the worker has sent them. */
internal interface AdEventReporterRepository {
    suspend fun insertAdRequest(adRequestEvent: AdRequestEvent2)
    /**
     * Null when no request is stored; the Int is the id deleteAdRequest takes.
     */
    suspend fun getLatestAdRequest(): Pair<Int, AdRequestEvent2>?
    suspend fun deleteAdRequest(id: Int)
    suspend fun insertAdResponse(adResponseEvent: AdResponseEvent2)
    /**
     * Same fetch-then-delete pattern as requests; the response keeps its latency.
     */
    suspend fun getLatestAdResponse(): Pair<Int, AdResponseEvent2>?
    suspend fun deleteAdResponse(id: Int)
    suspend fun insertClick(clickEvent: AdClickEvent)
    suspend fun getLatestClick(): Pair<Int, AdClickEvent>?
    suspend fun deleteClick(id: Int)
    /**
     * An impression row holds its price and latency along with the shared snapshots.
     */
    suspend fun insertImpression(impressionEvent: ImpressionEvent2)
    suspend fun getLatestImpression(): Pair<Int, ImpressionEvent2>?
    suspend fun deleteImpression(id: Int)
    suspend fun insertNetworkRequest(networkRequestEvent: NetworkRequestEvent2)
    suspend fun getLatestNetworkRequest(): Pair<Int, NetworkRequestEvent2>?
    suspend fun deleteNetworkRequest(id: Int)
    suspend fun insertNetworkResponse(networkResponseEvent: NetworkResponseEvent2)
    suspend fun getLatestNetworkResponse(): Pair<Int, NetworkResponseEvent2>?
    suspend fun deleteNetworkResponse(id: Int)
    suspend fun insertNetworkTimeout(networkTimeoutEvent: NetworkTimeoutEvent2)
    suspend fun getLatestNetworkTimeout(): Pair<Int, NetworkTimeoutEvent2>?
    suspend fun deleteNetworkTimeout(id: Int)
    suspend fun insertVideoCompletion(videoCompletionEvent: VideoCompletionEvent2)
    suspend fun getLatestVideoCompletion(): Pair<Int, VideoCompletionEvent2>?
    suspend fun deleteVideoCompletion(id: Int)
    suspend fun insertSessionStart(sessionStartEvent: SessionInitEvent)
    suspend fun getLatestSessionStart(): Pair<Int, SessionInitEvent>?
    suspend fun deleteSessionStart(id: Int)
    /**
     * The session id given here is the key that the increment, close and delete calls use.
     */
    suspend fun insertSession(sessionId: String, sessionEvent: SessionEvent2)
    /**
     * Returns only a closed session, keyed by the session id that deleteSession takes.
     */
    suspend fun getLatestClosedSession(): Pair<String, SessionEvent2>?
    suspend fun incrementSessionImpressions(sessionId: String, cpmMicroDollars: Long)
    /**
     * Takes the duration in seconds that the session event's durationSeconds field holds.
     */
    suspend fun closeSessionIfOpen(sessionId: String, durationSeconds: Long)
    suspend fun deleteSession(sessionId: String)
}
