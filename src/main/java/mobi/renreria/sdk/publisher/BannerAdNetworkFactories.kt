/*
 * Wraps Renreria.adNetworkFactories.bannerFactories() as a function that is read again on every
 * invoke; a network's factory may be null.
 */
package mobi.renreria.sdk.publisher

import mobi.renreria.sdk.internal.adapter.BannerFactory
import mobi.renreria.sdk.internal.core.api.config.AdNetwork

private data object BannerAdNetworkFactories: () -> Map<AdNetwork, BannerFactory?> {

    override fun invoke(): Map<AdNetwork, BannerFactory?> = Renreria.adNetworkFactories.bannerFactories()
}
