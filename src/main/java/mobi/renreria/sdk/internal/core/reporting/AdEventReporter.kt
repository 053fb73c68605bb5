/*
 * Declares one recording call per ad event kind. Every call except session start takes the
 * placement and its A/B test info.
 */
package mobi.renreria.sdk.internal.core.reporting

import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.core.api.config.Placement

/** Records ad events for the tracker (rows in renreria-db, sent later by a worker). */
internal interface AdEventReporter {
    fun reportAdRequest(placement: AdPlacement, abTestInfo: AbTestInfo)
    fun reportAdResponse(latencyMillis: Long, placement: AdPlacement, abTestInfo: AbTestInfo)
    fun reportSessionStart(placements: Collection<Placement>)
    /**
     * Carries the impression's price in micro dollars and its latency in milliseconds.
     */
    fun reportImpression(price: Long, placement: AdPlacement, abTestInfo: AbTestInfo, impressionLatencyMillis: Long)
    fun reportClick(placement: AdPlacement, abTestInfo: AbTestInfo)
    fun reportNetworkRequest(placement: AdPlacement, abTestInfo: AbTestInfo)
    fun reportNetworkResponse(latencyMillis: Long, price: Long, placement: AdPlacement, abTestInfo: AbTestInfo)
    /**
     * Carries the price of the source that timed out and the timeout in milliseconds.
     */
    fun reportNetworkTimeout(price: Long, placement: AdPlacement, abTestInfo: AbTestInfo, networkTimeoutMillis: Long)
    /**
     * Recorded with the price of the ad whose video completed.
     */
    fun reportVideoCompletion(price: Long, placement: AdPlacement, abTestInfo: AbTestInfo)
}
