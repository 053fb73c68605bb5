/*
 * Turns one bid response into an ad that is built only on demand. requestBid generates a bid
 * request, sends it through the bid API and keeps only the first bid of the first seat bid. The
 * returned BidResult carries that bid's price together with a suspend builder. The builder calls
 * the injected createBidAd only when it is invoked, so a caller can compare prices before any ad
 * object exists.
 */
package mobi.renreria.sdk.internal.core.ad.source.bid

import mobi.renreria.sdk.internal.RenreriaLogger
import mobi.renreria.sdk.internal.common.Destroyable
import mobi.renreria.sdk.internal.common.Result
import mobi.renreria.sdk.internal.core.ad.source.IlrdAdSourceData
import mobi.renreria.sdk.internal.core.api.bid.BidApi
import mobi.renreria.sdk.internal.core.api.bid.BidRequestGenerator
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork

// The implementation is file-private, so other files create it through this function.
internal fun <T: Destroyable> createBidAdSource(
    placementId: Int,
    placementName: String,
    country: String,
    generateBidRequest: BidRequestGenerator,
    requestBid: BidApi,
    createBidAd: suspend (adId: String, bidId: String, adm: String, extData: Map<String, String>?, burl: String?, network: BidAdNetwork, ilrdAdSourceData: IlrdAdSourceData) -> T,
): BidAdSource<T> = BidAdSourceImpl(placementId, placementName, country, generateBidRequest, requestBid, createBidAd)

/**
 * Holds the placement identity and the injected generator, transport and ad-building functions. It
 * keeps no mutable state, so each requestBid call is independent of the others.
 */
private class BidAdSourceImpl<T: Destroyable>(
    private val placementId: Int,
    private val placementName: String,
    private val country: String,
    private val generateBidRequest: BidRequestGenerator,
    private val requestBid: BidApi,
    private val createBidAd: suspend (adId: String, bidId: String, adm: String, extData: Map<String, String>?, burl: String?, network: BidAdNetwork, ilrdAdSourceData: IlrdAdSourceData) -> T,
) : BidAdSource<T> {

    override suspend fun requestBid(): BidResult<T>? {
        val res = requestBid.bid(generateBidRequest.generate())
        // An empty seatBid list, or a null or empty bid list in the first seat, gives null here.
        // The elvis then ends the call early with a null result.
        val bid = when(res) {
            is Result.Success -> res.value.seatBid.firstOrNull()?.bid?.firstOrNull()
            is Result.Failure -> {
                // A failure is only logged at info level. The caller gets the same null as for a
                // response without bids.
                RenreriaLogger.info("RenreriaBidAdSource", "Bid request failed. ${res.value}")
                null
            }
        } ?: return null

        // The builder captures bid. A missing adId, bidId or adm becomes an empty string. A null
        // price becomes 0 both in the result and in the impression source data, so a bid with no
        // price gives BidResult(0, builder).
        return BidResult(
            bid.price ?: 0,
            { createBidAd(bid.adId.orEmpty(), bid.bidId.orEmpty(), bid.adm.orEmpty(), bid.ext.params, bid.burl, bid.ext.network, IlrdAdSourceData(placementId, placementName, "Not available for bidding", null, bid.price ?: 0, null, country)) }
        )

    }

}
