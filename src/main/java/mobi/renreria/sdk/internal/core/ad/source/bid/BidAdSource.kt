package mobi.renreria.sdk.internal.core.ad.source.bid

/** Asks for one bid; null when there is none. */
internal interface BidAdSource<T> {
    suspend fun requestBid(): BidResult<T>?
}

/** A won bid: its price in micro dollars and how to create its ad. */
internal class BidResult<T>(private val priceMicroDollars: Long, val createAd: suspend () -> T) {
    fun price(): Long = priceMicroDollars
}

/** The source of a disabled bidder: never bids. */
internal class EmptyBidSource<T> : BidAdSource<T> {
    override suspend fun requestBid(): BidResult<T>? = null
}
