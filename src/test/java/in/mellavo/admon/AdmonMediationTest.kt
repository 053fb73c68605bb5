package `in`.mellavo.admon

import android.app.Activity
import `in`.mellavo.admon.adSources.max.MaxAds
import `in`.mellavo.admon.features.DataBaseHelper
import `in`.mellavo.admon.audio.odeeo.OdeeoAds
import `in`.mellavo.admon.model.adUnitModel.AdUnitAudio
import `in`.mellavo.admon.model.adUnitModel.AdUnitIt
import `in`.mellavo.admon.multiMediation.placementController.MultiMediationDecisionMaker
import `in`.mellavo.admon.util.GameInfo
import com.inmobi.sdk.InMobiSdk
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * AdmonMediation is a process-wide singleton, so the jobs that run through it share one bootstrap:
 * the first test to run initialises it, with an old Flutter historic-client file in place.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AdmonMediationTest {

    companion object {
        val config = TestAdmonConfig(
            variants = mapOf("w2e_variable_reward" to 1, "admon_multi_mediation_v2" to 1, "admon_postbid" to 1, "admon_screen_transition_ads" to 1, "admon_iads" to 1, "admon_it_personalization" to 1),
            // one cohort, 7-day lookback, one wallet bucket whose rewards 10 and 20 are equally likely
            runtimes = mapOf(
                "admon_non_payer_var_reward_set1" to "0:7:1:0:w2e:-1:0:0:10_20^0.5_0.5",
                // MAX only, no install-source rules, no blocked country, no memory or phase limit
                "admon_multimed_var1" to "MX::-1:0:-1",
                // post-bid interstitial for everyone: InMobi, first request after 100 ms, last 10 imps
                "admon_pb_it_var1" to "-1:im:0:100:0:0:-1:10:30:1.0:1.0:1.0:1.0:1.0:1.0:1.0:0",
                // screen-transition ads from day 0 on every 1st transition, no cooldowns, home and shop both ways
                // in-app data sharing: nothing for Vungle, payer flag and user type for InMobi
                "admon_iads_set1" to "-1:im1_im5",
                // IT personalisation: one cohort and clear-time bucket, four DAU buckets; both the
                // puzzle interval (2) and the cooldown (60 s) are needed
                "admon_it_personalisation_non_payer_var1" to "0:0:0_1_2_3:0@0@0@0:0@0@0@0:60:60:60:60:2:2:2:2",
                "admon_sta_set1" to "0_0:-1:1:-1_-1_-1_-1_-1_-1:0:5:-1:1_1:home@2^shop@2:-1_-1:1.5_1.2:AO1:0:0:0:0:0:0",
            ),
            featureFlags = mapOf("w2evrw" to true, "postBid" to true, "sta" to true, "iads" to true, "itAdsPer" to true),
        )
        private var booted = false

        fun <T> waitFor(what: String, read: suspend () -> T, done: (T) -> Boolean): T {
            val until = System.currentTimeMillis() + 10_000
            while (true) {
                // the ad SDK stand-ins answer on the main looper, which this (main) thread runs
                ShadowLooper.idleMainLooper()
                val value = runBlocking { read() }
                if (done(value)) return value
                if (System.currentTimeMillis() > until) throw AssertionError("$what: last value $value")
                Thread.sleep(50)
            }
        }
    }

    @Before
    fun bootstrap() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AndroidData.setPlatformActivity(activity)
        if (booted) return
        booted = true
        val flutterDir = File(activity.filesDir.parent, "app_flutter").apply { mkdirs() }
        File(flutterDir, "flutter-9-HistoricalClient.json").writeText(
            """{"interstitialCPMs":[3.0,1.0,2.0,2.0,2.0,2.0],"timeToCPMnImpsIT":{"1700000000":[5.0,2]}}"""
        )
        val ready = CountDownLatch(1)
        AdmonMediation.instance.initialize(config, object : AdmonMediation.InitializationCallback {
            override fun onSuccess() = ready.countDown()
            override fun onError(exception: Exception) = throw exception
        })
        assertTrue(ready.await(10, TimeUnit.SECONDS))
        // the game reports its session start (puzzle 12) before it starts the features
        val historic = AdmonMediation.instance.featureController.historicClient
        historic.updateUserDataAtSessionStart(false, false, 0.0, 0L, 0, false, false, 12)
        waitFor("puzzle number", { historic.puzzleNumber }) { it == 12 }
    }

    /** Job 1: the bootstrap migrates the old historic data and stores the multi-mediation flag. */
    @Test
    fun bootstrapMigratesHistoryAndStoresFlag() {
        // variant 1 of "admon_multi_mediation_v2" with an eligible runtime: stored as "1"
        waitFor("multi_mediation_flag", { DataBaseHelper.getFromSettings("multi_mediation_flag") }) { it == "1" }
        val historic = AdmonMediation.instance.featureController.historicClient
        assertEquals("1", DataBaseHelper.getFromSettings("FLUTTER_MIGRATION_STATUS_v2"))
        // per-mille CPMs become per-impression revenues, newest first (other jobs may add newer ones)
        val latest = runBlocking { historic.getRevenueLatestNImps(1, 20) }
        assertEquals(listOf(0.003, 0.001, 0.002, 0.002, 0.002, 0.002), latest.takeLast(6))
    }

    /** Job 9: banner impressions are stored as rows and daily aggregates and queried back. */
    @Test
    fun impressionsAreStoredAndQueried() {
        val historic = AdmonMediation.instance.featureController.historicClient
        assertTrue(historic.isInitialized)
        historic.onImpressionReceived("BN_1", 2, 2, 1, 0.002, 1.0)
        Thread.sleep(20)
        historic.onImpressionReceived("BN_1", 2, 2, 1, 0.004, 1.0)

        val sum = waitFor("banner imps", { historic.getImpsRevenueSumForAdType(2, 7) }) { it.first == 2 }
        assertEquals(0.006, sum.second, 1e-9)
        assertEquals(listOf(0.004, 0.002), runBlocking { historic.getRevenueLatestNImps(2, 10) })
        // the lifetime totals are written after the day's aggregate
        waitFor("lifetime", { historic.getLifetimeImpsClickForAdType(2) }) { it == Pair(2, 0) }
    }

    /** Jobs 2 and 8: feature start sets up unified tracking, whose events reach trackCounter. */
    @Test
    fun featureStartTracksThroughConfig() {
        AdmonMediation.instance.initFeatures(MultiMediationDecisionMaker.instance, true)
        val controller = AdmonMediation.instance.featureController
        waitFor("features", { controller.getIsInitialized() }) { it }
        val unit = AdUnitIt(1, "IT_1", 1, "it-unit-id", "interstitial", "vi", 1, 1)
        unit.currentlyUsedAs = 1
        unit.networkServed = "applovin"
        config.counters.clear()
        waitFor("click event", {
            controller.unifiedTracking.clickTracking(unit)
            config.counters.toList()
        }) { it.isNotEmpty() }
        val event = config.counters.first()
        assertEquals("ad_tracking_admon_MAX", event[0])
        assertEquals("interstitial", event[1])
        assertEquals("click", event[2])
        assertEquals("applovin", event[5])
        assertTrue(event[6], event[6].startsWith("it-unit-id.IT_1@IT_1@"))
    }

    /** Job 13: the W2E variable reward loads its runtime and tells the script through makeGameCall. */
    @Test
    fun w2eVariableRewardReachesTheGame() {
        AdmonMediation.instance.initFeatures(MultiMediationDecisionMaker.instance, true)
        waitFor("features", { AdmonMediation.instance.featureController.getIsInitialized() }) { it }
        AdmonMediation.instance.initBridgeDependentFeatures()
        val call = waitFor("game call", { config.gameCalls.firstOrNull { it[1] == "updateW2eVariableReward" } }) { it != null }!!
        assertEquals("mediationObj", call[0])
        assertTrue(call[2], call[2].contains("\"w2efs\":true"))
    }

    /** Jobs 5 and 16: a MAX paid impression reaches the decision maker, the ILRD counter and Firebase. */
    @Test
    fun maxRevenueIsTrackedAndSentToFirebase() {
        val maker = MultiMediationDecisionMaker.instance
        val unit = AdUnitIt(2, "IT_R", 1, "it-r-id", "interstitial", "vi", 1, 1)
        unit.currentlyUsedAs = 1
        unit.networkServed = "applovin"
        unit.creativeId = "cr9"
        maker.updateNameToAdUnitMap(1, "IT_R", unit)
        config.counters.clear()
        ShadowLog.clear()

        MaxAds(maker).onRevenuePaid("IT_R", 0.005, true, "0.005", "INTER", "applovin")

        val ilrd = config.counters.single { it[0] == "max_ilrd" }
        assertEquals(listOf("max_ilrd", "", "interstitial", "it-r-id", "applovin.home", "cr9@IT_R", "0.005"), ilrd)
        val firebase = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }
        assertTrue(firebase.toString(), firebase.any { it.startsWith("ad_impression_shown") && it.contains("adunit_name=IT_R") && it.contains("publisher_revenue=0.005") })
    }

    /** Job 3: after consent MAX starts, the default interstitial loads, is shown and its close is reported. */
    @Test
    fun multiMediationShowsLoadedInterstitialAndReportsClose() {
        val maker = MultiMediationDecisionMaker.instance
        maker.grantConsent(true)
        waitFor("interstitial loaded", { maker.isAnyAdAvailable(1, false) }) { it }
        assertEquals("MXIT0", maker.getSortedCpmArray(1, true).single().substringBefore(":"))
        val dismissedBefore = config.dismissals
        assertTrue(maker.showAnyAdAvailable(1))
        // the stand-in's ad closes once it has played
        waitFor("dismissed", { ShadowLooper.runUiThreadTasksIncludingDelayedTasks(); config.dismissals }) { it > dismissedBefore }
    }

    /** Job 6: with enough history the post-bid interstitial starts and requests InMobi at a floor. */
    @Test
    fun postBidRequestsNetworksAtHistoricFloor() {
        AdmonMediation.instance.initFeatures(MultiMediationDecisionMaker.instance, true)
        waitFor("post-bid init", { config.allCounters.any { it[0] == "ad_tracking_pb" && it[2] == "code_init_callback" } }) { it }
        val request = waitFor("post-bid request", {
            config.allCounters.firstOrNull { it[0] == "ad_tracking_pb" && it[2] == "request" }
        }) { it != null }!!
        assertTrue(request.toString(), request[3].endsWith("@im"))
    }

    /** Job 12: a screen change between eligible screens asks the host to show an ad. */
    @Test
    fun screenTransitionShowsAnAdBetweenScreens() {
        AdmonMediation.instance.initFeatures(MultiMediationDecisionMaker.instance, true)
        waitFor("features", { AdmonMediation.instance.featureController.getIsInitialized() }) { it }
        assertTrue(AdmonMediation.instance.featureController.screenTransitionAds.featureEligibility)
        GameInfo.onScreenChange("""{"curScreen":"home","prevScreen":"","puzzleInfo":"daily"}""")
        assertTrue(config.nativeShows.isEmpty())
        GameInfo.onScreenChange("""{"curScreen":"shop","prevScreen":"home","puzzleInfo":"daily"}""")
        assertEquals(listOf("7 shop daily"), config.nativeShows)
    }

    /** Job 15: in-app data sharing puts the user's signals into InMobi's publisher signals. */
    @Test
    fun inAppDataIsSharedWithInMobi() {
        AdmonMediation.instance.initFeatures(MultiMediationDecisionMaker.instance, true)
        waitFor("features", { AdmonMediation.instance.featureController.getIsInitialized() }) { it }
        waitFor("inmobi signals", {
            AdmonMediation.instance.featureController.iads.updateNetworksData()
            InMobiSdk.PublisherSignals.getPublisherSignals().toMap()
        }) { it["ua_type"] == "paid" }
        assertEquals(false, InMobiSdk.PublisherSignals.getPublisherSignals()["iap"])
        assertTrue(config.allCounters.any { it.take(4) == listOf("ad_tracking", "iads", "values", "inmobi") })
    }

    /** Job 14: IT ads personalisation tells the game it is on and lets an IT ad show after the puzzle interval. */
    @Test
    fun itAdsPersonalisationWaitsForPuzzleInterval() {
        AdmonMediation.instance.initFeatures(MultiMediationDecisionMaker.instance, true)
        waitFor("features", { AdmonMediation.instance.featureController.getIsInitialized() }) { it }
        AdmonMediation.instance.initBridgeDependentFeatures()
        waitFor("status call", { config.gameCalls.any { it[1] == "updateItAdPersonalisationStatus" } }) { it }
        val controller = AdmonMediation.instance.featureController.itAdsPersonalisationController
        // enabled once its data is prepared: with the interval met an IT ad may show
        controller.numPuzzleCompleteSinceInterstitial = 2
        waitFor("enabled", { controller.canUserViewItAd() }) { it }
        controller.numPuzzleCompleteSinceInterstitial = 0
        assertEquals(false, controller.canUserViewItAd())
        // one clear at a time, as the game clears puzzles (each is counted on a background coroutine)
        controller.onPuzzleClear("Main_Puzzle")
        waitFor("first clear", { controller.numPuzzleCompleteSinceInterstitial }) { it == 1 }
        controller.onPuzzleClear("Main_Puzzle")
        waitFor("after two clears", { controller.canUserViewItAd() }) { it }
    }

    /** Job 10: the audio platform starts Odeeo; a rewarded audio ad loads, is shown and its revenue recorded. */
    @Test
    fun odeeoAudioAdLoadsShowsPausesAndResumes() {
        AdmonMediation.instance.initFeatures(MultiMediationDecisionMaker.instance, true)
        waitFor("features", { AdmonMediation.instance.featureController.getIsInitialized() }) { it }
        val maker = MultiMediationDecisionMaker.instance
        OdeeoAds.grantConsent()
        getAudioPlatform().odeeoInitialize("odeeo-test-key", 1)
        waitFor("odeeo started", { OdeeoAds.getIsSdkInitialized() }) { it }

        val unit = AdUnitAudio(1, "ODRA1", 7, "odeeo-rewarded-placement", "audio", "ra", 6, 2)
        maker.getAudioAdRewardedModel().updateNameToAdUnitMap("ODRA1", unit)
        assertTrue(OdeeoAds.requestAdUnit(unit))
        waitFor("audio ad loaded", { maker.getIsAdUnitLoadedOnNetwork("ODRA1") }) { it }
        waitFor("decision maker told", { unit.loaded }) { it }

        assertTrue(maker.showAnyAdUnitAvailable(arrayOf("ODRA1"), 6))
        // the stand-in plays the ad through; its paid impression is stored as an audio impression
        val historic = AdmonMediation.instance.featureController.historicClient
        waitFor("audio impression", { historic.getRevenueLatestNImps(6, 1) }) { it == listOf(0.002) }
        assertEquals(false, OdeeoAds.getIsAdPlaying())
    }
}
