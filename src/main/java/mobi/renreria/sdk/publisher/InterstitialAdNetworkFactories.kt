/*
 * Wraps Renreria.adNetworkFactories.interstitialFactories() as a function that is read again on
 * every invoke; a network's factory entry may be null.
 */
package mobi.renreria.sdk.publisher

import mobi.renreria.sdk.internal.adapter.InterstitialFactory
import mobi.renreria.sdk.internal.core.api.config.AdNetwork

private data object InterstitialAdNetworkFactories: () -> Map<AdNetwork, InterstitialFactory?> {

    override fun invoke(): Map<AdNetwork, InterstitialFactory?> = Renreria.adNetworkFactories.interstitialFactories()
}
