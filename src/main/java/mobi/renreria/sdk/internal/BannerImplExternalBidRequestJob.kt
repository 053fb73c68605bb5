/*
 * Asks bannerImpl's externalBidSource for a bid, reading the source afresh on every invoke.
 */
package mobi.renreria.sdk.internal

import kotlinx.coroutines.CoroutineScope

internal class BannerImplExternalBidRequestJob(private val bannerImpl: BannerImpl) {
    suspend operator fun invoke(scope: CoroutineScope) = bannerImpl.externalBidSource.request()
}
