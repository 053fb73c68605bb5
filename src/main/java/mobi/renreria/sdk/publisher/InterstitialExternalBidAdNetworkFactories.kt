/*
 * Wraps Renreria.externalBidAdNetworkFactories.interstitialFactories() as a function that is
 * looked up again on every invoke; entries are keyed by bidding network and may be null.
 */
package mobi.renreria.sdk.publisher

import mobi.renreria.sdk.internal.adapter.ExternalBidInterstitialFactory
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork

private data object InterstitialExternalBidAdNetworkFactories: () -> Map<BidAdNetwork, ExternalBidInterstitialFactory?> {

    override fun invoke(): Map<BidAdNetwork, ExternalBidInterstitialFactory?> = Renreria.externalBidAdNetworkFactories.interstitialFactories()
}
