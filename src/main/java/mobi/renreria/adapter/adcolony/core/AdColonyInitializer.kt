/*
 * Configures the AdColony SDK once and keeps its privacy options current. The first initialize
 * call subscribes updatePrivacy to the privacy flow and then configures AdColony with the app id
 * and comma-separated zone ids from config. Later calls skip both steps and only report success.
 * Each privacy update builds a fresh options object, stores it for configure, and hands it to
 * AdColony.
 */
package mobi.renreria.adapter.adcolony.core

import android.app.Activity
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAppOptions
import kotlinx.coroutines.flow.StateFlow
import mobi.renreria.sdk.internal.adapter.AdNetworkInitializer
import mobi.renreria.sdk.internal.adapter.InitializationResult
import mobi.renreria.sdk.internal.adapter.Privacy
import mobi.renreria.sdk.internal.adapter.listen

object AdColonyInitializer : AdNetworkInitializer {

  private var initialized: Boolean = false
  fun isInitialized() = initialized
  private var adColonyOptions: AdColonyAppOptions? = null

  private fun parseZoneIds(zoneIds: String?): Array<String> {
    return try {
      // A missing entry gives an empty array, and "a,b" gives ["a","b"]; nothing is trimmed, so
      // "a, b" yields " b" with its leading space.
      zoneIds?.split(",")?.toTypedArray() ?: emptyArray()
    } catch (ex: Throwable) {
      emptyArray<String>()
    }
  }

  private fun updatePrivacy(privacy: Privacy) {
    val options = AdColonyAppOptions()
    privacy.gdprConsent?.let { gdprConsent ->
      options.setPrivacyFrameworkRequired("GDPR", true)
      // Consent true sends "1" and false sends "0"; the elvis fallback runs only if the call
      // before it yields null.
      options.setPrivacyConsentString("GDPR", if (gdprConsent) "1" else "0")
        ?: options.setPrivacyFrameworkRequired("GDPR", false)
    } ?: options.setPrivacyFrameworkRequired("GDPR", false)

    privacy.ccpaDoNotSell?.let { ccpaDoNotSell ->
      options.setPrivacyFrameworkRequired("CCPA", true)
      // The mapping is inverted here: ccpaDoNotSell true sends "0" and false sends "1".
      options.setPrivacyConsentString("CCPA", if (ccpaDoNotSell) "0" else "1")
        ?: options.setPrivacyFrameworkRequired("CCPA", false)
    } ?: options.setPrivacyFrameworkRequired("CCPA", false)

    // Null counts as false, so COPPA is required only when underAgeOfConsent is exactly true.
    options.setPrivacyFrameworkRequired("COPPA", privacy.underAgeOfConsent == true)
    adColonyOptions = options
    AdColony.setAppOptions(options)
  }

  override suspend fun initialize(
    activity: Activity,
    config: Map<String, String>,
    privacy: StateFlow<Privacy>,
  ): InitializationResult {
    if (!initialized) {
      privacy.listen(::updatePrivacy)
      AdColony.configure(
        activity,
        adColonyOptions,
        config["appID"] ?: "",
        *parseZoneIds(config["zoneIds"]),
      )
    }
    // Set only after configure returns, so isInitialized, and through it bid token collection,
    // stays false until configuration has run.
    initialized = true
    return InitializationResult.Success
  }

  val ENABLE_LOGS: Boolean = false
}
