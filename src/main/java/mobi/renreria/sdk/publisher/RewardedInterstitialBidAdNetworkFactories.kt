/*
 * Provides the bid rewarded interstitial factories keyed by bid ad network, fetched from
 * Renreria's bid registry each time it is invoked rather than cached.
 */
package mobi.renreria.sdk.publisher

import mobi.renreria.sdk.internal.adapter.BidRewardedInterstitialFactory
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork

private object RewardedInterstitialBidAdNetworkFactories :
  () -> Map<BidAdNetwork, BidRewardedInterstitialFactory> {
  override fun invoke(): Map<BidAdNetwork, BidRewardedInterstitialFactory> =
    Renreria.bidAdNetworkFactories.rewardedInterstitialFactories()
}
