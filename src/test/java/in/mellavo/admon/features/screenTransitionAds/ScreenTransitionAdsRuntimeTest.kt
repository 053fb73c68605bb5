package `in`.mellavo.admon.features.screenTransitionAds

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 12's runtime rules: screen table, app-open reload units and the sets that turn it off. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ScreenTransitionAdsRuntimeTest {
    private val set = "1_14:50:3:180_180_-1_120_60_-1:2:4:Shop Popup@-1:1_0:Home@2^Shop@0^bad^Daily@x:-1_14:1.5_1.2:AO1_AO12_X_AO:2:0.5:1:25:0:300"

    @Test
    fun fieldsAreParsed() {
        val rt = ScreenTransitionAdsRuntime()
        assertTrue(rt.loadRuntimes(set))
        assertEquals(14, rt.nonPayerMinDiff)
        assertEquals(mapOf("home" to 2, "shop" to 0), rt.eligibleScreensData)
        assertEquals(listOf("shoppopup", ""), rt.popUpConsiderationVals)
        assertTrue(rt.puzzleTransitionSwitch)
        assertFalse(rt.otherScreensTransitionSwitch)
        assertEquals(listOf("app_open_1", "app_open_12"), rt.appOpenReloadAdUnits)
        assertEquals(300, rt.showCallDelay)
    }

    @Test
    fun shortSetsOrNoScreensTurnTheFeatureOff() {
        assertFalse(ScreenTransitionAdsRuntime().loadRuntimes(set.substringBeforeLast(":")))
        assertFalse(ScreenTransitionAdsRuntime().loadRuntimes(set.replace("Home@2^Shop@0^bad^Daily@x", "-1")))
        assertFalse(ScreenTransitionAdsRuntime().loadRuntimes(set.replace("180_180_-1_120_60_-1", "180_180")))
    }
}
