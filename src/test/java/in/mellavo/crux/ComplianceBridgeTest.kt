/*
 * Checks the consent flow through ComplianceBridge under Robolectric: a full accept on the first
 * layer, a granular choice on the second layer, and the safe-mode update check. Each test scripts
 * the user's answer through UsercentricsBanner's static fields (nextInteraction,
 * granularAccepted), starts the flow, then idles the main looper so the queued answers run before
 * it asserts on the banner's show count, AppLovin's consent flag and
 * ComplianceBridge.appliedConsents.
 */
package `in`.mellavo.crux

import android.app.Activity
import android.app.Application
import co.mellavo.crux_sdk_android.safemode.SafeModeCallback
import co.mellavo.crux_sdk_android.safemode.SafeModePlugin
import com.applovin.sdk.AppLovinPrivacySettings
import com.usercentrics.sdk.mediation.data.UsercentricsMediation
import com.usercentrics.sdk.ui.UsercentricsBanner
import com.usercentrics.sdk.ui.UsercentricsUserInteraction
import `in`.mellavo.crux.compliance.ComplianceBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ComplianceBridgeTest {
    private lateinit var activity: Activity

    /**
     * Runs before each test: it gives Crux a fresh activity and zeroes the banner's show count, so
     * each test's count starts from 0.
     */
    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        Crux.activity = activity
        UsercentricsBanner.shown = 0
    }

    @Test
    fun consentIsCollectedOnceAndAppliedToTheAdSdks() {
        // With ACCEPT_ALL, the test expects AppLovin consent to be true and three consents with a
        // true status.
        UsercentricsBanner.nextInteraction = UsercentricsUserInteraction.ACCEPT_ALL
        ComplianceBridge.initialise(activity, "buSg9G6_YocdGm")
        // the SDK answers once its settings have loaded, after the call returns
        ShadowLooper.idleMainLooper()
        assertEquals(1, UsercentricsBanner.shown)
        assertEquals("BDeDM2ymomUyGd", UsercentricsMediation.firebaseTemplateId)
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity))
        // appliedConsents is nullable, so !! fails the test at once if initialise applied nothing.
        val applied = ComplianceBridge.appliedConsents!!
        assertEquals("CP111", applied.tcString)
        assertEquals("buSg9G6_YocdGm", applied.ucSettings["settingsId"])
        // count { it.status } counts only the granted entries, so denied consents don't add to the
        // 3.
        assertEquals(3, applied.consents.count { it.status })

        // A choice is stored: a second start shows nothing and applies the stored consents.
        ComplianceBridge.initialise(activity, "buSg9G6_YocdGm")
        ShadowLooper.idleMainLooper()
        // Still 1, not 2, because the stored choice means the banner is not shown on the second
        // start.
        assertEquals(1, UsercentricsBanner.shown)
    }

    @Test
    fun secondLayerSavesAGranularChoice() {
        UsercentricsBanner.nextInteraction = UsercentricsUserInteraction.GRANULAR
        // Only the service named Adjust is granted, so AppLovin's consent reads false below.
        UsercentricsBanner.granularAccepted = setOf("Adjust")
        // The plugin gets its settings ID directly here, before the second layer is asked for, so
        // ComplianceBridge.initialise is not called in this test.
        co.mellavo.crux_sdk_android.compliance.UserCentrics.UserCentricBridgePlugin()
            .initialiseWithSettingId(activity, "8VzhezHgwM6Cx6") { _, _ -> }
        ComplianceBridge.showCMPSecondLayer()
        ShadowLooper.idleMainLooper()
        assertEquals(1, UsercentricsBanner.shown)
        assertFalse(AppLovinPrivacySettings.hasUserConsent(activity))
        // The TC string differs from CP111 in the accept-all test, so this value comes from the
        // granular answer.
        assertEquals("CP001", ComplianceBridge.appliedConsents!!.tcString)
    }

    @Test
    fun safeModeReportsNoUpdateWhenTheStoreCannotBeAsked() {
        // Callbacks are recorded in order, so listOf("none") means exactly one callback fired and
        // it was onNoUpdateAvailable.
        val outcomes = mutableListOf<String>()
        val plugin = SafeModePlugin()
        plugin.initialiseCallbacks(object : SafeModeCallback {
            override fun onUpdateAvailable() { outcomes.add("update") }
            override fun onNoUpdateAvailable() { outcomes.add("none") }
            override fun onTriggerPause() { outcomes.add("pause") }
        })
        plugin.checkForUpdates(activity)
        // The callback arrives through the main looper, so it must be idled before the assert.
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("none"), outcomes)
    }
}
