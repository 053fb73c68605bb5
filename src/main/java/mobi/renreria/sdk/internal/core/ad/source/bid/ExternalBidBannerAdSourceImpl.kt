/*
 * Requests a banner bid from a single external bidder network and, when a bid arrives, returns its
 * price with a deferred builder for the ad. The network's factory creates an ExternalBidBanner,
 * and the code waits up to 2.5 seconds for the first non-null bid status. Only an ExternalBid
 * yields a BidResult, whose lambda passes that same banner and price to createBidAd. Any other
 * outcome destroys the banner and returns null.
 */
package mobi.renreria.sdk.internal.core.ad.source.bid

import android.app.Activity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import mobi.renreria.sdk.internal.RenreriaLogger
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.ExternalBidBanner
import mobi.renreria.sdk.internal.adapter.ExternalBidBannerFactory
import mobi.renreria.sdk.internal.adapter.ExternalBidStatus
import mobi.renreria.sdk.internal.common.Destroyable
import mobi.renreria.sdk.internal.core.ad.source.IlrdAdSourceData
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork

internal class ExternalBidBannerAdSourceImpl<T : Destroyable>(
    private val bannerContainer: BannerContainer,
    private val placementId: Int,
    private val placementName: String,
    private val country: String,
    private val activity: Activity,
    private val factories: Map<BidAdNetwork, ExternalBidBannerFactory>,
    private val externalBidderId: String,
    private val externalBidderNetwork: BidAdNetwork,
    private val createBidAd: suspend (
        requestId: String,
        requestNetwork: BidAdNetwork,
        responseNetwork: BidAdNetwork,
        ad: ExternalBidBanner,
        loadTimeout: Long,
        adSourceData: IlrdAdSourceData,
    ) -> T,
) : BidAdSource<T> {

    override suspend fun requestBid(): BidResult<T>? {
        // With no factory for the network, or a null banner from it, no bid is attempted and
        // nothing needs destroying.
        val factory = factories[externalBidderNetwork] ?: return null
        val ad = factory.create(
            activity = activity,
            bannerContainer = bannerContainer,
            bidderId = externalBidderId,
            listener = null
        ) ?: return null

        // Also used as the load timeout of the created ad.
        val timeoutMillis = 2500L
        // Gives null if no non-null status arrives within 2500 ms; null statuses are skipped, so a
        // flow that emits only nulls waits out the full timeout.
        val bid = withTimeoutOrNull(timeoutMillis) {
            ad.requestBid().hasBid.first { bidStatus -> bidStatus != null }
        }

        return if (bid is ExternalBidStatus.ExternalBid) {
            BidResult(
                bid.priceMicroDollars,
                {
                    // Runs only when the result's lambda is invoked, and reuses the banner that
                    // placed the bid instead of creating a new one.
                    createBidAd(
                        externalBidderId,
                        externalBidderNetwork,
                        bid.networkName,
                        ad,
                        timeoutMillis,
                        IlrdAdSourceData(
                            placementId,
                            placementName,
                            "Not available for bidding",
                            null,
                            bid.priceMicroDollars,
                            null,
                            country
                        )
                    )
                }
            )
        } else {
            // Reached on timeout or a non-bid status; the banner is destroyed here because no
            // BidResult will own it.
            ad.destroy()
            RenreriaLogger.info("==trace==", "banner bid is null ${Thread.currentThread().name}")
            null
        }
    }
}
