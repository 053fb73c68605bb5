/*
 * Interstitial that can request a bid, publish its bid status as a StateFlow, and take a listener.
 */
package mobi.renreria.sdk.internal.adapter

import kotlinx.coroutines.flow.StateFlow

internal interface ExternalBidInterstitial : Interstitial {
  fun requestBid(): ExternalBidInterstitial
  fun attachListener(listener: InterstitialListener): Interstitial
  val hasBid: StateFlow<ExternalBidStatus>
}
