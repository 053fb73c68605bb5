package mobi.renreria.sdk.internal

import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.core.ad.Ad
import mobi.renreria.sdk.internal.core.ad.toNetworkType
import mobi.renreria.sdk.internal.core.api.config.PlacementType
import mobi.renreria.sdk.internal.core.reporting.AdEventReporter
import mobi.renreria.sdk.internal.core.reporting.AdPlacement

/**
 * Reports each publisher load() and show() as an ad request, and, when an ad was ready,
 * an ad response with the time it took.
 */
internal class AdRequestEventTracker(
    private val adEventReporter: AdEventReporter,
    private val placementId: Int,
    private val placementType: PlacementType,
    private val abTestInfo: AbTestInfo,
) {
    fun trackLoad(loadTimeMillis: Long, loadedAd: Ad?) = track(loadTimeMillis, loadedAd)

    fun trackShow(loadTimeMillis: Long, showingAd: Ad?) = track(loadTimeMillis, showingAd)

    private fun track(latencyMillis: Long, ad: Ad?) {
        adEventReporter.reportAdRequest(AdPlacement(placementId, null, null, placementType), abTestInfo)
        if (ad == null) return
        adEventReporter.reportAdResponse(latencyMillis, placementOf(ad), abTestInfo)
    }

    private fun placementOf(ad: Ad) = AdPlacement(placementId, ad.adUnitId, ad.network.toNetworkType(), placementType)
}
