/*
 * Bid outcome: a price in micro-dollars with its network, or an error message that defaults to "No
 * fill".
 */
package mobi.renreria.sdk.internal.adapter

import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork

internal sealed class ExternalBidStatus {
    data class ExternalBid(val priceMicroDollars: Long, val networkName: BidAdNetwork) :
            ExternalBidStatus()

    data class Error(val error: String = "No fill") : ExternalBidStatus()
}
