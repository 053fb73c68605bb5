/*
 * Connects the Tapjoy SDK and keeps its privacy policy in step with a privacy StateFlow.
 * initialize returns at once after an earlier successful connect. Otherwise it hands updatePrivacy
 * to the flow's listen helper and suspends until Tapjoy calls back with connect success or
 * failure. On success it sets isInitialized and starts ActivityLifecycleListener, so start and
 * stop forwarding begins only after a connection. ENABLE_LOGS is read here and by the interstitial
 * adapter.
 */
package mobi.renreria.adapter.tapjoy.core

import android.app.Activity

import com.tapjoy.TJConnectListener
import com.tapjoy.Tapjoy

import java.util.Hashtable

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.flow.StateFlow

import mobi.renreria.sdk.internal.adapter.AdNetworkInitializer
import mobi.renreria.sdk.internal.adapter.InitializationResult
import mobi.renreria.sdk.internal.adapter.Privacy
import mobi.renreria.sdk.internal.adapter.listen

internal object TapjoyInitializer : AdNetworkInitializer {

    @Suppress("PropertyName")
    val ENABLE_LOGS = false

    private var isInitialized = false
    private var privacyListening = false

    /**
     * A null field leaves the matching Tapjoy setting untouched. gdprConsent true sends "1" and
     * false sends "0", and either value also marks the user as subject to GDPR. ccpaDoNotSell
     * picks one of two fixed strings.
     */
    private fun updatePrivacy(privacy: Privacy) {
        with(Tapjoy.getPrivacyPolicy()) {
            privacy.gdprConsent?.let {
                setUserConsent(if (it) "1" else "0")
                setSubjectToGDPR(true)
            }

            privacy.ccpaDoNotSell?.let {
                setUSPrivacy(if (it) "1YYN" else "1YNN")
            }

            privacy.underAgeOfConsent?.let {
                setBelowConsentAge(it)
            }
        }
    }

    override suspend fun initialize(
        activity: Activity,
        config: Map<String, String>,
        privacy: StateFlow<Privacy>
    ): InitializationResult {
        // Only a successful connect sets the flag. After a failure, a later call connects again;
        // the privacy listener is attached once.
        if (isInitialized) {
            return InitializationResult.Success
        }
        if (!privacyListening) {
            privacyListening = true
            privacy.listen(::updatePrivacy)
        }
        // The coroutine resumes from whichever connect callback Tapjoy invokes. Both outcomes
        // resume with a result, so connect failure never throws to the caller.
        return suspendCoroutine { cont ->
            Tapjoy.setDebugEnabled(ENABLE_LOGS)
            Tapjoy.setActivity(activity)

            val context = activity.applicationContext
            // A missing sdkKey entry is passed on as an empty key, so the outcome is left to
            // Tapjoy's callbacks.
            val key = config["sdkKey"].orEmpty()
            Tapjoy.connect(context, key, Hashtable<String, Any>(), object : TJConnectListener {
                override fun onConnectSuccess() {
                    isInitialized = true
                    ActivityLifecycleListener.tryStartListening(activity)
                    cont.resume(InitializationResult.Success)
                }

                override fun onConnectFailure() {
                    cont.resume(InitializationResult.Error())
                }
            })
        }
    }
}
