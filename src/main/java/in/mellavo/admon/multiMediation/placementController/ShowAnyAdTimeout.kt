/*
 * Waits up to 2000 ms for the show-result deferred; if it expires, withTimeout throws
 * TimeoutCancellationException instead of returning. showAnyAdAvailableBlock wraps this as a
 * CoroutineScope lambda.
 */
package `in`.mellavo.admon.multiMediation.placementController

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeout

internal class ShowAnyAdTimeout(private val future: CompletableDeferred<Boolean>) {


         suspend fun run(): Boolean {
        return withTimeout(2000L) { // 2-second timeout
            return@withTimeout future.await()
        }
    }


}

internal fun showAnyAdAvailableBlock(
    future: CompletableDeferred<Boolean>
): suspend kotlinx.coroutines.CoroutineScope.() -> Boolean = { ShowAnyAdTimeout(future).run() }
