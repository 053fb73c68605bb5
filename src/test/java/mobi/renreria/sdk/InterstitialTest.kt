/*
 * Tests the publisher Interstitial and RewardedInterstitial against FakeNetwork. Its fills and
 * showFails switches decide whether loads and shows succeed, and the tests read its loads counter.
 * The interstitial helper builds placement 7 with the given waterfall units and the fake network
 * registered for AdMob, and the listener's calls hold strings such as loaded:AdMob. Tests cover
 * load and show, show failures, back-off of a failing waterfall, the hourly cap under a
 * test-controlled clock, impression-level revenue data and the rewarded callback URL.
 */
package mobi.renreria.sdk

import android.app.Activity
import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.common.AppServiceLocator
import mobi.renreria.sdk.internal.core.ad.AdCap
import mobi.renreria.sdk.internal.core.api.config.AdNetwork
import mobi.renreria.sdk.internal.core.api.config.WaterfallAdUnit
import mobi.renreria.sdk.internal.core.contextualsignaling.AdPlacementTypeContextualSignals
import mobi.renreria.sdk.internal.core.contextualsignaling.AppSessionContextualSignals
import mobi.renreria.sdk.internal.core.ortb.model.FrameworkName
import mobi.renreria.sdk.internal.core.reporting.AdEventReporterImpl
import mobi.renreria.sdk.publisher.Interstitial
import mobi.renreria.sdk.publisher.RenreriaInterstitialAd
import mobi.renreria.sdk.publisher.RenreriaRewardedAd
import mobi.renreria.sdk.publisher.RewardedInterstitial
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import android.os.Looper
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import android.app.Application

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InterstitialTest {
    private lateinit var activity: Activity
    private val network = FakeNetwork()
    private val listener = RecordingListener()

    @Before
    fun setUp() {
        activity = startedActivity()
        sdkHost(activity)
    }

    /**
     * Builds an AdMob waterfall unit named "unit <id>" with the given priority and cpm; the
     * remaining arguments are the same for every test.
     */
    private fun unit(id: String, priority: Int, cpm: Long) =
        WaterfallAdUnit(id, "unit $id", AdNetwork.AdMob, priority, cpm, "exact", 1_000, emptyMap())

    /**
     * The AdMob entry maps to network.interstitials, so every load and show here goes through
     * FakeNetwork.
     */
    private fun interstitial(units: List<WaterfallAdUnit>, cap: AdCap = noCap()): RenreriaInterstitialAd = Interstitial(
        activity, "api", "access", 7, "WB0ITcontE_", "US", AbTestInfo(null, null), "pub", MutableStateFlow(null),
        FrameworkName.Native, 2, mapOf(AdNetwork.AdMob to network.interstitials), false, emptyMap(), emptyMap(), emptyMap(),
        null, 1_000, 10_000, 1_000, AdPlacementTypeContextualSignals(1), AppSessionContextualSignals(AppServiceLocator.appSessionRepository),
        units, cap, AdEventReporterImpl, listener,
    )

    /**
     * Passes null for both limits, unlike the capped test, which passes 1 and 5.
     */
    private fun noCap() = AdCap(7, null, null, AppServiceLocator.renreriaDb.adCapDao())

    @Test
    fun loadsFromTheWaterfallAndShowsWithTheListenerCallbacks() {
        val ad = interstitial(listOf(unit("a", 1, 2_000_000)))
        runUntil { ad.isAdLoaded() }
        // Calling load on an already loaded ad still produces the loaded callback, the first entry
        // in calls.
        ad.load()
        runUntil { listener.calls.isNotEmpty() }
        assertEquals("loaded:AdMob", listener.calls[0])

        ad.show()
        runUntil { listener.calls.any { it.startsWith("hidden") } }
        assertEquals(listOf("loaded:AdMob", "shown:AdMob", "clicked:AdMob", "hidden:AdMob"), listener.calls.toList())
        ad.destroy()
    }

    @Test
    fun showWithoutAnAdFails() {
        // With fills off nothing can load, so show finds no ad; loads > 0 confirms that
        // construction alone had already tried loading.
        network.fills = false
        val ad = interstitial(listOf(unit("a", 1, 0)))
        ad.show()
        runUntil { listener.calls.isNotEmpty() }
        assertEquals("showFailed:No ads loaded yet", listener.calls[0])
        assertTrue(network.loads > 0)
        ad.destroy()
    }

    @Test
    fun showThatFailsOnEveryAttemptReportsTheFailure() {
        val ad = interstitial(listOf(unit("a", 1, 0)))
        runUntil { ad.isAdLoaded() }
        // Switched on only after the ad loaded, so just the show fails, and a single showFailed
        // callback is expected.
        network.showFails = true
        ad.show()
        runUntil { listener.calls.isNotEmpty() }
        assertEquals(listOf("showFailed:Ad failed to show"), listener.calls.toList())
        ad.destroy()
    }

    @Test
    fun failingWaterfallBacksOffAfterTenFailures() {
        network.fills = false
        val ad = interstitial(listOf(unit("a", 1, 0), unit("b", 2, 0)))
        // Both units never fill. After ten load attempts, idling the main looper 500 ms must bring
        // no new attempt, while another 600 ms, 1,100 ms in all, lets attempts resume.
        runUntil { network.loads >= 10 }
        val loadsAtThreshold = network.loads
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        assertEquals(loadsAtThreshold, network.loads)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600))
        runUntil { network.loads > loadsAtThreshold }
        ad.destroy()
    }

    @Test
    fun hourlyCapBlocksLoadAfterTheCappedShowsAndResetsAnHourLater() {
        // AdCap reads the time through the lambda, so adding HOUR_MILLIS below moves its clock one
        // hour ahead without waiting.
        var now = 1_000_000L
        val dao = AppServiceLocator.renreriaDb.adCapDao()
        val cap = AdCap(7, 1, 5, dao) { now }
        val ad = interstitial(listOf(unit("a", 1, 0)), cap)
        runUntil { ad.isAdLoaded() }
        ad.show()
        runUntil { listener.calls.any { it.startsWith("hidden") } }
        // After one show the remaining cap is 0 and the stored row has hourAdsShown 1, so the next
        // load fails with Ad cap reached.
        runUntil { cap.remainingCap.value == 0 }
        assertEquals(1, runBlocking { dao.get(7) }?.hourAdsShown)
        ad.load()
        runUntil(what = { "${listener.calls}" }) { listener.calls.any { it.startsWith("loadFailed") } }
        assertTrue(listener.calls.toString(), listener.calls.contains("loadFailed:Ad cap reached"))
        ad.destroy()

        now += AdCap.HOUR_MILLIS
        // A new AdCap over the same dao reads the stored row with the clock an hour later and
        // reports 1 remaining again.
        val nextHour = AdCap(7, 1, 5, dao) { now }
        runUntil { nextHour.remainingCap.value == 1 }
        nextHour.destroy()
    }

    @Test
    fun ilrdListenerHearsLoadAndShowOfTheAd() {
        val loaded = java.util.concurrent.CopyOnWriteArrayList<mobi.renreria.sdk.publisher.RenreriaImpressionData>()
        val shown = java.util.concurrent.CopyOnWriteArrayList<mobi.renreria.sdk.publisher.RenreriaImpressionData>()
        mobi.renreria.sdk.publisher.Renreria.setILRDListener(object : mobi.renreria.sdk.publisher.RenreriaILRDListener {
            override fun onRenreriaILRDImpressionLoad(renreriaImpressionData: mobi.renreria.sdk.publisher.RenreriaImpressionData) { loaded += renreriaImpressionData }
            override fun onRenreriaILRDImpressionShow(renreriaImpressionData: mobi.renreria.sdk.publisher.RenreriaImpressionData) { shown += renreriaImpressionData }
        })
        val ad = interstitial(listOf(unit("a", 1, 2_000_000)))
        runUntil { loaded.isNotEmpty() }
        assertEquals("AdMob", loaded[0].networkName)
        // The unit's cpm of 2_000_000 is reported as revenue 2.0, a factor of one million.
        assertEquals(2.0, loaded[0].publisherRevenue!!, 0.0)
        assertEquals("WB0ITcontE_", loaded[0].placementName)
        assertEquals("a", loaded[0].networkAdUnitId)
        // The data for the ad to display equals what the load callback got, and the show callback
        // carries the same impressionId.
        assertEquals(loaded[0], ad.getAdToDisplayILRD())
        ad.show()
        runUntil { shown.isNotEmpty() }
        assertEquals(loaded[0].impressionId, shown[0].impressionId)
        // The ILRD listener is set on Renreria, not on this ad, so it is cleared before the test
        // ends.
        mobi.renreria.sdk.publisher.Renreria.setILRDListener(null)
        ad.destroy()
    }

    @Test
    fun rewardedShowRewardsTheUserAndSendsTheServerCallbackWithItsMacrosFilled() {
        // Rewarded placement 12, with a user id containing a space and a callback template whose
        // {USER_ID}, {EVENT_ID}, {EVENT_TOKEN}, {NETWORK_NAME} and {PLACEMENT_NAME} macros get
        // filled.
        val ad: RenreriaRewardedAd = RewardedInterstitial(
            activity, "api", "access", 12, "WB0RVcontE_", "US", AbTestInfo(null, null), "pub", MutableStateFlow("player 1"),
            "https://rewards.example/cb?user={USER_ID}&event={EVENT_ID}&token={EVENT_TOKEN}&net={NETWORK_NAME}&place={PLACEMENT_NAME}",
            FrameworkName.Native, 1, mapOf(AdNetwork.AdMob to network.rewarded), false, emptyMap(), emptyMap(), emptyMap(),
            null, 1_000, 10_000, 1_000, AdPlacementTypeContextualSignals(1), AppSessionContextualSignals(AppServiceLocator.appSessionRepository),
            listOf(unit("r", 1, 5_000_000)), AdCap(12, null, null, AppServiceLocator.renreriaDb.adCapDao()), AdEventReporterImpl, listener, "10.0.0.1",
        )
        runUntil { ad.isAdLoaded() }
        val impressionId = ad.getAdToDisplayILRD()!!.impressionId
        ad.show()
        runUntil { listener.calls.any { it.startsWith("hidden") } }
        assertEquals(listOf("shown:AdMob", "videoStarted", "videoCompleted", "rewarded", "hidden:AdMob"), listener.calls.toList())

        val workManager = androidx.work.WorkManager.getInstance(activity) as androidx.work.impl.WorkManagerImpl
        val io = java.util.concurrent.Executors.newSingleThreadExecutor()
        // Reads the url input of every enqueued work spec from WorkManager's own database on a
        // separate thread, keeping only the rewards host's callbacks.
        fun callbackUrls() = io.submit<List<String>> {
            workManager.getWorkInfos(androidx.work.WorkQuery.fromStates(androidx.work.WorkInfo.State.ENQUEUED)).get()
                .mapNotNull { workManager.workDatabase.workSpecDao().getWorkSpec(it.id.toString())?.input?.getString("url") }
                .filter { it.startsWith("https://rewards.example/") }
        }.get()
        runUntil { callbackUrls().isNotEmpty() }
        // Expected token: SHA-1 of the impression id followed by the access key, as lowercase hex;
        // a byte of -1 formats as ff, because negative bytes are taken as unsigned.
        val token = java.security.MessageDigest.getInstance("SHA-1").digest((impressionId + "access").toByteArray())
            .joinToString("") { "%02x".format(it) }
        assertEquals(
            "https://rewards.example/cb?user=player+1&event=$impressionId&token=$token&net=AdMob&place=WB0RVcontE_",
            callbackUrls().single(),
        )
        ad.destroy()
    }
}
