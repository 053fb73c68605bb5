/*
 * Wraps Renreria.externalBidAdNetworkFactories.bannerFactories() as a function that is looked up
 * again on every invoke; entries are keyed by bidding network and may be null.
 */
package mobi.renreria.sdk.publisher

import mobi.renreria.sdk.internal.adapter.ExternalBidBannerFactory
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork

private data object BannerExternalBidAdNetworkFactories: () -> Map<BidAdNetwork, ExternalBidBannerFactory?> {

    override fun invoke(): Map<BidAdNetwork, ExternalBidBannerFactory?> = Renreria.externalBidAdNetworkFactories.bannerFactories()
}
