/*
 * Runs one bid request against a single external bidder network and wraps a winning bid in a
 * lazily built ad. requestBid looks up the factory for externalBidderNetwork, creates an
 * interstitial and waits for its first non-null bid status. On a bid, it returns the bid's price
 * together with a builder that hands that same interstitial to createBidAd. On any other outcome,
 * it destroys the interstitial and returns null.
 */
package mobi.renreria.sdk.internal.core.ad.source.bid

import android.app.Activity
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.first
import mobi.renreria.sdk.internal.RenreriaLogger
import mobi.renreria.sdk.internal.adapter.ExternalBidInterstitial
import mobi.renreria.sdk.internal.adapter.ExternalBidInterstitialFactory
import mobi.renreria.sdk.internal.adapter.ExternalBidStatus
import mobi.renreria.sdk.internal.common.Destroyable
import mobi.renreria.sdk.internal.core.ad.source.IlrdAdSourceData
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork

internal class ExternalBidInterstitialAdSourceImpl<T: Destroyable>(
    private val placementId: Int,
    private val placementName: String,
    private val country: String,
    private val activity: Activity,
    private val factories: Map<BidAdNetwork, ExternalBidInterstitialFactory>,
    private val externalBidderId: String,
    private val externalBidderNetwork: BidAdNetwork,
    private val createBidAd: suspend (String, BidAdNetwork, BidAdNetwork, ExternalBidInterstitial, Long, IlrdAdSourceData) -> T,
): BidAdSource<T> {

    override suspend fun requestBid(): BidResult<T>? {
        // Returns null before creating anything when no factory is registered for
        // externalBidderNetwork.
        val factory = factories[externalBidderNetwork] ?: return null
        val externalBidInterstitial = factory.create(activity, externalBidderId, null) ?: return null
        // Waits up to five seconds for the first non-null bid status
        val bid = withTimeoutOrNull(5000L) {
            externalBidInterstitial.requestBid().hasBid.first { it != null }
        }
        // A timeout leaves bid null, so it takes the else branch just like any non-ExternalBid
        // status.
        return if (bid is ExternalBidStatus.ExternalBid) {
            BidResult(
                bid.priceMicroDollars
            ) {
                // Runs only when the BidResult's builder is invoked, so the interstitial stays
                // alive until then; the bid's networkName goes in as the third argument.
                createBidAd(externalBidderId, externalBidderNetwork, bid.networkName, externalBidInterstitial, 5000L, IlrdAdSourceData(
                    placementId,
                    placementName,
                    "Not available for bidding",
                    null,
                    bid.priceMicroDollars,
                    null,
                    country
                ))
            }
        } else {
            // Destroyed here because nothing keeps a reference to this interstitial once null is
            // returned.
            externalBidInterstitial.destroy()
            RenreriaLogger.info("==dev==", "interstitial bid is null ${Thread.currentThread().name}")
            null
        }
    }


}
