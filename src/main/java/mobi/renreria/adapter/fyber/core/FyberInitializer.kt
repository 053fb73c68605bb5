/*
 * Sets up the Fyber marketplace SDK and keeps its privacy settings in step with the host's privacy
 * state. The suspend initialize call first subscribes updatePrivacy to the privacy flow. It then
 * turns the SDK's callback-based init into a coroutine result, resuming with Success or Error from
 * the reported status. Two flags on this shared object record a finished init and the active
 * subscription, so repeated calls skip work already done.
 */
package mobi.renreria.adapter.fyber.core

import android.app.Activity
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener
import kotlinx.coroutines.flow.StateFlow
import mobi.renreria.sdk.internal.adapter.AdNetworkInitializer
import mobi.renreria.sdk.internal.adapter.InitializationResult
import mobi.renreria.sdk.internal.adapter.Privacy
import mobi.renreria.sdk.internal.adapter.listen
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal object FyberInitializer : AdNetworkInitializer {

    private var isInitialized: Boolean = false
    private var privacyListening = false

    private fun updatePrivacy(privacy: Privacy) {
        // GDPR consent is forwarded only when known; a null value leaves the SDK's earlier setting
        // in place.
        privacy.gdprConsent?.let(InneractiveAdManager::setGdprConsent)
        // The do-not-sell flag picks one of two fixed US privacy strings, and a null flag sends
        // neither.
        privacy.ccpaDoNotSell?.let { doNotSell ->
            if (doNotSell) {
                InneractiveAdManager.setUSPrivacyString("1YYN")
            } else {
                InneractiveAdManager.setUSPrivacyString("1YNN")
            }
        }
    }

    override suspend fun initialize(
        activity: Activity,
        config: Map<String, String>,
        privacy: StateFlow<Privacy>,
    ): InitializationResult {
        // Only a successful init sets the flag, so later calls return Success at once, while a
        // failed init is retried on the next call. The privacy listener is added once.
        return if (isInitialized) {
            InitializationResult.Success
        } else {
            if (!privacyListening) {
                privacyListening = true
                // Each later emission of the privacy flow is passed to updatePrivacy, not just the
                // current value.
                privacy.listen(::updatePrivacy)
            }
            suspendCoroutine { continuation ->
                InneractiveAdManager.initialize(
                    activity.applicationContext,
                    config["appID"].orEmpty(),
                    OnFyberMarketplaceInitializedListener { status ->
                        val result = if (status === OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY) {
                            isInitialized = true
                            InitializationResult.Success
                        } else {
                            InitializationResult.Error()
                        }
                        continuation.resume(result)
                    },
                )
            }
        }
    }
}
