/*
 * Returns Mintegral's buyer UID as the bid token, or null until SDK initialization has succeeded.
 */
package mobi.renreria.adapter.mintegral.core

import com.mbridge.msdk.mbbid.out.BidManager
import mobi.renreria.sdk.internal.adapter.BidTokenSource

object MintegralBidTokenSource : BidTokenSource {
    override suspend fun invoke(): String? =
        if (MintegralBidInitializer.isInitialized) BidManager.getBuyerUid(appContext) else null
}
