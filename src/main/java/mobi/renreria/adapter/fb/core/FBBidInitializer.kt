/*
 * Stores the activity's application context so bid tokens can be fetched later, then hands
 * initialization to FBInitializer and returns its result unchanged; readiness is also read from
 * FBInitializer's flag.
 */
package mobi.renreria.adapter.fb.core

import android.app.Activity
import android.content.Context

import kotlinx.coroutines.flow.StateFlow

import mobi.renreria.sdk.internal.adapter.AdNetworkInitializer
import mobi.renreria.sdk.internal.adapter.InitializationResult
import mobi.renreria.sdk.internal.adapter.Privacy

// Application context kept for fetching bidder tokens.
var appContext: Context? = null
    private set

object FBBidInitializer : AdNetworkInitializer {

    override suspend fun initialize(
        activity: Activity, config: Map<String, String>, privacy: StateFlow<Privacy>
    ): InitializationResult {
        // Stored before delegating, because FBBidTokenSource passes this context to the token
        // fetch.
        appContext = activity.applicationContext
        return FBInitializer.initialize(activity, config, privacy)
    }

    internal val isInitialized: Boolean get() = FBInitializer.isInitialized
}
