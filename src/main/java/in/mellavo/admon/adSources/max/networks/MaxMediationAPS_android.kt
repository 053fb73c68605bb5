/*
 * Registers the app with the Amazon APS SDK on the UI thread, sets MRAID support, records an init
 * counter and, on staging builds only, enables APS test mode and logging.
 */
package `in`.mellavo.admon.adSources.max.networks

import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.MRAIDPolicy
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.util.Logger

fun initAPSPlatform(apsAppId: String) {
    val context = AndroidData.context
    // Without a context, registration is skipped and nothing is logged beyond this line.
    if (context == null) {
        Logger.d("mediation log: adsSdk: multiMediation: maxAPS: Android context is null, cannot initialize APS")
        return
    }
    
    context.runOnUiThread {
        try {
            // Every later step runs only if this registration does not throw.
            AdRegistration.getInstance(apsAppId, context)
            // Set supported MRAID versions
            AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
            // Applies the custom policy alongside the version list set just above.
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
            
            // Track APS SDK init callback
            AdmonMediation.getInstance().admonConfig.trackCounter(
                "aps_test", "init_callback", "APS_SDK_INIT", "", "", "", ""
            )
            
            // Enable test mode and logging for staging builds
            if (AdmonMediation.getInstance().admonConfig.getIsStagingBuild()) {
                // Skipped entirely for non-staging builds.
                AdRegistration.enableTesting(true)
                AdRegistration.enableLogging(true)
                Logger.d("mediation log: adsSdk: multiMediation: maxAPS: APS test mode and logging ENABLED")
            }
            
            Logger.d("mediation log: adsSdk: multiMediation: maxAPS: AdRegistration.getInstance completed with appId: $apsAppId")
        } catch (e: Exception) {
            Logger.d("mediation log: adsSdk: multiMediation: maxAPS: AdRegistration.getInstance failed: ${e.message}")
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }
}
