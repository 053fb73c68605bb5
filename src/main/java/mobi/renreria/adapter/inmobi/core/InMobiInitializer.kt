/*
 * Starts the InMobi SDK and keeps its GDPR consent in step with a privacy flow. initialize
 * subscribes updatePrivacy to the flow, then suspends on InMobiSdk.init until the SDK's completion
 * listener resumes it with Success or with an Error holding the error text.
 */
package mobi.renreria.adapter.inmobi.core

import android.app.Activity
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import kotlinx.coroutines.flow.StateFlow
import mobi.renreria.sdk.internal.adapter.AdNetworkInitializer
import mobi.renreria.sdk.internal.adapter.InitializationResult
import mobi.renreria.sdk.internal.adapter.Privacy
import mobi.renreria.sdk.internal.adapter.listen
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Initializes the InMobi SDK.
 */
public object InMobiInitializer : AdNetworkInitializer {

    /**
     * Fixed switch read here and by the interstitial manager; when true the SDK logs at DEBUG
     * level and each manager callback logs its own name.
     */
    internal val ENABLE_LOGS = false

    private var isInitialized = false
    private var privacyListening = false

    private fun updatePrivacy(
        privacy: Privacy,
    ) {
        // Consent is sent only when the flow carries a non-null value; a null gdprConsent sends
        // nothing.
        privacy.gdprConsent?.let { gdprConsent ->
            val consentObject = JSONObject()
            consentObject.put("gdpr_consent_available", gdprConsent)
            // The gdpr key is fixed to "1" whatever the consent; only gdpr_consent_available
            // varies.
            consentObject.put("gdpr", "1")
            InMobiSdk.updateGDPRConsent(consentObject)
        }
    }

    override suspend fun initialize(
        activity: Activity,
        config: Map<String, String>,
        privacy: StateFlow<Privacy>,
    ): InitializationResult {
        if (ENABLE_LOGS) {
            InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG)
        }
        // Only a successful init sets this flag, so after an error the next call repeats
        // InMobiSdk.init. The privacy subscription is made once.
        if (isInitialized) {
            return InitializationResult.Success
        }

        if (!privacyListening) {
            privacyListening = true
            privacy.listen(::updatePrivacy)
        }
        // The coroutine stays suspended until onInitializationComplete calls resume, so if the SDK
        // never calls back this never returns, and a second callback would throw on the second
        // resume.
        return suspendCoroutine { continuation ->
            val accountID = config["accountID"] ?: ""
            val listener = object : SdkInitializationListener {
                override fun onInitializationComplete(e: Error?) {
                    val result = if (e == null) {
                        isInitialized = true
                        InitializationResult.Success
                    }
                    else {
                        InitializationResult.Error(e.toString())
                    }
                    continuation.resume(result)
                }
            }
            InMobiSdk.init(activity.applicationContext, accountID, null, listener)
        }
    }
}
