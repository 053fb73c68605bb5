/*
 * Prepares Mintegral for bidding. It stores the application context in a file-level property, then
 * hands the call to MintegralInitializer. isInitialized returns that initializer's flag.
 */
package mobi.renreria.adapter.mintegral.core

import android.app.Activity
import android.content.Context
import kotlinx.coroutines.flow.StateFlow
import mobi.renreria.sdk.internal.adapter.AdNetworkInitializer
import mobi.renreria.sdk.internal.adapter.InitializationResult
import mobi.renreria.sdk.internal.adapter.Privacy

/**
 * Set only by initialize, so reading it earlier throws; the token source checks isInitialized
 * first.
 */
internal lateinit var appContext: Context

object MintegralBidInitializer : AdNetworkInitializer {

    internal val isInitialized: Boolean get() = MintegralInitializer.isInitialized

    override suspend fun initialize(
        activity: Activity,
        config: Map<String, String>,
        privacy: StateFlow<Privacy>,
    ): InitializationResult {
        appContext = activity.applicationContext
        return MintegralInitializer.initialize(activity, config, privacy)
    }
}
