/*
 * Supplies a bidder token for auctions, fetched on the IO dispatcher and cached after the first
 * non-null result.
 */
package mobi.renreria.adapter.fb.core

import com.facebook.ads.BidderTokenProvider

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import mobi.renreria.sdk.internal.adapter.BidTokenSource

object FBBidTokenSource : BidTokenSource {

    private var token: String? = null

    private suspend fun getToken() = withContext(Dispatchers.IO) {
        runCatching { BidderTokenProvider.getBidderToken(appContext) }.getOrNull()
    }

    /**
     * Returns null while FBInitializer is not ready; a failed fetch gives null, which is not
     * cached, so the next call tries again.
     */
    override suspend fun invoke(): String? = if (!FBBidInitializer.isInitialized) null
    else token ?: getToken().also { token = it }
}
