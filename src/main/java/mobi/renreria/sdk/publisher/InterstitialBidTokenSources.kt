/*
 * Wraps Renreria's bid token sources as a no-argument function, and each invocation queries the
 * bid registry again.
 */
package mobi.renreria.sdk.publisher

import mobi.renreria.sdk.internal.adapter.BidTokenSource
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork

private object InterstitialBidTokenSources : () -> Map<BidAdNetwork, BidTokenSource> {
  override fun invoke(): Map<BidAdNetwork, BidTokenSource> =
    Renreria.bidAdNetworkFactories.tokenSources()
}
