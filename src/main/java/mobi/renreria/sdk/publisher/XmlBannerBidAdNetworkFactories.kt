/*
 * Supplies bid banner factories keyed by bid ad network, fetched from Renreria's bid registry on
 * every invocation rather than cached.
 */
package mobi.renreria.sdk.publisher

import mobi.renreria.sdk.internal.adapter.BidBannerFactory
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork

private object XmlBannerBidAdNetworkFactories : () -> Map<BidAdNetwork, BidBannerFactory> {
  override fun invoke(): Map<BidAdNetwork, BidBannerFactory> =
    Renreria.bidAdNetworkFactories.bannerFactories()
}
