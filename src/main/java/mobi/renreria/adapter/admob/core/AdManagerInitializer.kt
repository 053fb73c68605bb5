/*
 * Initializes the Ad Manager network by passing all arguments to AdMobInitializer, so both
 * networks share one Mobile Ads startup, its initialized flag and its privacy subscription.
 */
package mobi.renreria.adapter.admob.core

import android.app.Activity
import kotlinx.coroutines.flow.StateFlow
import mobi.renreria.sdk.internal.adapter.AdNetworkInitializer
import mobi.renreria.sdk.internal.adapter.InitializationResult
import mobi.renreria.sdk.internal.adapter.Privacy

object AdManagerInitializer : AdNetworkInitializer {
    override suspend fun initialize(
        activity: Activity,
        config: Map<String, String>,
        privacy: StateFlow<Privacy>,
    ): InitializationResult {
        return AdMobInitializer.initialize(
            activity = activity,
            config = config,
            privacy = privacy
        )
    }
}
