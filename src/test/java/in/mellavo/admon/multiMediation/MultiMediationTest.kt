package `in`.mellavo.admon.multiMediation

import android.content.Context
import `in`.mellavo.admon.AdmonMediationTest
import `in`.mellavo.admon.src.AdmonTestApp
import `in`.mellavo.admon.src.controller.Mediation
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/**
 * Job 3: the next start of a player in the multi-mediation experiment, whose first start stored the
 * flag: the Kotlin decision maker runs the ads from the consent given at the start.
 */
@RunWith(RobolectricTestRunner::class)
class MultiMediationTest {
    @Test
    fun theStoredFlagStartsMultiMediationWhichShowsAnInterstitialAndReportsItsRevenueAndClose() {
        RuntimeEnvironment.getApplication().getSharedPreferences("admon", Context.MODE_PRIVATE)
            .edit().putString("multi_mediation_flag", "1").commit()
        AdmonMediationTest.seed(mapOf("admon_multi_mediation_v2" to 1), mapOf("admon_multimed_var1" to "MX::-1:0:-1"))
        val app = AdmonTestApp.startWithAds()
        assertTrue(Mediation.getInstance().getIsMultiMediationEnabled())
        AdmonMediationTest.waitFor("interstitial loaded", { Mediation.isAnyAdAvailableNative(1, "gameplay", false) }) { it }

        app.js.clear()
        ShadowLog.clear()
        assertTrue(Mediation.showAnyAdAvailableNative(1, "gameplay", ""))
        // the stand-in's ad closes once it has played
        AdmonMediationTest.waitFor("dismissed", { app.idle(1); app.calls("adsObj.interstitialDismissed") }) { it.isNotEmpty() }
        assertTrue(app.js.toString(), app.js.any { it.startsWith("trackObj.processNativeTracking('max_ilrd:") })
        val firebase = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }
        assertTrue(firebase.toString(), firebase.any { it.startsWith("ad_impression_shown") && it.contains("adunit_name=MXIT0 ") && it.contains("publisher_revenue=0.00") })
    }
}
