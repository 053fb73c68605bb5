package `in`.mellavo.admon

import `in`.mellavo.admon.adSources.admob.interstitial.AdmobInterstitialModel
import `in`.mellavo.admon.adSources.admob.rewarded.AdmobRewardedModel
import `in`.mellavo.admon.adSources.postbid.PostBidConstants
import `in`.mellavo.admon.features.DataBaseHelper
import `in`.mellavo.admon.model.adUnitModel.AdUnitIt
import `in`.mellavo.admon.model.adUnitModel.AdUnitRv
import `in`.mellavo.admon.multiMediation.placementController.MultiMediationDecisionMaker
import `in`.mellavo.admon.networks.AdmobNet
import `in`.mellavo.admon.networks.BidmachineNet
import `in`.mellavo.admon.networks.InmobiNet
import `in`.mellavo.admon.networks.NetworkInterface
import `in`.mellavo.admon.networks.NetworkCallbackInterface
import `in`.mellavo.admon.src.AdmonTestApp
import `in`.mellavo.admon.src.controller.Mediation
import kotlinx.coroutines.runBlocking
import org.cocos2dx.lib.Cocos2dxLocalStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The Kotlin layer from the program's start. The player comes from an older build (its Flutter
 * historic file is on the device) and the game's saved state puts them in the multi-mediation and
 * post-bid experiments; this first session runs single mediation, and stores the multi-mediation
 * flag for the next. The mediation keeps its state for the process, so the tests share one start.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS talks to the local server, as in the launcher
class AdmonMediationTest {

    companion object {
        private var seeded = false

        @BeforeClass
        @JvmStatic
        fun startServer() = StandInTls.start("runtime-config.example", "assets.example")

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

        /** What the device holds before the start: the old build's history and the game's saved experiments and runtimes. */
        fun seed(experiments: Map<String, Int>, runtimes: Map<String, String>) {
            val context = RuntimeEnvironment.getApplication()
            val flutterDir = File(context.filesDir.parent, "app_flutter").apply { mkdirs() }
            File(flutterDir, "flutter-14-HistoricalClient.json").writeText(
                """{"interstitialCPMs":[3.0,1.0,2.0,2.0,2.0,2.0],"timeToCPMnImpsIT":{"1700000000":[5.0,2]}}"""
            )
            Cocos2dxLocalStorage.setContext(context)
            Cocos2dxLocalStorage.init("jsb.sqlite", "data")
            val arr = experiments.entries.joinToString(",") { """{"expName":"${it.key}","chosenVariant":"${it.value}"}""" }
            Cocos2dxLocalStorage.setItem("bliss_experiments.json", """{"arr":[$arr]}""")
            Cocos2dxLocalStorage.setItem("bliss_runtime.json", org.json.JSONObject(mapOf("rawRuntime" to runtimes)).toString())
        }
    }

    private lateinit var app: AdmonTestApp

    @Before
    fun start() {
        if (!seeded) {
            seeded = true
            seed(
                mapOf("admon_multi_mediation_v2" to 1, "admon_postbid" to 1),
                mapOf(
                    // MAX only, no install-source rules, no blocked country, no memory or phase limit
                    "admon_multimed_var1" to "MX::-1:0:-1",
                    // post-bid interstitial for everyone: InMobi, first request after 100 ms, last 10 imps
                    "admon_pb_it_var1" to "-1:im:0:100:0:0:-1:10:30:1.0:1.0:1.0:1.0:1.0:1.0:1.0:0",
                ),
            )
        }
        app = AdmonTestApp.startWithAds()
    }

    /** Jobs 1 and 2: the start migrates the old history, stores the multi-mediation flag and the runtime's ad units. */
    @Test
    fun startMigratesHistoryStoresTheFlagAndTheRuntimeAdUnits() {
        // variant 1 of "admon_multi_mediation_v2" with an eligible runtime: stored as "1" for the next start
        waitFor("multi_mediation_flag", { DataBaseHelper.getFromSettings("multi_mediation_flag") }) { it == "1" }
        assertEquals(false, Mediation.getInstance().getIsMultiMediationEnabled())
        assertEquals("1", DataBaseHelper.getFromSettings("FLUTTER_MIGRATION_STATUS_v2"))
        // per-mille CPMs become per-impression revenues, newest first (other jobs may add newer ones)
        val historic = AdmonMediation.instance.featureController.historicClient
        assertEquals(listOf(0.003, 0.001, 0.002, 0.002, 0.002, 0.002), runBlocking { historic.getRevenueLatestNImps(1, 20) }.takeLast(6))
        // only the "psg" subtree of the downloaded runtime is kept
        val stored = waitFor("stored runtime", { DataBaseHelper.getFromFile("AD_UNIT_JSON_STORE.json") }) { it != null && it.startsWith("{\"bn\"") }
        assertTrue(stored, stored!!.contains("\"mx-14-it\""))
    }

    /** Job 9: a shown interstitial's impression is stored and answers the historic queries. */
    @Test
    fun aShownInterstitialIsStoredAsAnImpression() {
        val historic = AdmonMediation.instance.featureController.historicClient
        val before = waitFor("history", { historic.getImpsRevenueSumForAdType(1, 7) }) { true }
        assertTrue(Mediation.showAnyAdAvailableNative(1, "gameplay", ""))
        app.idle(6)
        val sum = waitFor("interstitial imps", { historic.getImpsRevenueSumForAdType(1, 7) }) { it.first == before.first + 1 }
        assertTrue(sum.second > before.second)
        // the latest impression is the one shown, at the revenue the ad was filled at
        assertEquals(sum.second - before.second, runBlocking { historic.getRevenueLatestNImps(1, 1) }.single(), 1e-9)
    }

    /** Job 6: with enough history the post-bid interstitial starts and InMobi fills it. */
    @Test
    fun postBidFillsItsInterstitialFromInMobi() {
        val postBid = AdmonMediation.instance.posBidAds
        waitFor("post-bid interstitial", { postBid.isAnyAdUnitAvailable(PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME) }) { it }
        assertTrue(postBid.isItEnabledForUser())
    }
    /** Job 6: AdMob's post-bid instance serves an interstitial, then a rewarded ad whose reward is reported. */
    @Test
    fun anAdmobPostBidRewardedAdAfterAnInterstitialGrantsItsReward() {
        val events = CopyOnWriteArrayList<String>()
        val callbacks = object : NetworkCallbackInterface {
            override fun onAdLoaded(placementId: String, revenue: Double, network: String, creativeId: String?, networkAdId: String?) { events += "loaded $placementId" }
            override fun onAdLoadFailed(placementId: String, network: String, errorMsg: String, requestId: Int) { events += "load failed $placementId" }
            override fun onAdDisplayed(placementId: String, revenue: Double, network: String, requestId: Int) {}
            override fun onAdDisplayFailed(placementId: String, requestId: Int, errorMsg: String) {}
            override fun onAdHidden(placementId: String, requestId: Int) { events += "hidden $placementId" }
            override fun onAdClicked(placementId: String, requestId: Int) {}
            override fun onUserRewarded(placementId: String, requestId: Int) { events += "rewarded $placementId" }
            override fun onSdkInitialized(placementId: String) { events += "init" }
        }
        val net = AdmobNet()
        net.initialize(callbacks)
        waitFor("admob init", { events.toList() }) { "init" in it }
        assertTrue(net.loadInterstitialAd("pb-it", 1.0, 1, callbacks))
        waitFor("interstitial", { events.toList() }) { "loaded pb-it" in it }
        assertTrue(net.loadRewardedAd("pb-rv", 1.0, 2, callbacks))
        waitFor("rewarded", { events.toList() }) { "loaded pb-rv" in it }
        assertTrue(net.showRewardedAd("pb-rv"))
        waitFor("closed", { events.toList() }) { "hidden pb-rv" in it }
        assertTrue(events.toString(), "rewarded pb-rv" in events)
    }

    /** Job 6: AdMob's post-bid object holds an interstitial and a rewarded ad, and each reports its own request id. */
    @Test
    fun eachAdmobPostBidAdReportsItsOwnRequestId() = assertEachAdReportsItsOwnRequestId(AdmobNet(), "pb-it", "pb-rv")

    /** Job 6: the same for InMobi's post-bid object. */
    @Test
    fun eachInmobiPostBidAdReportsItsOwnRequestId() = assertEachAdReportsItsOwnRequestId(InmobiNet(), "101", "303")

    /** Job 6: the same for BidMachine's post-bid object. */
    @Test
    fun eachBidmachinePostBidAdReportsItsOwnRequestId() = assertEachAdReportsItsOwnRequestId(BidmachineNet(), "bd-it", "bd-rv")

    /** Loads an interstitial (request 7) and a rewarded ad (request 8), shows the interstitial, destroys its slot, then shows the rewarded ad. */
    private fun assertEachAdReportsItsOwnRequestId(net: NetworkInterface, itPlacement: String, rvPlacement: String) {
        val events = CopyOnWriteArrayList<String>()
        val callbacks = object : NetworkCallbackInterface {
            override fun onAdLoaded(placementId: String, revenue: Double, network: String, creativeId: String?, networkAdId: String?) { events += "loaded $placementId" }
            override fun onAdLoadFailed(placementId: String, network: String, errorMsg: String, requestId: Int) {}
            override fun onAdDisplayed(placementId: String, revenue: Double, network: String, requestId: Int) {}
            override fun onAdDisplayFailed(placementId: String, requestId: Int, errorMsg: String) {}
            override fun onAdHidden(placementId: String, requestId: Int) { events += "hidden $placementId $requestId" }
            override fun onAdClicked(placementId: String, requestId: Int) {}
            override fun onUserRewarded(placementId: String, requestId: Int) {}
            override fun onSdkInitialized(placementId: String) { events += "init" }
        }
        net.initialize(callbacks)
        waitFor("init", { events.toList() }) { "init" in it }
        assertTrue(net.loadInterstitialAd(itPlacement, 1.0, 7, callbacks))
        assertTrue(net.loadRewardedAd(rvPlacement, 1.0, 8, callbacks))
        waitFor("loads", { events.toList() }) { "loaded $itPlacement" in it && "loaded $rvPlacement" in it }
        assertTrue(net.showInterstitialAd(itPlacement))
        waitFor("interstitial closed", { events.filter { e -> e.startsWith("hidden") } }) { it.size == 1 }
        net.destroy(1)
        assertTrue(net.showRewardedAd(rvPlacement))
        val hidden = waitFor("rewarded closed", { events.filter { e -> e.startsWith("hidden") } }) { it.size == 2 }
        assertEquals(listOf("hidden $itPlacement 7", "hidden $rvPlacement 8"), hidden)
    }

    /** An AdMob rewarded ad being shown still reports its close when a load of its unit is asked for meanwhile. */
    @Test
    fun anAdmobRewardedAdBeingShownReportsItsCloseDespiteALoadOfItsUnit() {
        val model = AdmobRewardedModel(MultiMediationDecisionMaker.instance.adMobAds.admobRewardedController, "AMRV9")
        val unit = AdUnitRv(9, "AMRV9", 3, "am-rv-9", "w2e", "", 3, 5)
        assertTrue(model.loadRewardedAd(unit))
        waitFor("rewarded", { model.isRewardedAdLoaded() }) { it }
        assertTrue(model.showRewardedAd())
        model.loadRewardedAd(unit) // asked for while the ad is being shown
        waitFor("closed", { ShadowLog.getLogsForTag("Admon").map { it.msg } }) { "mediation log: adsSdk: multiMediation: admobAds: onAdClosed: AMRV9" in it }
    }

    /** The same for an AdMob interstitial. */
    @Test
    fun anAdmobInterstitialBeingShownReportsItsCloseDespiteALoadOfItsUnit() {
        val model = AdmobInterstitialModel(MultiMediationDecisionMaker.instance.adMobAds.admobInterstitialController, "AMIT9")
        val unit = AdUnitIt(9, "AMIT9", 1, "am-it-9", "w2e", "", 5, 1)
        assertTrue(model.loadInterstitialAd(unit))
        waitFor("interstitial", { model.isInterstitialLoaded() }) { it }
        assertTrue(model.showInterstitialAd())
        model.loadInterstitialAd(unit) // asked for while the ad is being shown
        waitFor("closed", { ShadowLog.getLogsForTag("Admon").map { it.msg } }) { "mediation log: adsSdk: multiMediation: admobAds: onAdClosed: AMIT9" in it }
    }
}
