/*
 * Answers every bid call with a fixed, successful BidResponse holding one seat bid with one bid,
 * and ignores the incoming request entirely. The only value obtained at call time is the
 * impression id, which comes from fetchVastTestingId using the supplied HttpClient. The bid's
 * price is the largest Long value, and its extension comes from buildBidExtTestValue.
 */
package mobi.renreria.sdk.internal.core.api.bid

import io.ktor.client.HttpClient

import mobi.renreria.sdk.internal.common.Result
import mobi.renreria.sdk.internal.core.ortb.model.Bid
import mobi.renreria.sdk.internal.core.ortb.model.BidExt
import mobi.renreria.sdk.internal.core.ortb.model.BidRequest
import mobi.renreria.sdk.internal.core.ortb.model.BidResponse
import mobi.renreria.sdk.internal.core.ortb.model.SeatBid

internal class MockVastBidApiImpl(
    private val httpClient: HttpClient,
) : BidApi {
    override suspend fun bid(bidRequest: BidRequest): Result<BidResponse, String> {
        val bid = Bid(
            id                = "bid object vast testing id",
            impressionId      = fetchVastTestingId(httpClient),
            adm               = "mock_vast_ad_id",
            impressionTrackers = emptyList(),
            authCreativeId    = "mock bundle",
            dealId            = null,
            bidExt            = BidExt(buildBidExtTestValue(), null),
            priceTpa          = Long.MAX_VALUE
        )
        return Result.Success(
            BidResponse(
                id      = "vast testing id",
                seatBid = listOf(
                    SeatBid(
                        bids = listOf(bid)
                    )
                )
            )
        )
    }

}
