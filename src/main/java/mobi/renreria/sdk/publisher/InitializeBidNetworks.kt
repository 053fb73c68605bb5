/*
 * Starts initialization of each configured bidding network in its own child coroutine of the
 * receiver scope. Because launch does not wait, this returns before the initializers finish.
 */
package mobi.renreria.sdk.publisher

import android.app.Activity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Starts one coroutine per configured bidding network; networks without a registered initializer are skipped.
internal suspend fun CoroutineScope.initializeBidNetworks(
    activity: Activity
) {
    // Read once, so every launched coroutine looks up the same initializer map.
    val bidAdNetworkInitializers = Renreria.bidAdNetworkFactories.initializers()
    Renreria.config.bidAdNetworks.forEach { bidAdNetworkConfig ->
        launch {
            val bidAdNetwork = bidAdNetworkConfig.bidAdNetwork
            bidAdNetworkInitializers[bidAdNetwork]?.let {
                val bidAdNetworkConfigMap = bidAdNetworkConfig.config
                it.initialize(
                    activity,
                    bidAdNetworkConfigMap,
                    Renreria.privacy
                )
            }
        }
    }
}
