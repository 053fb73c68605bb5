/*
 * Provides the rewarded interstitial factories keyed by ad network, fetched from Renreria's ad
 * network registry each time it is invoked.
 */
package mobi.renreria.sdk.publisher

import mobi.renreria.sdk.internal.adapter.RewardedInterstitialFactory
import mobi.renreria.sdk.internal.core.api.config.AdNetwork

private object RewardedInterstitialAdNetworkFactories :
  () -> Map<AdNetwork, RewardedInterstitialFactory> {
  override fun invoke(): Map<AdNetwork, RewardedInterstitialFactory> =
    Renreria.adNetworkFactories.rewardedInterstitialFactories()
}
