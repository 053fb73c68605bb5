/*
 * Initializes the Unity Ads SDK and keeps its privacy metadata in step with a privacy state flow.
 * initialize stores the application context and returns at once if an earlier run succeeded. On
 * its first pass it subscribes to privacy updates, then writes mediation metadata and suspends
 * until the Unity initialization listener reports. Privacy updates write through the stored
 * context, which is set before the subscription is made.
 */
package mobi.renreria.adapter.unityads.core

import android.app.Activity
import android.content.Context
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.metadata.MediationMetaData
import com.unity3d.ads.metadata.MetaData
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.flow.StateFlow
import mobi.renreria.sdk.internal.adapter.AdNetworkInitializer
import mobi.renreria.sdk.internal.adapter.InitializationResult
import mobi.renreria.sdk.internal.adapter.Privacy
import mobi.renreria.sdk.internal.adapter.listen

object UnityAdsInitializer : AdNetworkInitializer {
    internal val ENABLE_LOGS = false

    /**
     * Set on every initialize call, before the early return, and read by updatePrivacy.
     */
    private lateinit var appContext: Context
    /**
     * Set only on completion, so a failed run leaves it false and the next call tries again.
     */
    private var isInitialized = false
    private var privacyListening = false

    override suspend fun initialize(
        activity: Activity,
        config: Map<String, String>,
        privacy: StateFlow<Privacy>
    ): InitializationResult {
        appContext = activity.applicationContext
        if (isInitialized) {
            return InitializationResult.Success
        }

        // Privacy listening is registered once, by the first call that gets past the initialized
        // check.
        if (!privacyListening) {
            privacyListening = true
            privacy.listen(::updatePrivacy)
        }

        MediationMetaData(
            activity.applicationContext
        ).apply {
            setName("Renreria")
            setVersion(BuildConfig.SDK_VERSION_NAME)
            set("adapter_version", BuildConfig.SDK_VERSION_NAME)
            commit()
        }

        // suspendCoroutine resumes with Success or Error from whichever listener method Unity
        // calls; the game id comes from the gameID config entry, and test mode is off.
        return suspendCoroutine { continuation ->
            UnityAds.initialize(
                activity,
                config["gameID"] ?: "",
                false,
                object : IUnityAdsInitializationListener {
                    override fun onInitializationComplete() {
                        isInitialized = true
                        continuation.resume(InitializationResult.Success)
                    }

                    override fun onInitializationFailed(
                        error: UnityAds.UnityAdsInitializationError?,
                        message: String?
                    ) {
                        continuation.resume(InitializationResult.Error(message ?: ""))
                    }
                })
        }
    }

    /**
     * Each non-null field commits its own MetaData, and a null field leaves the value written
     * earlier unchanged.
     */
    private fun updatePrivacy(state: Privacy) {
        state.gdprConsent?.let { consent ->
            MetaData(appContext).apply {
                set("gdpr.consent", consent)
                commit()
            }
        }

        // Inverted: ccpaDoNotSell true writes privacy.consent false.
        state.ccpaDoNotSell?.let { consent ->
            MetaData(appContext).apply {
                set("privacy.consent", !consent)
                commit()
            }
        }

        // Also inverted: underAgeOfConsent true writes privacy.useroveragelimit false.
        state.underAgeOfConsent?.let { consent ->
            MetaData(appContext).apply {
                set("privacy.useroveragelimit", !consent)
                commit()
            }
        }
    }
}
