package mobi.renreria.sdk.publisher

import mobi.renreria.sdk.internal.adapter.ExternalBidRewardedInterstitialFactory
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork

/**
 * Yields the external bid rewarded interstitial factories, read from Renreria whenever invoked.
 */
private object RewardedInterstitialExternalBidAdNetworkFactories :
  () -> Map<BidAdNetwork, ExternalBidRewardedInterstitialFactory> {
  override fun invoke(): Map<BidAdNetwork, ExternalBidRewardedInterstitialFactory> =
    Renreria.externalBidAdNetworkFactories.rewardedInterstitialFactories()
}
