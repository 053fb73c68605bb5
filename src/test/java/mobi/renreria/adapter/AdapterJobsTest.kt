/*
 * Robolectric tests that run the in-house SDK and its network adapters against a local HTTP
 * server. The server lives in the companion object and logs each request as its path and body. It
 * answers the config path with JSON built from the networks table and every other path with an
 * empty 204. The first setUp runs the startup provider, points the SDK's HTTP client at the
 * server, sets privacy and initializes the SDK. The callback's result in initStatus marks that as
 * done, so later tests only get a fresh activity. Tests then use the public API or call the
 * adapter factories directly, waiting with idleUntil.
 */
package mobi.renreria.adapter

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.startup.InitializationProvider
import com.adcolony.sdk.AdColony
import com.sun.net.httpserver.HttpServer
import com.vungle.warren.Vungle
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import mobi.renreria.adapter.adcolony.banner.AdColonyBannerFactory
import mobi.renreria.adapter.admob.banner.AdManagerBannerFactory
import mobi.renreria.adapter.admob.banner.AdMobBannerFactory
import mobi.renreria.adapter.applovin.banner.AppLovinBannerFactory
import mobi.renreria.adapter.chartboost.banner.ChartboostBannerFactory
import mobi.renreria.adapter.chartboost.interstitial.ChartboostInterstitialFactory
import mobi.renreria.adapter.fyber.banner.FyberBannerFactory
import mobi.renreria.adapter.inmobi.banner.InMobiBannerFactory
import mobi.renreria.adapter.ironsource.banner.IronSourceBannerFactory
import mobi.renreria.adapter.mintegral.banner.MintegralBannerFactory
import mobi.renreria.adapter.unityads.banner.UnityAdsBannerFactory
import mobi.renreria.adapter.vungle.banner.VungleBannerFactory
import mobi.renreria.adapter.fb.banner.FBBannerFactory
import mobi.renreria.adapter.fb.interstitial.FBInterstitialFactory
import mobi.renreria.adapter.vungle.interstitial.VungleInterstitialFactory
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.BannerFactory
import mobi.renreria.sdk.internal.adapter.BannerFactoryMiscParams
import mobi.renreria.sdk.internal.adapter.BannerListener
import mobi.renreria.sdk.internal.adapter.ClickType
import mobi.renreria.sdk.internal.common.AppServiceLocator
import mobi.renreria.sdk.internal.common.Result
import mobi.renreria.sdk.publisher.InterstitialListener
import mobi.renreria.sdk.publisher.Renreria
import mobi.renreria.sdk.publisher.RewardedInterstitialListener
import mobi.renreria.sdk.publisher.RenreriaAd
import mobi.renreria.sdk.publisher.RenreriaAdError
import mobi.renreria.sdk.publisher.RenreriaPrivacy
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The adapters as the in-house SDK joins them: Renreria.initialize fetches a config naming every
 * network (from a local config and auction server), initializes each network with its config and the
 * privacy set, and its ads load and show through the adapters.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AdapterJobsTest {
    /**
     * State shared by every test: the server, its request log and the init result.
     */
    companion object {
        /**
         * Each entry is the path, a space, then the body. Tests match on prefixes such as
         * "/api/auctions ", and the trailing space matches that separator.
         */
        private val requests = CopyOnWriteArrayList<String>()
        /**
         * Port 0 picks a free port. The server starts when the companion is first used, which is
         * before any SDK call goes out.
         */
        private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
                requests += "${ex.requestURI.path} $body"
                // The config is rebuilt for each request, and only /api/waterfall gets a body.
                val answer = if (ex.requestURI.path == "/api/waterfall") config().toByteArray() else ByteArray(0)
                ex.responseHeaders.add("Content-Type", "application/json")
                // A length of -1 tells HttpServer that no body follows, which goes with the 204
                // status.
                ex.sendResponseHeaders(if (answer.isEmpty()) 204 else 200, if (answer.isEmpty()) -1 else answer.size.toLong())
                // With a body, closing the response stream ends the exchange; without one, the
                // exchange itself is closed.
                if (answer.isNotEmpty()) ex.responseBody.use { it.write(answer) } else ex.close()
            }
            start()
        }

        /** network name in the config, its config, interstitial ad unit id, its unit config */
        private val networks = listOf(
            listOf("Facebook", """{}""", "fb-int", """{}"""),
            listOf("Adcolony", """{"appID":"adc-app","zoneIds":"adc-int,adc-rv"}""", "adc-int", """{}"""),
            listOf("AdMob", """{}""", "admob-int", """{}"""),
            listOf("AdManager", """{}""", "adm-int", """{}"""),
            listOf("Applovin", """{"sdkKey":"al-key"}""", "al-int", """{}"""),
            listOf("Chartboost", """{"appID":"cb-app","appSignature":"cb-sig"}""", "cb-int", """{}"""),
            listOf("Fyber", """{"appID":"fy-app"}""", "fy-int", """{}"""),
            listOf("inMobi", """{"accountID":"im-account"}""", "1234", """{}"""),
            listOf("Ironsource", """{"appKey":"is-key"}""", "is-int", """{}"""),
            listOf("Mintegral", """{"appID":"mb-app","appKey":"mb-key"}""", "mb-int", """{"placementId":"mb-placement"}"""),
            listOf("Tapjoy", """{"sdkKey":"tj-key"}""", "tj-int", """{}"""),
            listOf("UnityAds", """{"gameID":"ua-game"}""", "ua-int", """{}"""),
            listOf("Vungle", """{"appID":"vg-app"}""", "vg-int", """{}"""),
        )

        /**
         * One waterfall ad unit. unitConfig is pasted in raw, so it must already be valid JSON.
         */
        private fun unit(network: String, id: String, unitConfig: String) =
            """{"adUnitID":"$id","adUnitName":"$id","network":"$network","priority":1,"cpmFloor":null,"precision":null,
               "maxAdUnitResponseTimeOutMs":5000,"adUnitConfig":$unitConfig}"""

        /**
         * A placement holding the given units. With an empty list its waterfall becomes
         * "adUnits":[], which is what the bidding placement uses.
         */
        private fun placement(id: Int, name: String, units: List<String>, type: String = "INTERSTITIAL", bidding: Boolean = false) =
            """{"id":$id,"placementName":"$name","type":"$type","refresh":null,"hourlyCap":null,"dailyCap":null,
               "rewardName":null,"rewardAmount":null,"rewardCallback":null,"waterfall":{"adUnits":[${units.joinToString(",")}]},
               "biddingEnabled":$bidding,"maxBidResponseTimeMs":3000,"minUpdateRateMillis":1000,"maxUpdateRateMillis":5000,
               "abTestId":null,"abTestGroup":null}"""

        /**
         * The thirteen networks give interstitial placements 1 to 13, named "int-<network>", and
         * rewarded placements 201 to 213, named "rv-<network>". Placement 100 holds one AdColony
         * unit whose zone is not among AdColony's zoneIds. Placement 101 has no units but has
         * bidding on. That makes 28 placements in all.
         */
        private fun config(): String {
            // Each table row is a List, so destructuring takes its elements in order. The
            // network's own config, the second element, is skipped here.
            val placements = networks.mapIndexed { i, (network, _, id, unitConfig) ->
                placement(i + 1, "int-$network", listOf(unit(network, id, unitConfig)))
            } + networks.mapIndexed { i, (network, _, id, unitConfig) ->
                val rvId = if (network == "inMobi") "5678" else id.replace("-int", "-rv")
                // Rewarded ids are derived from the interstitial ones, so "vg-int" becomes
                // "vg-rv". inMobi, whose ids are numbers, gets "5678" instead.
                placement(i + 201, "rv-$network", listOf(unit(network, rvId, unitConfig)), type = "REWARD_VIDEO")
            } + placement(100, "int-unfilled", listOf(unit("Adcolony", "adc-unknown-zone", "{}"))) +
                placement(101, "int-bidding", emptyList(), bidding = true)
            // Adapter entries are numbered from 0 and carry each network's config from the table.
            val adapters = networks.mapIndexed { i, (network, config) ->
                """{"id":$i,"adapterName":"$network","adapterNetworkConfig":$config}"""
            }
            // Four bidders. Their keys repeat app ids from the network configs, and the auction
            // test looks for those ids in the bid tokens.
            val bidders = listOf("Facebook" to "{}", "Vungle" to """{"appID":"vg-app"}""", "Adcolony" to """{"appID":"adc-app"}""",
                "Mintegral" to """{"appID":"mb-app","appKey":"mb-key"}""").mapIndexed { i, (bidder, config) ->
                """{"id":$i,"bidderAdapterName":"$bidder","adapterAPIKey":$config,"isNonSdkDemandPartner":false}"""
            }
            return """{"id":"test-config","publisherId":7,"placements":[${placements.joinToString(",")}],
                "networks":[${adapters.joinToString(",")}],"bidders":[${bidders.joinToString(",")}],
                "country":"GB","preCacheSize":1,"ip":"10.1.2.3"}"""
        }

        /**
         * Null until initialize's callback gives the pair (success, log). setUp takes null to mean
         * the SDK still needs starting.
         */
        private var initStatus: Pair<Boolean, String>? = null
    }

    /**
     * Replaced in every setUp by a newly started HostActivity.
     */
    private lateinit var activity: Activity

    /** The game's activity; Robolectric gives an activity's base context no display, so the window manager's is used. */
    class HostActivity : Activity() {
        /**
         * windowManager.defaultDisplay is deprecated, hence the suppression.
         */
        @Suppress("DEPRECATION")
        override fun getDisplay(): android.view.Display = windowManager.defaultDisplay
    }

    /**
     * Each round moves the main looper's clock on by 1 ms, which runs any task that comes due,
     * then sleeps 5 ms so background threads can move on. The condition is checked before each
     * round. check throws IllegalStateException "timed out" once 20 s of wall time have passed.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1))
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(5)
        }
    }

    /** The SDK's own HTTP client, with every host of its calls sent to the local server instead. */
    private fun sendSdkCallsToLocalServer() {
        // httpClient in AppServiceLocator is a lazy property, so its Lazy holder sits in the field
        // httpClient$delegate. AppServiceLocator is an object, so its instance is passed as the
        // receiver.
        val lazy = AppServiceLocator::class.java.getDeclaredField("httpClient\$delegate").apply { isAccessible = true }.get(AppServiceLocator)
        val local = "http://127.0.0.1:${server.address.port}".toHttpUrl()
        // Uses the OkHttp engine so that an interceptor can rewrite each request.
        val client = HttpClient(OkHttp) {
            engine {
                // Only the scheme, host and port change. Path and query stay, so the server's log
                // keeps paths such as /api/waterfall.
                addInterceptor { chain ->
                    val url = chain.request().url.newBuilder().scheme("http").host(local.host).port(local.port).build()
                    chain.proceed(chain.request().newBuilder().url(url).build())
                }
            }
            // HttpTimeout is installed so that per-request timeouts set by SDK calls have a plugin
            // to apply them.
            install(HttpTimeout)
            // Lenient parsing that ignores unknown keys, so extra fields in a response don't fail
            // decoding.
            install(ContentNegotiation) { json(Json { isLenient = true; ignoreUnknownKeys = true }) }
        }
        // Writing the lazy's _value field makes it return this client without running its own
        // initializer. setUp calls this before initialize, so the config fetch already goes to the
        // server.
        lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(lazy, client)
    }

    /**
     * Publisher-level interstitial callbacks recorded as strings, with the network name on load,
     * show and hidden. "load" as a prefix also matches "loadFailed", so waits on it end on either
     * outcome, and isAdLoaded then decides.
     */
    private class PublisherEvents : InterstitialListener {
        val list = CopyOnWriteArrayList<String>()
        override fun onAdLoadSuccess(ad: RenreriaAd) { list += "load ${ad.networkName}" }
        override fun onAdLoadFailed(error: RenreriaAdError) { list += "loadFailed" }
        override fun onAdShowSuccess(ad: RenreriaAd) { list += "show ${ad.networkName}" }
        override fun onAdShowFailed(error: RenreriaAdError) { list += "showFailed" }
        override fun onAdHidden(ad: RenreriaAd) { list += "hidden ${ad.networkName}" }
        override fun onAdClicked(ad: RenreriaAd) { list += "click" }
    }

    /**
     * The same strings plus started, completed and rewarded, so the order of reward and hide can
     * be checked.
     */
    private class RewardedPublisherEvents : RewardedInterstitialListener {
        val list = CopyOnWriteArrayList<String>()
        override fun onAdLoadSuccess(ad: RenreriaAd) { list += "load ${ad.networkName}" }
        override fun onAdLoadFailed(error: RenreriaAdError) { list += "loadFailed" }
        override fun onAdShowSuccess(ad: RenreriaAd) { list += "show ${ad.networkName}" }
        override fun onAdShowFailed(error: RenreriaAdError) { list += "showFailed" }
        override fun onAdHidden(ad: RenreriaAd) { list += "hidden ${ad.networkName}" }
        override fun onAdClicked(ad: RenreriaAd) { list += "click" }
        override fun onRewardedVideoStarted(ad: RenreriaAd) { list += "started" }
        override fun onRewardedVideoCompleted(ad: RenreriaAd) { list += "completed" }
        override fun onUserRewarded(ad: RenreriaAd) { list += "rewarded" }
    }

    /**
     * The startup provider runs before the first activity. The client swap and the privacy setting
     * come before initialize, so the config request reaches the server and each network starts
     * with that privacy. initialize runs asynchronously, and idleUntil waits for its callback.
     */
    @Before
    fun setUp() {
        if (initStatus == null) {
            // The app's startup provider, as the device starts it: the process lifecycle, WorkManager and the SDK's context.
            Robolectric.setupContentProvider(InitializationProvider::class.java, "${RuntimeEnvironment.getApplication().packageName}.androidx-startup")
        }
        // Every test gets its own started activity, including the first one, which is the activity
        // passed to initialize.
        activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        if (initStatus == null) {
            sendSdkCallsToLocalServer()
            Renreria.setPrivacy(RenreriaPrivacy.Builder().GDPRConsent(true).CCPADoNotSell(true).build())
            Renreria.initialize(activity, "test-api-key", "test-access-key") { ok, log -> initStatus = ok to log }
            idleUntil { initStatus != null }
        }
    }

    @Test
    fun initializeHandsEachNetworkItsConfigAndPrivacy() {
        // The init log is the failure message, and true is expected for the success flag.
        assertEquals(initStatus?.second, true, initStatus?.first)
        assertTrue(requests.any { it.startsWith("/api/waterfall ") })
        // AdColony got its zones from the config, Vungle its app id, and both the consent given.
        assertEquals("1", AdColony.getAppOptions().getPrivacyConsentString("GDPR"))
        assertEquals("0", AdColony.getAppOptions().getPrivacyConsentString("CCPA"))
        assertTrue(Vungle.isInitialized())
        // Vungle maps the same choices to OPTED_IN for GDPR and OPTED_OUT for CCPA.
        assertEquals(Vungle.Consent.OPTED_IN, Vungle.getConsentStatus())
        assertEquals(Vungle.Consent.OPTED_OUT, Vungle.getCCPAStatus())
        // Privacy changed after init reaches the networks without another initialize. The wait is
        // on Vungle's status, and after it AdColony's GDPR string must read "0". The SDK keeps
        // this privacy for any test that runs after this one.
        Renreria.setPrivacy(RenreriaPrivacy.Builder().GDPRConsent(false).CCPADoNotSell(false).build())
        idleUntil { Vungle.getConsentStatus() == Vungle.Consent.OPTED_OUT }
        assertEquals("0", AdColony.getAppOptions().getPrivacyConsentString("GDPR"))
    }

    @Test
    fun everyNetworkInterstitialLoadsShowsAndReportsThroughTheSdk() {
        // Destructuring takes only the network name. Each network in turn loads, shows and is
        // destroyed before the next one starts.
        networks.forEach { (network) ->
            val events = PublisherEvents()
            val ad = Renreria.createInterstitial(activity, "int-$network", events)
            ad.load()
            idleUntil { events.list.any { it.startsWith("load") } || "loadFailed" in events.list }
            assertTrue("$network: ${events.list}", ad.isAdLoaded())
            ad.show()
            idleUntil { events.list.any { it.startsWith("hidden") } || "showFailed" in events.list }
            // The test needs both a "show <network>" and a "hidden <network>" entry, so showFailed
            // alone fails it.
            assertTrue("$network: ${events.list}", events.list.any { it.startsWith("show ") } && events.list.any { it.startsWith("hidden") })
            ad.destroy()
        }
    }

    @Test
    fun unfilledNetworkReportsTheLoadFailure() {
        val events = PublisherEvents()
        val ad = Renreria.createInterstitial(activity, "int-unfilled", events)
        ad.load()
        idleUntil { events.list.isNotEmpty() }
        assertEquals(listOf("loadFailed"), events.list.toList())
        assertTrue(!ad.isAdLoaded())
        ad.destroy()
    }

    @Test
    fun bidTokensGoIntoTheBidRequest() {
        val ad = Renreria.createInterstitial(activity, "int-bidding", PublisherEvents())
        ad.load()
        idleUntil { requests.any { it.startsWith("/api/auctions ") } }
        val bidRequest = requests.first { it.startsWith("/api/auctions ") }
        val pkg = activity.packageName
        listOf("fan-bidder-token:$pkg", "mbridge-buyeruid:mb-app:$pkg", "adc:adc-app:adc-int,adc-rv", "vungle-token:vg-app:$pkg").forEach {
            assertTrue("$it in $bidRequest", bidRequest.contains(it))
        }
        ad.destroy()
    }

    /**
     * Adapter-level callbacks shared by Events and BannerEvents, recorded in call order.
     */
    private open class Recorder {
        val list = mutableListOf<String>()
        fun onLoad() { list += "load" }
        /**
         * The internal adapter error type is written in full because the publisher RenreriaAdError
         * is imported.
         */
        fun onError(error: mobi.renreria.sdk.internal.adapter.RenreriaAdError) { list += "error" }
        fun onShow() { list += "show" }
        fun onImpression() { list += "impression" }
        fun onHide() { list += "hide" }
    }

    /**
     * Fully qualified because the publisher InterstitialListener is imported under the same name.
     */
    private class Events : Recorder(), mobi.renreria.sdk.internal.adapter.InterstitialListener {
        override fun onClick(clickType: ClickType) { list += "click" }
        override fun onComplete() { list += "complete" }
        override fun onSkip() { list += "skip" }
    }

    private class BannerEvents : Recorder(), BannerListener {
        override fun onClick() { list += "click" }
    }

    @Test
    fun adapterReportsItsLoadAndShowFailures() {
        // An Audience Network ad without a placement fails, and Vungle refuses to show an ad it never loaded.
        val fbEvents = Events()
        val fb = (FBInterstitialFactory.create(activity, "", emptyMap(), fbEvents) as Result.Success).value
        fb.load()
        idleUntil { fbEvents.list.isNotEmpty() }
        assertEquals(listOf("error"), fbEvents.list)
        fb.destroy()
        val events = Events()
        val vungle = (VungleInterstitialFactory.create(activity, "vg-never-loaded", emptyMap(), events) as Result.Success).value
        vungle.show()
        assertEquals(listOf("error"), events.list)
    }

    @Test
    fun oneAdHoldsAUnitAtATime() {
        val first = (VungleInterstitialFactory.create(activity, "vg-lock", emptyMap(), Events()) as Result.Success).value
        val second = (VungleInterstitialFactory.create(activity, "vg-lock", emptyMap(), Events()) as Result.Success).value
        assertTrue(first.isAdLoadOperationAvailable() && !second.isAdLoadOperationAvailable())
        first.destroy()
        val third = (VungleInterstitialFactory.create(activity, "vg-lock", emptyMap(), Events()) as Result.Success).value
        assertTrue(third.isAdLoadOperationAvailable())
        third.destroy()
    }

    @Test
    fun anAdShownAndLoadedAgainCachesANewAdToShow() {
        val events = Events()
        val ad = (ChartboostInterstitialFactory.create(activity, "cb-again", emptyMap(), events) as Result.Success).value
        repeat(2) { round ->
            ad.load()
            idleUntil { events.list.count { it == "load" } > round }
            ad.show()
            idleUntil { events.list.count { it == "hide" } > round || "error" in events.list }
        }
        // let { it + it } repeats the five events, giving ten entries for the two rounds.
        assertEquals(listOf("load", "show", "impression", "complete", "hide").let { it + it }, events.list)
        ad.destroy()
    }

    @Test
    fun everyNetworkRewardedAdRewardsBeforeHidingThroughTheSdk() {
        networks.forEach { (network) ->
            val events = RewardedPublisherEvents()
            val ad = Renreria.createRewardedInterstitial(activity, "rv-$network", events)
            ad.load()
            idleUntil { events.list.any { it.startsWith("load") } || "loadFailed" in events.list }
            assertTrue("$network: ${events.list}", ad.isAdLoaded())
            ad.show()
            idleUntil { events.list.any { it.startsWith("hidden") } || "showFailed" in events.list }
            val rewarded = events.list.indexOf("rewarded")
            // indexOf gives -1 when no reward came, which fails rewarded > 0. The reward must also
            // come after the first entry and before the first hidden.
            assertTrue("$network: ${events.list}", rewarded > 0 && rewarded < events.list.indexOfFirst { it.startsWith("hidden") })
            ad.destroy()
        }
    }

    @Test
    fun everyNetworkBannerJoinsItsContainerAndReports() {
        // AdColony reuses adc-int, one of the zoneIds AdColony was started with. Mintegral's
        // placementId goes in the dynamic ids, as it does in its unit config in the table.
        val banners: List<Triple<BannerFactory, String, Map<String, String>>> = listOf(
            Triple(FBBannerFactory, "fb-banner", emptyMap()),
            Triple(AdColonyBannerFactory, "adc-int", emptyMap()),
            Triple(AdMobBannerFactory, "admob-banner", emptyMap()),
            Triple(AdManagerBannerFactory, "adm-banner", emptyMap()),
            Triple(AppLovinBannerFactory, "al-banner", emptyMap()),
            Triple(ChartboostBannerFactory, "cb-banner", emptyMap()),
            Triple(FyberBannerFactory, "fy-banner", emptyMap()),
            Triple(InMobiBannerFactory, "4321", emptyMap()),
            Triple(IronSourceBannerFactory, "is-banner", emptyMap()),
            Triple(MintegralBannerFactory, "mb-banner", mapOf("placementId" to "mb-banner-placement")),
            Triple(UnityAdsBannerFactory, "ua-banner", emptyMap()),
            Triple(VungleBannerFactory, "vg-banner", emptyMap()),
        )
        // Each banner gets a new FrameLayout set as the content view, which replaces the previous
        // banner's layout.
        banners.forEach { (factory, id, dynamicIds) ->
            // The banner's place on screen: views join the activity's content, as the SDK's banner view does.
            val place = FrameLayout(activity).also { activity.setContentView(it) }
            // Adds and removes go straight to place, and releasing clears all of its children.
            val container = object : BannerContainer {
                override fun onAdd(adView: View) = place.addView(adView)
                override fun onRemove(adView: View) = place.removeView(adView)
                override fun acquireBannerContainer(): ViewGroup = place
                override fun releaseBannerContainer(viewGroup: ViewGroup) = place.removeAllViews()
            }
            val events = BannerEvents()
            // The null goes in the factory's refreshSeconds position.
            val banner = (factory.create(activity, container, null, id, dynamicIds, BannerFactoryMiscParams(false), events) as Result.Success).value
            banner.load()
            idleUntil { "impression" in events.list || "error" in events.list }
            // Click entries are filtered out, so the check is that load, show and impression came
            // in that order with nothing else.
            assertEquals("$factory", listOf("load", "show", "impression"), events.list.filter { it != "click" })
            // Exactly one view is added on show, and destroy must remove it, leaving the container
            // empty.
            assertEquals("$factory", 1, place.childCount)
            banner.destroy()
            assertEquals("$factory", 0, place.childCount)
        }
    }
}
