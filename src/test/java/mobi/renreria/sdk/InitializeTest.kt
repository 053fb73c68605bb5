/*
 * Checks Renreria.initialize against a local server that answers /api/waterfall with the CONFIG
 * below and every other path with 204 and no body. After the success callback, the test checks the
 * config request's keys and bundle, the stored country and placement lookup by name and type. It
 * also checks that a session start row was written. It then shows an interstitial for the config's
 * placement. Last, it checks that an interstitial and a banner for an unknown placement each
 * report a load failure.
 */
package mobi.renreria.sdk

import android.app.Activity
import android.app.Application
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import mobi.renreria.sdk.internal.common.AppServiceLocator
import mobi.renreria.sdk.internal.core.api.config.PlacementType
import mobi.renreria.sdk.publisher.BannerListener
import mobi.renreria.sdk.publisher.Renreria
import mobi.renreria.sdk.publisher.RenreriaAd
import mobi.renreria.sdk.publisher.RenreriaAdError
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
class InitializeTest {
    private lateinit var activity: Activity
    private lateinit var server: LocalServer

    @Before
    fun setUp() {
        activity = startedActivity()
        sdkHost(activity)
        server = LocalServer { path, _ ->
            if (path.startsWith("/api/waterfall")) 200 to CONFIG else 204 to ""
        }
        useLocalServer(server)
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun initializeFetchesTheConfigOfTheKeysAndReportsSuccess() {
        // Thread-safe list, since the test does not fix the thread the callback runs on.
        val status = CopyOnWriteArrayList<Boolean>()
        Renreria.initialize(activity, "KEY", "ACCESS") { ok, _ -> status += ok }
        runUntil { status.isNotEmpty() }

        assertEquals(listOf(true), status.toList())
        val request = server.requests.first { it.contains("/api/waterfall") }
        assertTrue(request, request.contains("apikey=KEY") && request.contains("acskey=ACCESS"))
        assertTrue(request, request.contains("\"bundle\":\"${activity.packageName}\""))
        // US comes from the config's country field.
        assertEquals("US", AppServiceLocator.country.value)
        val placement = runBlocking { Renreria.tryGetPlacement("WB0ITcontE_", PlacementType.Interstitial) }
        assertEquals(11, placement?.id)
        // The config declares the placement as INTERSTITIAL, so looking it up as a banner returns
        // null.
        assertNull(runBlocking { Renreria.tryGetPlacement("WB0ITcontE_", PlacementType.Banner) })
        // the session start of the new session is recorded for the tracker
        runUntil { runBlocking { AppServiceLocator.renreriaDb.sessionStartDao().getLatest() } != null }

        // the game's interstitial placement, served by the config's AdMob ad unit through its adapter
        val listener = RecordingListener()
        val ad = Renreria.createInterstitial(activity, "WB0ITcontE_", listener)
        runUntil { ad.isAdLoaded() }
        // load is called after the ad is already loaded, and the listener's first call,
        // loaded:AdMob, follows it.
        ad.load()
        runUntil { listener.calls.isNotEmpty() }
        ad.show()
        runUntil { listener.calls.any { it.startsWith("hidden") } }
        // AdMob is the config's only network, so all three callbacks name it.
        assertEquals(listOf("loaded:AdMob", "shown:AdMob", "hidden:AdMob"), listener.calls.toList())
        ad.destroy()

        // an unknown placement fails its load
        val unknown = Renreria.createInterstitial(activity, "nope", listener)
        unknown.load()
        // The three calls recorded above are still in the list, so the fourth entry is the unknown
        // placement's load result.
        runUntil { listener.calls.size > 3 }
        assertTrue(listener.calls.last(), listener.calls.last().startsWith("loadFailed:"))

        // and so does a banner of an unknown placement, whose listener the game sets right after creating it
        val bannerCalls = CopyOnWriteArrayList<String>()
        val banner = Renreria.createBanner(activity, "nope")
        // The listener is attached only after createBanner returns, yet the failure still reaches
        // it, exactly once.
        banner.setListener(object : BannerListener {
            override fun onAdLoadSuccess(ad: RenreriaAd) { bannerCalls += "loaded" }
            override fun onAdLoadFailed(error: RenreriaAdError) { bannerCalls += "loadFailed" }
            override fun onAdShowSuccess(ad: RenreriaAd) { bannerCalls += "shown" }
            override fun onAdShowFailed(error: RenreriaAdError) { bannerCalls += "showFailed" }
            override fun onAdHidden(ad: RenreriaAd) { bannerCalls += "hidden" }
            override fun onAdClicked(ad: RenreriaAd) { bannerCalls += "clicked" }
        })
        runUntil { bannerCalls.isNotEmpty() }
        assertEquals(listOf("loadFailed"), bannerCalls.toList())
        banner.destroy()
    }

    companion object {
        /**
         * One AdMob network, no bidders and one INTERSTITIAL placement, id 11, with a one-unit
         * waterfall (ad unit ca-1) and bidding disabled; trimIndent strips the common leading
         * whitespace.
         */
        val CONFIG = """
            {"id":"cfg-1","publisherId":42,"country":"US","preCacheSize":2,"ip":"10.0.0.1",
             "networks":[{"id":1,"adapterName":"AdMob","adapterNetworkConfig":{"appId":"app"}}],
             "bidders":[],
             "placements":[{"id":11,"placementName":"WB0ITcontE_","type":"INTERSTITIAL","refresh":null,
               "hourlyCap":null,"dailyCap":null,"rewardName":null,"rewardAmount":null,"rewardCallback":null,
               "waterfall":{"adUnits":[{"adUnitID":"ca-1","adUnitName":"admob 1","network":"AdMob","priority":1,
                 "cpmFloor":1500000,"precision":"exact","maxAdUnitResponseTimeOutMs":5000,"adUnitConfig":{}}]},
               "biddingEnabled":false,"maxBidResponseTimeMs":1000,"minUpdateRateMillis":1000,"maxUpdateRateMillis":10000,
               "abTestId":null,"abTestGroup":null}]}
        """.trimIndent()
    }
}
