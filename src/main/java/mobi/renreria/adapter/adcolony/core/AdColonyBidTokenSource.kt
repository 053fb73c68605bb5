/*
 * Turns AdColony's callback-based signal collection into a suspending call that yields the signals
 * string, or null when the initializer hasn't finished or collection fails.
 */
package mobi.renreria.adapter.adcolony.core

import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonySignalsListener
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import mobi.renreria.sdk.internal.adapter.BidTokenSource

internal object AdColonyBidTokenSource : BidTokenSource {
  override suspend fun invoke(): String? = suspendCoroutine { continuation ->
    if (!AdColonyBidInitializer.isInitialized()) {
      // The continuation must still be resumed on this early path, or the caller would stay
      // suspended.
      continuation.resume(null)
      return@suspendCoroutine
    }

    AdColony.collectSignals(object : AdColonySignalsListener() {
      override fun onSuccess(signals: String?) {
        continuation.resume(signals)
      }

      override fun onFailure() {
        continuation.resume(null)
      }
    })
  }
}
