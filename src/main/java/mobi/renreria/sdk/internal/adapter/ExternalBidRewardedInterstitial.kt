/*
 * Rewarded interstitial that can request a bid, publish its bid status as a StateFlow, and take a
 * listener.
 */
package mobi.renreria.sdk.internal.adapter

import kotlinx.coroutines.flow.StateFlow

internal interface ExternalBidRewardedInterstitial : RewardedInterstitial {
  fun requestBid(): ExternalBidRewardedInterstitial
  fun attachListener(listener: RewardedInterstitialListener): RewardedInterstitial
  val hasBid: StateFlow<ExternalBidStatus>
}
