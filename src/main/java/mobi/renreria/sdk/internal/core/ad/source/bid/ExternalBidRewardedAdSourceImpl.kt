/*
 * Runs one external bid for a rewarded interstitial: it picks the factory registered for the
 * configured bidder network, builds an ad, and waits for its bid. A winning bid becomes a
 * BidResult carrying the price and a deferred builder that hands the same ad object to
 * createBidAd. Any other outcome destroys the ad and yields no bid.
 */
package mobi.renreria.sdk.internal.core.ad.source.bid

import android.app.Activity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import mobi.renreria.sdk.internal.RenreriaLogger
import mobi.renreria.sdk.internal.adapter.ExternalBidRewardedInterstitial
import mobi.renreria.sdk.internal.adapter.ExternalBidRewardedInterstitialFactory
import mobi.renreria.sdk.internal.adapter.ExternalBidStatus
import mobi.renreria.sdk.internal.common.Destroyable
import mobi.renreria.sdk.internal.core.ad.source.IlrdAdSourceData
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork

internal class ExternalBidRewardedAdSourceImpl<T: Destroyable>(
    private val placementId: Int,
    private val placementName: String,
    private val country: String,
    private val activity: Activity,
    private val factories: Map<BidAdNetwork, ExternalBidRewardedInterstitialFactory>,
    private val externalBidderId: String,
    private val externalBidderNetwork: BidAdNetwork,
    private val createBidAd: suspend (
        externalBidderId: String,
        bidNetwork: BidAdNetwork,
        externalBidderNetworkName: BidAdNetwork,
        externalAd: ExternalBidRewardedInterstitial,
        timeoutMs: Long,
        ilrdAdSourceData: IlrdAdSourceData
    ) -> T,
) : BidAdSource<T> {

    override suspend fun requestBid(): BidResult<T>? {
        // No factory for this network means no bid, and no ad object is created.
        val factory = factories[externalBidderNetwork] ?: return null

        // The ad is created before bidding so the object that placed the bid is the one later
        // shown.
        val rewardedInterstitial = factory.create(activity, externalBidderId, null) ?: return null
        // The same 5000 ms value is passed on to createBidAd as its timeout.
        val timeout = 5_000L
        // Wait for the first non-null bid status, or give up after the timeout
        val externalResult = withTimeoutOrNull(timeout) {
            rewardedInterstitial.requestBid().hasBid.first { it != null }
        }

        // A timeout makes externalResult null, so it falls to the else branch like any non-bid
        // status.
        if (externalResult is ExternalBidStatus.ExternalBid) {
            // On success the interstitial is not destroyed here; the builder passes it on to
            // createBidAd.
            return BidResult(externalResult.priceMicroDollars) {
                createBidAd(
                    externalBidderId,
                    externalBidderNetwork,
                    externalResult.networkName,
                    rewardedInterstitial,
                    timeout,
                    IlrdAdSourceData(
                        placementId = placementId,
                        placementName = placementName,
                        adSourceId = "Not available for bidding",
                        priority = null,
                        cpmFloorMicrodollars = externalResult.priceMicroDollars,
                        precision = null,
                        country = country,
                    )
                )
            }
        } else {
            // Losing or timed-out ads are destroyed here because nothing else keeps a reference to
            // them.
            rewardedInterstitial.destroy()
            val name = Thread.currentThread().name
            RenreriaLogger.info("==devlog==", "rewarded bid is null $name")
            return null
        }
    }
}
