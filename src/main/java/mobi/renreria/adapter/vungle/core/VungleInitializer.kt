/*
 * Starts the Vungle SDK and turns its callback-based startup into a suspending call that returns
 * an initialization result. If the SDK already reports itself initialized, the call returns
 * Success at once and init is not run again. On success it logs the valid placements when logging
 * is on. It then subscribes to the privacy flow so later GDPR and CCPA choices are passed on to
 * Vungle. The first callback decides the result, and any later callback is ignored.
 */
package mobi.renreria.adapter.vungle.core

import android.app.Activity
import android.util.Log
import com.vungle.warren.InitCallback
import com.vungle.warren.Plugin
import com.vungle.warren.Vungle
import com.vungle.warren.Vungle.Consent
import com.vungle.warren.VungleApiClient.WrapperFramework
import com.vungle.warren.VungleSettings
import com.vungle.warren.error.VungleException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.flow.StateFlow
import mobi.renreria.sdk.internal.adapter.AdNetworkInitializer
import mobi.renreria.sdk.internal.adapter.InitializationResult
import mobi.renreria.sdk.internal.adapter.InitializationResult.Success
import mobi.renreria.sdk.internal.adapter.Privacy
import mobi.renreria.sdk.internal.adapter.listen

object VungleInitializer : AdNetworkInitializer {

    private const val CONSENT_MESSAGE_VERSION = "1.0.0"
    /**
     * This is hard-coded to false, so every log call guarded by it in this adapter is skipped.
     */
    val ENABLE_LOGS = false

    private fun updatePrivacy(privacy: Privacy) {
        privacy.gdprConsent?.let {
            Vungle.updateConsentStatus(if (it) Consent.OPTED_IN
                else Consent.OPTED_OUT, CONSENT_MESSAGE_VERSION)
        }
        // A CCPA "do not sell" value of true maps to OPTED_OUT, the opposite sense of the GDPR
        // flag above.
        privacy.ccpaDoNotSell?.let {
            Vungle.updateCCPAStatus(if (it) Consent.OPTED_OUT else Consent.OPTED_IN)
        }
    }

    override suspend fun initialize(
        activity: Activity,
        config: Map<String, String>,
        privacy: StateFlow<Privacy>,
    ): InitializationResult = if (isInitialized()) {
        Success
    } else suspendCoroutine { continuation ->
        Plugin.addWrapperInfo(WrapperFramework.vunglehbs, "5.0.0")
        // The SDK settings turn off automatic banner refresh.
        val settings = VungleSettings.Builder().disableBannerRefresh().build()
        Vungle.init(config["appID"] ?: "",
            activity.applicationContext,
            object : InitCallback {
                override fun onSuccess() {
                    Vungle.getValidPlacements().forEach {
                        if (ENABLE_LOGS) Log.i("VungleInitializer",
                            "valid Vungle placements: $it")
                    }
                    // Privacy updates are wired up only after a successful init, and on error no
                    // listener is attached.
                    privacy.listen(::updatePrivacy)
                    continuation.tryResume(Success)
                }

                override fun onError(exception: VungleException?) {
                    // The exception detail is dropped, so callers only see a generic Error result.
                    continuation.tryResume(InitializationResult.Error())
                }

                override fun onAutoCacheAdAvailable(placementId: String?) {}
            },
            settings)
    }

    fun isInitialized(): Boolean = Vungle.isInitialized()
}

// A continuation can only be resumed once; later callbacks are ignored.
private fun <T> Continuation<T>.tryResume(result: T) {
    try {
        resume(result)
    } catch (e: Exception) {
    }
}
