/*
 * Checks the ad event pipeline from reporter to tracker. AdEventReporterImpl writes each event as
 * a database row and queues the unique work RENRERIA_DCR, and AdEventReporterWorker later posts
 * the rows to the local server under /t/. One test expects rows to be deleted after the tracker
 * accepts them with 204. The other makes the tracker answer 500 and expects the row to remain.
 * runWorker runs the worker directly instead of through WorkManager's scheduler.
 */
package mobi.renreria.sdk

import android.app.Activity
import android.app.Application
import kotlinx.coroutines.runBlocking
import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.common.AppServiceLocator
import mobi.renreria.sdk.internal.core.api.config.AdNetwork
import mobi.renreria.sdk.internal.core.api.config.PlacementType
import mobi.renreria.sdk.internal.core.reporting.AdEventReporterImpl
import mobi.renreria.sdk.internal.core.reporting.AdPlacement
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EventReportingTest {
    private lateinit var activity: Activity
    private lateinit var server: LocalServer
    /**
     * The server handler reads this on every request, so setting it to false before the worker
     * runs makes the tracker answer 500.
     */
    private var trackerUp = true

    @Before
    fun setUp() {
        activity = startedActivity()
        sdkHost(activity)
        server = LocalServer { _, _ -> if (trackerUp) 204 to "" else 500 to "" }
        useLocalServer(server)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Placement id 7 is what the surviving row is checked against in the refusal test.
     */
    private val placement = AdPlacement(7, "ca-1", AdPlacement.ReportMeta.ReportMetaNetwork(AdNetwork.AdMob, "20.4.0"), PlacementType.Interstitial)

    @Test
    fun recordedEventsAreSentByTheWorkerAndDeletedOnceSent() {
        AdEventReporterImpl.reportClick(placement, AbTestInfo(3, "B"))
        // 1_500_000 is expected verbatim as "value":1500000 in the impression's JSON.
        AdEventReporterImpl.reportImpression(1_500_000, placement, AbTestInfo(3, "B"), 120)
        runUntil { runBlocking { AppServiceLocator.renreriaDb.impressionEventDao().getLatest() } != null }
        // the upload is queued right after the row is written
        runUntil { androidx.work.WorkManager.getInstance(activity).getWorkInfosForUniqueWork("RENRERIA_DCR").get().isNotEmpty() }
        // Success is expected here because the tracker answers every post with 204.
        assertEquals(androidx.work.ListenableWorker.Result.success(), runWorker())
        runUntil { server.requests.any { it.startsWith("POST /t/impressions") } && server.requests.any { it.startsWith("POST /t/clicks") } }
        // The impression row disappearing shows it was deleted after its post; the click row is
        // checked the same way below.
        runUntil { runBlocking { AppServiceLocator.renreriaDb.impressionEventDao().getLatest() } == null }

        val impression = server.requests.first { it.startsWith("POST /t/impressions") }
        assertTrue(impression, impression.contains("\"event\":\"IMPRESSION\"") && impression.contains("\"value\":1500000"))
        assertTrue(impression, impression.contains("\"adapter\":\"AdMob\"") && impression.contains("\"format\":\"INTERSTITIAL\""))
        assertNull(runBlocking { AppServiceLocator.renreriaDb.clickEventDao().getLatest() })
    }

    @Test
    fun aRowStaysWhileTheTrackerRefusesIt() {
        trackerUp = false
        AdEventReporterImpl.reportNetworkRequest(placement, AbTestInfo(null, null))
        runUntil { runBlocking { AppServiceLocator.renreriaDb.networkRequestEventDao().getLatest() } != null }
        // Its result is not asserted; the test only needs the post to have been tried and refused.
        runWorker()
        assertTrue(server.requests.toString(), server.requests.any { it.startsWith("POST /t/netrequests") })
        val row = runBlocking { AppServiceLocator.renreriaDb.networkRequestEventDao().getLatest() }
        // The row read back after the refused post still carries the placement id 7.
        assertEquals(7, row?.placement?.id)
    }

    /** Runs the reporting worker once, as WorkManager would when the network is up. */
    private fun runWorker(): androidx.work.ListenableWorker.Result {
        val executor = java.util.concurrent.Executors.newSingleThreadExecutor()
        // Hand-built parameters: a fresh id, empty input, no tags, zero for both counters, and
        // progress and foreground updaters that return completed futures, so any such call from
        // the worker finishes at once.
        val params = androidx.work.WorkerParameters(
            java.util.UUID.randomUUID(), androidx.work.Data.EMPTY, emptyList(), androidx.work.WorkerParameters.RuntimeExtras(), 0, 0,
            executor, androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor(executor), androidx.work.WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> com.google.common.util.concurrent.Futures.immediateFuture(null) }, { _, _, _ -> com.google.common.util.concurrent.Futures.immediateFuture(null) },
        )
        val worker = mobi.renreria.sdk.internal.core.reporting.AdEventReporterWorker(activity, params)
        var result: androidx.work.ListenableWorker.Result? = null
        // doWork runs on its own thread, leaving the test thread free to poll in runUntil until
        // the result is set.
        Thread { result = runBlocking { worker.doWork() } }.start()
        runUntil { result != null }
        return result!!
    }
}
