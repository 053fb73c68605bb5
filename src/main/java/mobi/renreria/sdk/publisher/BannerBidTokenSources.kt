/*
 * Supplies the bidding networks' token sources from Renreria.bidAdNetworkFactories on each invoke;
 * any network's entry may be null.
 */
package mobi.renreria.sdk.publisher

import mobi.renreria.sdk.internal.adapter.BidTokenSource
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork

private data object BannerBidTokenSources: () -> Map<BidAdNetwork, BidTokenSource?> {

    override fun invoke(): Map<BidAdNetwork, BidTokenSource?> = Renreria.bidAdNetworkFactories.bidTokenSources()
}
