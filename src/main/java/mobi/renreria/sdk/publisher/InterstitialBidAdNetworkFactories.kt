/*
 * Exposes the interstitial bid factories as a no-argument function, so Renreria's bid registry is
 * queried on every invocation rather than captured once.
 */
package mobi.renreria.sdk.publisher

import mobi.renreria.sdk.internal.adapter.BidInterstitialFactory
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork

private object InterstitialBidAdNetworkFactories : () -> Map<BidAdNetwork, BidInterstitialFactory> {
  override fun invoke(): Map<BidAdNetwork, BidInterstitialFactory> =
    Renreria.bidAdNetworkFactories.interstitialFactories()
}
