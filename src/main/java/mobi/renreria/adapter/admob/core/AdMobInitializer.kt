/*
 * Starts the Google Mobile Ads SDK and keeps its global request configuration matched to the
 * privacy state. initialize returns success at once if an earlier run has completed. Otherwise it
 * hands updatePrivacy to the privacy flow, then suspends until MobileAds reports completion, sets
 * the flag and resumes with success. The config map is never read.
 */
package mobi.renreria.adapter.admob.core

import android.app.Activity
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.flow.StateFlow
import mobi.renreria.sdk.internal.adapter.AdNetworkInitializer
import mobi.renreria.sdk.internal.adapter.InitializationResult
import mobi.renreria.sdk.internal.adapter.Privacy
import mobi.renreria.sdk.internal.adapter.listen

/**
 * ADMOB
 */
internal object AdMobInitializer : AdNetworkInitializer {
    /**
     * Read by the banner callbacks to decide whether to log; it is a constant false here, so no
     * logging happens.
     */
    internal val ENABLE_LOGS = false
    /**
     * Set only inside the completion callback, not when initialization starts.
     */
    private var isInitialized: Boolean = false

    override suspend fun initialize(
        activity: Activity,
        config: Map<String, String>,
        privacy: StateFlow<Privacy>,
    ): InitializationResult {
        if (isInitialized) {
            return InitializationResult.Success
        }

        privacy.listen(::updatePrivacy)

        // The result is Success whatever initializationStatus reports; there is no failure path.
        return suspendCoroutine { continuation ->
            MobileAds.initialize(activity, object : OnInitializationCompleteListener {
                override fun onInitializationComplete(initializationStatus: InitializationStatus) {
                    isInitialized = true
                    continuation.tryResume(result = InitializationResult.Success)
                }
            })
        }
    }
}

// Resumes the continuation, ignoring failures such as an already resumed continuation
private fun <T> Continuation<T>.tryResume(result: T) {
    try {
        resume(result)
    } catch (e: Exception) {
    }
}

/**
 * Builds on the current global configuration, so settings not touched here are kept. Both tags
 * come from underAgeOfConsent: true maps to the TRUE constants, false to the FALSE ones, and null
 * to UNSPECIFIED.
 */
private fun updatePrivacy(privacy: Privacy) {
    MobileAds.setRequestConfiguration(
        MobileAds
            .getRequestConfiguration()
            .toBuilder()
            .setTagForUnderAgeOfConsent(
                when (privacy.underAgeOfConsent) {
                    true -> RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE
                    false -> RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE
                    null -> RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED
                }
            )
            .setTagForChildDirectedTreatment(
                when (privacy.underAgeOfConsent) {
                    true -> RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                    false -> RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
                    null -> RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED
                }
            )
            .build()
    )
}
