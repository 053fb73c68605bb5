/*
 * Starts the Chartboost SDK at most once for the lifetime of this object and passes privacy
 * choices to it as data-use consent. initialize stores the application context and hands
 * updatePrivacy to listen on the privacy StateFlow. It then starts Chartboost with the app ID and
 * signature taken from the configuration map. Later calls return Success straight away.
 */
package mobi.renreria.adapter.chartboost.core

import android.app.Activity
import android.content.Context
import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.Privacy.model.CCPA
import com.chartboost.sdk.Privacy.model.GDPR
import mobi.renreria.sdk.internal.adapter.AdNetworkInitializer
import mobi.renreria.sdk.internal.adapter.InitializationResult
import mobi.renreria.sdk.internal.adapter.Privacy
import mobi.renreria.sdk.internal.adapter.listen
import kotlinx.coroutines.flow.StateFlow

object ChartboostInitializer : AdNetworkInitializer {

    val ENABLE_LOGS = false
    private lateinit var appContext: Context

    private fun updatePrivacy(privacy: Privacy) {
        // A null GDPR value adds no consent record; true maps to behavioral consent and false to
        // non-behavioral.
        val gdprConsent = privacy.gdprConsent
        if (gdprConsent != null) {
            Chartboost.addDataUseConsent(
                appContext,
                GDPR(
                    when(gdprConsent) {
                        true -> GDPR.GDPR_CONSENT.BEHAVIORAL
                        false -> GDPR.GDPR_CONSENT.NON_BEHAVIORAL
                    }
                )
            )
        }
        // A true ccpaDoNotSell means the user opted out of sale, so it maps to OPT_OUT_SALE; false
        // maps to OPT_IN_SALE and null adds nothing.
        val ccpaDoNotSell = privacy.ccpaDoNotSell
        if (ccpaDoNotSell != null) {
            Chartboost.addDataUseConsent(
                appContext,
                CCPA(
                    when(ccpaDoNotSell) {
                        true -> CCPA.CCPA_CONSENT.OPT_OUT_SALE
                        false -> CCPA.CCPA_CONSENT.OPT_IN_SALE
                    }
                )
            )
        }
    }

    private var isInitialized = false

    override suspend fun initialize(activity: Activity, configuration: Map<String, String>, privacy: StateFlow<Privacy>): InitializationResult {
        // Assigned before the early return so that updatePrivacy has a context to pass to
        // addDataUseConsent.
        appContext = activity.applicationContext
        if (isInitialized) {
            return InitializationResult.Success
        }
        privacy.listen(::updatePrivacy)

        // Missing appID or appSignature keys are passed on as empty strings instead of failing
        // initialization.
        Chartboost.startWithAppId(
            activity.applicationContext,
            configuration["appID"] ?: "",
            configuration["appSignature"] ?: ""
        )

        isInitialized = true

        return InitializationResult.Success
    }
}
