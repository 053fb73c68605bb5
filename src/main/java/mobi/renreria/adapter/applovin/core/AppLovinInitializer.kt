/*
 * Initializes the AppLovin SDK once and exposes the resulting instance to the banner factory. The
 * first initialize call stores the application context, subscribes to privacy updates, creates the
 * SDK instance from the "sdkKey" config entry, and suspends until AppLovin's initialization
 * callback fires. Later calls return Success at once. Each privacy emission passes the non-null
 * consent, do-not-sell and age-restriction flags on to AppLovinPrivacySettings.
 */
package mobi.renreria.adapter.applovin.core

import android.app.Activity
import android.content.Context
import androidx.annotation.Keep
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings
import kotlinx.coroutines.flow.StateFlow
import mobi.renreria.sdk.internal.adapter.AdNetworkInitializer
import mobi.renreria.sdk.internal.adapter.InitializationResult
import mobi.renreria.sdk.internal.adapter.Privacy
import mobi.renreria.sdk.internal.adapter.listen
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

@Keep
object AppLovinInitializer : AdNetworkInitializer {

    private lateinit var appContext: Context
    private var isInitialized = false
    /**
     * Null until initialize runs; read by AppLovinBannerFactory.
     */
    var applovinSdkInstance: AppLovinSdk? = null

    override suspend fun initialize(activity: Activity, config: Map<String, String>, privacy: StateFlow<Privacy>): InitializationResult {
        if (isInitialized) {
            return InitializationResult.Success
        }
        // Must be set before listen, because updatePrivacy reads appContext, and a lateinit read
        // before assignment throws UninitializedPropertyAccessException.
        appContext = activity.applicationContext

        privacy.listen(::updatePrivacy)

        val initializationSettings = AppLovinSdkSettings(activity)

        applovinSdkInstance = AppLovinSdk.getInstance(config["sdkKey"], initializationSettings, activity)

        return suspendCoroutine { continuation ->
            applovinSdkInstance?.initializeSdk {
                isInitialized = true
                continuation.resume(InitializationResult.Success)
            }
        }
    }

    private fun updatePrivacy(privacy: Privacy) {
        privacy.gdprConsent?.let { AppLovinPrivacySettings.setHasUserConsent(it, appContext) }
        privacy.ccpaDoNotSell?.let { AppLovinPrivacySettings.setDoNotSell(it, appContext) }
        privacy.underAgeOfConsent?.let { AppLovinPrivacySettings.setIsAgeRestrictedUser(it, appContext) }
    }
}
