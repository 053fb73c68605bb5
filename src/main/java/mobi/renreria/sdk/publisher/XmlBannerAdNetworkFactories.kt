/*
 * Supplies banner factories keyed by ad network, fetched from Renreria's ad network registry each
 * time it is invoked.
 */
package mobi.renreria.sdk.publisher

import mobi.renreria.sdk.internal.adapter.BannerFactory
import mobi.renreria.sdk.internal.core.api.config.AdNetwork

private object XmlBannerAdNetworkFactories : () -> Map<AdNetwork, BannerFactory> {
  override fun invoke(): Map<AdNetwork, BannerFactory> =
    Renreria.adNetworkFactories.bannerFactories()
}
