package mobi.renreria.sdk.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class BannerImplRequestBidLambda(private val bannerImpl: BannerImpl) {
    // Both bid requests run concurrently; the results are combined once both are done.
    suspend operator fun invoke(scope: CoroutineScope) = run {
        val renreriaBidRequestJob = scope.async { BannerImplRenreriaBidRequestJob(bannerImpl)(this) }
        val externalBidRequestJob = scope.async { BannerImplExternalBidRequestJob(bannerImpl)(this) }
        // Awaiting the Renreria bid first does not hold back the external request, which has already
        // started. An exception from either request is rethrown by its await, so selectBid runs
        // only after both succeed.
        val renreriaBid = renreriaBidRequestJob.await()
        val externalBid = externalBidRequestJob.await()
        bannerImpl.selectBid(renreriaBid, externalBid)
    }
}
