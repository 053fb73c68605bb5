/*
 * Supplies external bid banner factories keyed by bid ad network, fetched from Renreria's external
 * bid registry each time it is invoked.
 */
package mobi.renreria.sdk.publisher

import mobi.renreria.sdk.internal.adapter.ExternalBidBannerFactory
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork

private object XmlBannerExternalBidAdNetworkFactories :
  () -> Map<BidAdNetwork, ExternalBidBannerFactory> {
  override fun invoke(): Map<BidAdNetwork, ExternalBidBannerFactory> =
    Renreria.externalBidAdNetworkFactories.bannerFactories()
}
