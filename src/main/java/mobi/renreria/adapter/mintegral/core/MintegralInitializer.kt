/*
 * Starts the Mintegral SDK once and suspends the caller until the SDK's callback reports success
 * or failure. It also keeps the SDK's privacy settings in step with a privacy StateFlow. The
 * initialized flag is set only on success, so calling initialize again after a failure retries the
 * SDK init. The privacy subscription is added at most once across calls, and updatePrivacy relies
 * on the appContext stored before it subscribes.
 */
package mobi.renreria.adapter.mintegral.core

import android.app.Activity
import android.content.Context
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener
import kotlinx.coroutines.flow.StateFlow
import mobi.renreria.sdk.internal.adapter.AdNetworkInitializer
import mobi.renreria.sdk.internal.adapter.InitializationResult
import mobi.renreria.sdk.internal.adapter.Privacy
import mobi.renreria.sdk.internal.adapter.listen
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal object MintegralInitializer : AdNetworkInitializer {
    val ENABLE_LOGS = false

    private var initialized = false
    private var privacyListening = false
    private lateinit var appContext: Context

    override suspend fun initialize(
        activity: Activity,
        config: Map<String, String>,
        privacy: StateFlow<Privacy>,
    ): InitializationResult {
        if (initialized) return InitializationResult.Success
        appContext = activity.applicationContext

        val sdk = MBridgeSDKFactory.getMBridgeSDK()
        // A missing appID or appKey is passed to the SDK as an empty string.
        val props = sdk.getMBConfigurationMap(
            config["appID"] ?: "",
            config["appKey"] ?: "",
        )

        // Flipped before subscribing, so a retry after a failed init does not add a second
        // listener.
        if (!privacyListening) {
            privacyListening = true
            privacy.listen { updatePrivacy(it) }
        }

        return suspendCoroutine { continuation ->
            sdk.init(props, activity, object : SDKInitStatusListener {
                override fun onInitSuccess() {
                    initialized = true
                    continuation.resume(InitializationResult.Success)
                }

                override fun onInitFail(errorMessage: String?) {
                    continuation.resume(InitializationResult.Error())
                }
            })
        }
    }

    val isInitialized: Boolean get() = initialized

    private fun updatePrivacy(privacy: Privacy) {
        val sdk = MBridgeSDKFactory.getMBridgeSDK()
        // Null fields are skipped, so the SDK's earlier setting stays as it was; consent true maps
        // to 1 and false to 0.
        privacy.gdprConsent?.let {
            sdk.setConsentStatus(appContext, if (it) 1 else 0)
        }
        privacy.ccpaDoNotSell?.let {
            sdk.setDoNotTrackStatus(appContext, it)
        }
    }
}
