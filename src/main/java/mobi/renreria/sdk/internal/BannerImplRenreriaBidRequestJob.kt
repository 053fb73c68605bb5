package mobi.renreria.sdk.internal

import kotlinx.coroutines.CoroutineScope

internal class BannerImplRenreriaBidRequestJob(private val bannerImpl: BannerImpl) {
    /**
     * renreriaBidSource is read from bannerImpl on every invoke, not captured at construction.
     */
    suspend operator fun invoke(scope: CoroutineScope) = bannerImpl.renreriaBidSource.request()
}
