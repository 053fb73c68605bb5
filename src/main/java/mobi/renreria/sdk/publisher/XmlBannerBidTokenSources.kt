/*
 * Supplies bid token sources for banners through the same tokenSources call as the interstitial
 * suppliers.
 */
package mobi.renreria.sdk.publisher

import mobi.renreria.sdk.internal.adapter.BidTokenSource
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork

private object XmlBannerBidTokenSources : () -> Map<BidAdNetwork, BidTokenSource> {
  override fun invoke(): Map<BidAdNetwork, BidTokenSource> =
    Renreria.bidAdNetworkFactories.tokenSources()
}
