package `in`.mellavo.admon.multiMediation.AbInfra

import android.app.Activity
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationTest.Companion.waitFor
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.StandInTls
import `in`.mellavo.admon.TestAdmonConfig
import `in`.mellavo.admon.features.DataBaseHelper
import `in`.mellavo.admon.multiMediation.placementController.MultiMediationDecisionMaker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Job 2: initFeatures fetches the runtime JSON from the stand-in config server and stores its ad units. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS talks to the local server, as in the launcher
class RuntimeJsonDownloadTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = StandInTls.start("runtime-config.example", "assets.example")
    }

    @Test
    fun initFeaturesFetchesAndStoresTheRuntimeAdUnits() {
        AndroidData.setPlatformActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        val ready = CountDownLatch(1)
        AdmonMediation.instance.initialize(TestAdmonConfig(), object : AdmonMediation.InitializationCallback {
            override fun onSuccess() = ready.countDown()
            override fun onError(exception: Exception) = throw exception
        })
        assertTrue(ready.await(10, TimeUnit.SECONDS))
        AdmonMediation.instance.initFeatures(MultiMediationDecisionMaker.instance, true)
        // only the "psg" subtree of the downloaded runtime is kept
        val stored = waitFor("stored runtime", { DataBaseHelper.getFromFile("AD_UNIT_JSON_STORE.json") }) { it?.contains("mx-9-it") == true }
        assertTrue(stored, stored!!.startsWith("{\"bn\""))
        val units = waitFor("ad units", { AbJsonDownloader().getAdUnits("1") }) { it != null }!!
        assertEquals("mx-9-rv", units["MXRV0"]!!.defaultAdUnit)
    }
}
