/*
 * Uses the same one-launch-per-entry pattern over Renreria.config.adNetworks. Since launch returns
 * at once, the initializers' completion can only be observed through the receiver scope.
 */
package mobi.renreria.sdk.publisher

import android.app.Activity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Starts one coroutine per configured waterfall network; networks without a registered initializer are skipped.
internal suspend fun CoroutineScope.initializeWfNetworks(
    activity: Activity
) {
    val adNetworkInitializers = Renreria.adNetworkFactories.initializers()
    Renreria.config.adNetworks.forEach { adNetworkConfig ->
        launch {
            val network = adNetworkConfig.network
            // A network with no entry in the map is skipped, and no error is raised here.
            adNetworkInitializers[network]?.let {
                val wfConfig = adNetworkConfig.config
                it.initialize(
                    activity,
                    wfConfig,
                    Renreria.privacy
                )
            }
        }
    }
}
