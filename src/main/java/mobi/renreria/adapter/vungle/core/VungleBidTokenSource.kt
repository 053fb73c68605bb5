/*
 * Supplies a bid token by asking Vungle for the available bid tokens for the app context once the
 * SDK is initialized. Before that it returns null and logs the reason, but only when logging is
 * on.
 */
package mobi.renreria.adapter.vungle.core

import android.util.Log
import com.vungle.warren.Vungle
import mobi.renreria.sdk.internal.adapter.BidTokenSource
import mobi.renreria.sdk.internal.common.AppServiceLocator

object VungleBidTokenSource : BidTokenSource {
    override suspend operator fun invoke(): String? = if (VungleBidInitializer.isInitialized()) {
        Vungle.getAvailableBidTokens(AppServiceLocator.appContext)
    } else {
        if (VungleInitializer.ENABLE_LOGS) Log.i("VungleBidTokenSource", "Vungle not yet initialized. Cannot obtain bid token")
        null
    }
}
