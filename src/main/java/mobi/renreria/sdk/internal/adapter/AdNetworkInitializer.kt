/*
 * Suspending start-up contract for one ad network, given config and live privacy state.
 */
package mobi.renreria.sdk.internal.adapter

import android.app.Activity
import kotlinx.coroutines.flow.StateFlow

interface AdNetworkInitializer {
  suspend fun initialize(activity: Activity, config: Map<String, String>, privacy: StateFlow<Privacy>): InitializationResult
}
