/*
 * Turns the ad currently cached in a repository into the publisher-facing info (network name, ad
 * unit id, price in micro-dollars), or null when nothing is cached.
 */
package mobi.renreria.sdk.internal

import mobi.renreria.sdk.internal.core.ad.AdNetworkUtils
import mobi.renreria.sdk.internal.core.ad.baseinterstitial.CachedAdRepository
import mobi.renreria.sdk.publisher.RenreriaAdToDisplayInfoApi

internal object AdToDisplayInfoProvider {
    fun provideInfo(cachedAdRepository: CachedAdRepository<*, *>): RenreriaAdToDisplayInfoApi.Info? =
        cachedAdRepository.currentAd?.let {
            RenreriaAdToDisplayInfoApi.Info(AdNetworkUtils.networkName(it), it.adUnitId, it.priceMicroDollars)
        }
}
