/*
 * Runs one header-bidding interstitial end to end against a local server that answers every
 * auction with a single bid whose network is RenreriaExchange. The bid's markup reaches the fake
 * exchange factory. That factory records the markup and returns an ad that loads at once and, on
 * show, fires show, impression and hide in one go. The test then checks the auction request's keys
 * and JSON fields, the listener's show and hide callbacks, and that a UrlGetRequestWorker job was
 * enqueued for the win notice.
 */
package mobi.renreria.sdk

import android.app.Activity
import android.app.Application
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import kotlinx.coroutines.flow.MutableStateFlow
import mobi.renreria.sdk.internal.adapter.BidInterstitialFactory
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialListener
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.common.AppServiceLocator
import mobi.renreria.sdk.internal.common.Result
import mobi.renreria.sdk.internal.common.service.UrlGetRequestWorker
import mobi.renreria.sdk.internal.core.ad.AdCap
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork
import mobi.renreria.sdk.internal.core.contextualsignaling.AdPlacementTypeContextualSignals
import mobi.renreria.sdk.internal.core.contextualsignaling.AppSessionContextualSignals
import mobi.renreria.sdk.internal.core.ortb.model.FrameworkName
import mobi.renreria.sdk.internal.core.reporting.AdEventReporterImpl
import mobi.renreria.sdk.publisher.Interstitial
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BiddingTest {
    private lateinit var activity: Activity
    private lateinit var server: LocalServer
    private val listener = RecordingListener()
    /**
     * Every adm the factory receives, in order; the test expects exactly one entry, the markup of
     * the single bid.
     */
    private val markups = mutableListOf<String>()

    /**
     * Registered under BidAdNetwork.Dynamic("RenreriaExchange"), the same name the server puts in
     * the bid's ext.network.
     */
    private val exchange = object : BidInterstitialFactory, MetaData by MetaData("1.5.3") {
        override fun create(activity: Activity, adId: String, bidId: String, adm: String, params: Map<String, String>?, listener: InterstitialListener): Result<Interstitial, String> {
            markups += adm
            return Result.Success(object : Interstitial {
                override fun isAdLoadOperationAvailable() = true
                override fun load() = listener.onLoad()
                // All three callbacks fire inside show, so hide is already recorded when show
                // returns.
                override fun show() { listener.onShow(); listener.onImpression(); listener.onHide() }
                override fun destroy() = Unit
            })
        }
    }

    @Before
    fun setUp() {
        activity = startedActivity()
        sdkHost(activity)
        // Every path other than /api/auctions gets 204 with no body; an auction gets a response
        // whose id echoes the request id, so request id 42 would get bid b-42.
        server = LocalServer { path, body ->
            if (!path.startsWith("/api/auctions")) 204 to "" else {
                val id = JSONObject(body).getString("id")
                200 to """{"id":"$id","seatbid":[{"bid":[{"id":"b-$id","adid":"ad-1","adm":"<html>ad</html>","price":2500000,
                    "burl":"https://auction-server.example/api/burl?bid=$id","ext":{"network":"RenreriaExchange"}}]}]}"""
            }
        }
        useLocalServer(server)
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun theWinningBidIsLoadedShownAndItsBurlNotified() {
        val ad = Interstitial(
            activity, "api", "access", 9, "WB0ITcontE_", "US", AbTestInfo(4, "A"), "pub", MutableStateFlow("dev-user"),
            FrameworkName.Native, 1, emptyMap(), true, mapOf(BidAdNetwork.Dynamic("RenreriaExchange") to exchange), emptyMap(), emptyMap(),
            null, 60_000, 60_000, 1_000, AdPlacementTypeContextualSignals(3), AppSessionContextualSignals(AppServiceLocator.appSessionRepository),
            emptyList(), AdCap(9, null, null, AppServiceLocator.renreriaDb.adCapDao()), AdEventReporterImpl, listener,
        )
        // The ad is never asked to load: construction alone brings it to loaded, and the
        // listener's list later holds no loaded call.
        runUntil { ad.isAdLoaded() }
        assertEquals(listOf("<html>ad</html>"), markups.toList())

        val auction = server.requests.first { it.contains("/api/auctions") }
        assertTrue(auction, auction.contains("apikey=api") && auction.contains("acskey=access"))
        // The recorded request line carries the query string, then a space, then the JSON body, so
        // the body is whatever follows "acskey=access ".
        val request = JSONObject(auction.substringAfter("acskey=access "))
        assertEquals("WB0ITcontE_", request.getJSONArray("imp").getJSONObject(0).getString("tagid"))
        assertEquals("dev-user", request.getJSONObject("app").getJSONObject("ext").getString("devuserid"))
        assertEquals("android", request.getJSONObject("device").getString("os"))
        val userExt = request.getJSONObject("user").getJSONObject("ext")
        // The 3 matches the AdPlacementTypeContextualSignals(3) given to the constructor.
        assertEquals(0 to 3, userExt.getInt("adunitsperplacement") to userExt.getInt("adunitsperplacementtype"))

        ad.show()
        runUntil { listener.calls.any { it.startsWith("hidden") } }
        assertEquals(listOf("shown:RenreriaExchange", "hidden:RenreriaExchange"), listener.calls.toList())
        // The win notice is checked as enqueued WorkManager work tagged with the worker's class
        // name, not as a request seen by the local server.
        val burl = WorkManager.getInstance(activity).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()
        assertTrue(burl.any { UrlGetRequestWorker::class.java.name in it.tags })
        ad.destroy()
    }
}
