package `in`.mellavo.admon

import android.app.Activity
import `in`.mellavo.admon.features.DataBaseHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HistoricClientTest {

    private fun <T> waitFor(what: String, read: suspend () -> T, done: (T) -> Boolean): T {
        val until = System.currentTimeMillis() + 10_000
        while (true) {
            val value = runBlocking { read() }
            if (done(value)) return value
            if (System.currentTimeMillis() > until) throw AssertionError("$what: last value $value")
            Thread.sleep(50)
        }
    }

    /** Bootstrap, then banner impressions stored as rows and daily aggregates and queried back. */
    @Test
    fun impressionsAreStoredAndQueried() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AndroidData.setPlatformActivity(activity)
        val config = TestAdmonConfig()
        val ready = CountDownLatch(1)
        AdmonMediation.instance.initialize(config, object : AdmonMediation.InitializationCallback {
            override fun onSuccess() = ready.countDown()
            override fun onError(exception: Exception) = throw exception
        })
        assertTrue(ready.await(10, TimeUnit.SECONDS))
        // the multi-mediation flag is stored once eligibility is computed (control group: "0")
        waitFor("multi_mediation_flag", { DataBaseHelper.getFromSettings("multi_mediation_flag") }) { it == "0" }

        val historic = AdmonMediation.instance.featureController.historicClient
        assertTrue(historic.isInitialized)
        historic.onImpressionReceived("BN_1", 2, 2, 1, 0.002, 1.0)
        Thread.sleep(20)
        historic.onImpressionReceived("BN_1", 2, 2, 1, 0.004, 1.0)

        val sum = waitFor("banner imps", { historic.getImpsRevenueSumForAdType(2, 7) }) { it.first == 2 }
        assertEquals(0.006, sum.second, 1e-9)
        val latest = runBlocking { historic.getRevenueLatestNImps(2, 10) }
        assertEquals(listOf(0.004, 0.002), latest)
        assertEquals(Pair(2, 0), runBlocking { historic.getLifetimeImpsClickForAdType(2) })
        assertTrue(config.exceptions.toString(), config.exceptions.isEmpty())
    }
}
