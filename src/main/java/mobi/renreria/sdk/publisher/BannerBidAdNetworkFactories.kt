/*
 * Wraps Renreria.bidAdNetworkFactories.bannerFactories() as a function that is read again on each
 * invoke; a bidding network's factory entry may be null.
 */
package mobi.renreria.sdk.publisher

import mobi.renreria.sdk.internal.adapter.BidBannerFactory
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork

private data object BannerBidAdNetworkFactories: () -> Map<BidAdNetwork, BidBannerFactory?> {

    override fun invoke(): Map<BidAdNetwork, BidBannerFactory?> = Renreria.bidAdNetworkFactories.bannerFactories()
}
