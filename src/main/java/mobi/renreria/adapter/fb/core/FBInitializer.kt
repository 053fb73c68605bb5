/*
 * Starts the Audience Network SDK if it is not already running and then marks the adapter ready.
 * The result is always Success, whatever the config or privacy state.
 */
package mobi.renreria.adapter.fb.core

import android.app.Activity

import com.facebook.ads.AudienceNetworkAds

import kotlinx.coroutines.flow.StateFlow

import mobi.renreria.sdk.internal.adapter.AdNetworkInitializer
import mobi.renreria.sdk.internal.adapter.InitializationResult
import mobi.renreria.sdk.internal.adapter.Privacy

object FBInitializer : AdNetworkInitializer {

    var isInitialized = false
        private set

    override suspend fun initialize(
        activity: Activity,
        config: Map<String, String>,
        privacy: StateFlow<Privacy>
    ): InitializationResult {
        // This guard lets initialize run more than once without starting the SDK a second time.
        if (!AudienceNetworkAds.isInitialized(activity)) {
            AudienceNetworkAds.initialize(activity.applicationContext)
        }
        // FBBidTokenSource and FBBidInitializer read this flag.
        isInitialized = true
        return InitializationResult.Success
    }
}
