/*
 * Initializes IronSource once per process and keeps the SDK's consent and metadata in step with
 * the privacy flow. Banners use the mediated init, while interstitial and rewarded video use the
 * demand-only init, and both take the appKey from config. A call after the first success returns
 * Success without touching the SDK again.
 */
package mobi.renreria.adapter.ironsource.core

import android.app.Activity
import com.ironsource.mediationsdk.IronSource
import kotlinx.coroutines.flow.StateFlow
import mobi.renreria.sdk.internal.adapter.AdNetworkInitializer
import mobi.renreria.sdk.internal.adapter.InitializationResult
import mobi.renreria.sdk.internal.adapter.Privacy
import mobi.renreria.sdk.internal.adapter.listen

object IronSourceInitializer : AdNetworkInitializer {
    val ENABLE_LOGS = false

    private var isInitialized = false

    /**
     * Applies only the privacy fields that are non-null, so a null leaves IronSource's earlier
     * setting in place. ccpaDoNotSell and underAgeOfConsent are sent as their string form under
     * the metadata keys below.
     */
    private fun updatePrivacy(privacy: Privacy) {
        privacy.gdprConsent?.let { IronSource.setConsent(it) }
        privacy.ccpaDoNotSell?.let { IronSource.setMetaData("do_not_sell", "$it") }
        privacy.underAgeOfConsent?.let { IronSource.setMetaData("is_child_directed", "$it") }
    }

    override suspend fun initialize(
        activity: Activity,
        config: Map<String, String>,
        privacy: StateFlow<Privacy>
    ): InitializationResult {
        if (isInitialized) {
            return InitializationResult.Success
        }

        // Subscribes before either init call, so updatePrivacy is attached by the time the SDK
        // starts.
        privacy.listen(::updatePrivacy)

        val appKey = config["appKey"] ?: ""

        // Init banners
        IronSource.init(activity, appKey, IronSource.AD_UNIT.BANNER)

        // Init interstitial & rewarded
        IronSource.initISDemandOnly(
            activity, appKey,
            *arrayOf(
                IronSource.AD_UNIT.INTERSTITIAL,
                IronSource.AD_UNIT.REWARDED_VIDEO
            )
        )

        isInitialized = true

        return InitializationResult.Success
    }
}
