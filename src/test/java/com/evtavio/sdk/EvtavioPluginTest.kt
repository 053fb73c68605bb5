/*
 * Drives the plugin end to end under Robolectric against a local HTTP server, checking both the
 * callbacks it raises and the requests it sends. Each callback is logged as a "kind:detail" string
 * in events, and waitUntil polls those strings or the server's request log while advancing the
 * main looper, since playback, network replies and timers run on several threads. A test that
 * needs a differently shaped server calls startServer before initializing, so the session base URL
 * property points at it.
 */
package com.evtavio.sdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.media.AudioManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import org.robolectric.RuntimeEnvironment
import com.evtavio.sdk.data.callbacks.AdPlaybackStatus
import com.evtavio.sdk.data.callbacks.EvtavioAdData
import com.evtavio.sdk.data.callbacks.EvtavioAdEcpm
import com.evtavio.sdk.data.callbacks.EvtavioAdSequence
import com.evtavio.sdk.data.enums.AdStatus
import com.evtavio.sdk.data.enums.BannerSize
import com.evtavio.sdk.data.enums.FailureReason
import com.evtavio.sdk.data.enums.InitializationStatus
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.models.BannerConfiguration
import com.evtavio.sdk.data.models.CountdownConfiguration
import com.evtavio.sdk.data.models.Moment
import com.evtavio.sdk.data.models.ReportAdConfiguration
import com.evtavio.sdk.data.models.RewardedBannerAdConfiguration
import com.evtavio.sdk.data.models.SkippableBannerAdConfiguration
import com.evtavio.sdk.data.models.UnmutePromptConfiguration
import com.evtavio.sdk.interfaces.managers.IEvtavioCallback
import com.evtavio.sdk.managers.EvtavioPluginManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A bare Application is used so no app class runs at startup; the SDK receives this instance
 * through initialize.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EvtavioPluginTest {
    /**
     * Replaced by startServer; tearDown stops only the one held last.
     */
    private lateinit var server: AdServerStandIn
    private val events = CopyOnWriteArrayList<String>()
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Each callback flattens its arguments into one string, e.g. onAdPaid for skippable_320x50 at
     * 3.0 becomes "paid:skippable_320x50:3.0", which the tests compare whole.
     */
    private val callback = object : IEvtavioCallback {
        override fun onAdClicked(adUnitId: String) { events.add("clicked:$adUnitId") }
        override fun onAdDataAvailable(adData: EvtavioAdData) { events.add("data:${adData.adId}") }
        override fun onAdFailed(adUnitOrdinal: String, failureReason: FailureReason) { events.add("failed:$adUnitOrdinal:$failureReason") }
        override fun onAdPaid(evtavioAdEcpm: EvtavioAdEcpm) { events.add("paid:${evtavioAdEcpm.adUnit}:${evtavioAdEcpm.ecpm}") }
        override fun onAdPlaybackPaused(pauseReason: PauseAdEnum) { events.add("paused:$pauseReason") }
        override fun onAdPlaybackStatusChanged(adSequence: EvtavioAdSequence?, adPlaybackStatus: AdPlaybackStatus) { events.add("status:$adPlaybackStatus") }
        override fun onSDKInitialized(initializationStatus: InitializationStatus) { events.add("init:$initializationStatus") }
    }

    private fun startServer(server: AdServerStandIn) {
        this.server = server
        // Tests that swap servers call this before initializing, so the plugin is started with the
        // new base.
        System.setProperty("evtavio.sessionBaseUrl", server.base)
    }

    @Before
    fun setUp() {
        startServer(AdServerStandIn())
        // Music volume 10 is the level the skippable tests play at; the below-threshold test drops
        // it to 1.
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0)
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.RESUMED
    }

    @After
    fun tearDown() {
        server.stop()
        // Both singletons live for the process; each test starts the SDK afresh.
        listOf(EvtavioPlugin::class.java, EvtavioPluginManager::class.java).forEach { cls ->
            cls.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
    }

    /**
     * Polls condition with a 15-second wall-clock limit; each pass runs 100 ms of main-looper time
     * and sleeps 10 ms of real time so server and player threads get to reply. On timeout the
     * error lists every event and the first 60 characters of each request.
     */
    private fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what; events=$events requests=${server.requests.map { it.take(60) }}")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    private fun audio() = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * The tests read the SDK's stored session values from this preferences file.
     */
    private fun prefs() = app.getSharedPreferences("EVTAVIO_PREFERENCES", Context.MODE_PRIVATE)

    /**
     * Initializes and registers callbacks, then treats the stored "allow_markup" key as the sign
     * that the session reply has been saved.
     */
    private fun initialized(): EvtavioPlugin {
        val plugin = EvtavioPlugin.initialize(app, "test-key", "com.test.game")
        plugin.setCallbacks(callback)
        waitUntil("session") { prefs().contains("allow_markup") }
        return plugin
    }

    /**
     * The banner container and skip view are placed in the activity's content so they are attached
     * to its window; the countdown and report views stay detached.
     */
    private fun skippableConfiguration(activity: Activity): SkippableBannerAdConfiguration {
        val container = FrameLayout(activity)
        val skip = TextView(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(container); addView(skip) })
        return SkippableBannerAdConfiguration(
            BannerConfiguration(BannerSize.MOBILE_LEADERBOARD, container),
            CountdownConfiguration(TextView(activity), ProgressBar(activity)),
            ReportAdConfiguration(ImageView(activity), Button(activity)),
            skip
        )
    }

    /**
     * Builds rewarded views without attaching any of them.
     */
    private fun rewardedConfiguration(activity: Activity) = RewardedBannerAdConfiguration(
        BannerConfiguration(BannerSize.MOBILE_LEADERBOARD, FrameLayout(activity)),
        CountdownConfiguration(TextView(activity), ProgressBar(activity)),
        ReportAdConfiguration(ImageView(activity), Button(activity)),
        UnmutePromptConfiguration(TextView(activity), Button(activity), Button(activity))
    )

    /**
     * Expects one POST to the sessions path carrying the bundle id, and the session's errorUrl
     * saved as error_url.
     */
    @Test
    fun initializeOpensSessionAndStoresConfiguration() {
        initialized()
        assertTrue(events.contains("init:SUCCESS"))
        val session = server.paths("/v1/sessions").single()
        assertTrue(session, session.startsWith("POST") && session.contains("\"bundleId\":\"com.test.game\""))
        assertEquals("${server.base}v1/errors", prefs().getString("error_url", null))
    }

    /**
     * The server marks SKIPPABLE available and REWARDED not; its ecpm of 2500000 is expected back
     * as 2.5 USD, and a unit id missing from the session reads as unavailable.
     */
    @Test
    fun availabilityAndEcpmComeFromTheSessionCountry() {
        val plugin = initialized()
        assertTrue(plugin.isAdAvailable("skippable_320x50"))
        assertFalse(plugin.isAdAvailable("rewarded_320x50"))
        val ecpm = plugin.getAdEcpm("skippable_320x50")
        assertEquals(2.5f, ecpm.value, 0.0001f)
        assertEquals("USD", ecpm.currency)
        assertFalse(EvtavioPlugin.getInstance().isAdAvailable("unknown_unit"))
    }

    /**
     * The default 2 s clip is sent whole, so the ad runs to FINISHED; the Moment id "0-1-0" must
     * appear in the ad request as amid, the ad's cpm of 3000000 is paid as 3.0 between STARTED and
     * FINISHED, and no error report is sent.
     */
    @Test
    fun playAdRequestsPlaysAndReportsStatus() {
        val plugin = initialized()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        plugin.playAd(skippableConfiguration(activity), "skippable_320x50", Moment("0-1-0", null))
        waitUntil("finish") { events.contains("status:FINISHED") }
        val request = server.paths("/v1/aaf/requests").single()
        assertTrue(request, request.contains("\"unitId\":\"skippable_320x50\"") && request.contains("\"amid\":\"0-1-0\""))
        assertEquals(listOf("status:STARTED", "paid:skippable_320x50:3.0", "status:FINISHED"),
            events.filter { it.startsWith("status") || it.startsWith("paid") })
        assertEquals(listOf<String>(), server.paths("/v1/errors"))
    }

    /**
     * Starts a skippable ad in a new activity and returns once STARTED is logged.
     */
    private fun playing(): EvtavioPlugin {
        val plugin = initialized()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        plugin.playAd(skippableConfiguration(activity), "skippable_320x50")
        waitUntil("start") { events.contains("status:STARTED") }
        return plugin
    }

    @Test
    fun pauseResumeAndStopDriveTheAdStatus() {
        // A 600 s clip that stalls after its first seconds keeps the ad playing while pause,
        // resume and stop are called, so the run must end as STOPPED and never FINISHED.
        startServer(AdServerStandIn(adDurationSeconds = 600, stallMedia = true))
        val plugin = playing()
        assertEquals(AdStatus.PLAYING, plugin.getAdStatus())
        plugin.pauseAd()
        waitUntil("pause") { events.contains("paused:PauseMethodCalled") }
        assertEquals(AdStatus.PAUSED, plugin.getAdStatus())
        plugin.resumePausedAd()
        waitUntil("resume") { events.contains("status:RESUMED") }
        plugin.stopAd()
        waitUntil("stop") { events.contains("status:STOPPED") }
        assertEquals(AdStatus.IDLE, plugin.getAdStatus())
        assertFalse(events.contains("status:FINISHED"))
    }

    /**
     * Pausing the lifecycle before playAd holds the ad back from starting; waiting for the media
     * request shows it got that far, and stopping it then must report CANCELED.
     */
    @Test
    fun stopOfAnAdHeldBeforeItsStartCancelsIt() {
        startServer(AdServerStandIn(adDurationSeconds = 600, stallMedia = true))
        val plugin = initialized()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        plugin.pauseLifeCycle()
        plugin.playAd(skippableConfiguration(activity), "skippable_320x50")
        waitUntil("media") { server.paths("/media/").isNotEmpty() }
        plugin.stopAd()
        waitUntil("cancel") { events.contains("status:CANCELED") }
        assertEquals(AdStatus.IDLE, plugin.getAdStatus())
    }

    @Test
    fun skipEndsTheSegmentAsSkipped() {
        startServer(AdServerStandIn(adDurationSeconds = 600, stallMedia = true))
        val plugin = playing()
        plugin.skipAd()
        waitUntil("skip") { events.contains("status:SKIPPED") }
        assertEquals(AdStatus.IDLE, plugin.getAdStatus())
    }

    /**
     * Volume 1 is expected to fall below SKIPPABLE's 0.1 threshold, so no ad request may go out;
     * the second of looper time and the 300 ms sleep give a request the chance to appear before
     * the check.
     */
    @Test
    fun aSkippableAdIsNotRequestedBelowTheVolumeThreshold() {
        val plugin = initialized()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0)
        plugin.playAd(skippableConfiguration(activity), "skippable_320x50")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Thread.sleep(300)
        assertTrue(server.paths("/v1/aaf/requests").isEmpty())
        // Rewarded ads play whatever the volume.
        plugin.playAd(rewardedConfiguration(activity), "rewarded_320x50")
        // The request is expected even though the session lists REWARDED as unavailable.
        waitUntil("rewarded request") { server.paths("/v1/aaf/requests").size == 1 }
    }

    /**
     * A completed run should fire impression, start and complete exactly once each as GETs, and
     * never skip or stop.
     */
    @Test
    fun playbackFiresTheAdsTrackingBeacons() {
        playing()
        waitUntil("finish") { events.contains("status:FINISHED") }
        listOf("impression", "start", "complete").forEach { name ->
            waitUntil("beacon $name") { server.paths("/beacon/$name").singleOrNull()?.startsWith("GET") == true }
        }
        assertTrue(server.paths("/beacon/skip").isEmpty() && server.paths("/beacon/stop").isEmpty())
    }

    /**
     * The banner counts as shown once its container is visible with a single child. The click is
     * checked right after performClick with no wait, so the clicked callback and the browser
     * intent carrying the clickthrough URL must come at once; only the click beacon is awaited.
     */
    @Test
    fun bannerClickOpensTheBrowserAndIsTracked() {
        startServer(AdServerStandIn(adDurationSeconds = 600, stallMedia = true))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val configuration = skippableConfiguration(activity)
        initialized().playAd(configuration, "skippable_320x50")
        waitUntil("start") { events.contains("status:STARTED") }
        val banner = configuration.bannerConfiguration.bannerContainer
        waitUntil("banner") { banner.visibility == View.VISIBLE && banner.childCount == 1 }
        banner.performClick()
        assertTrue(events.toString(), events.contains("clicked:skippable_320x50"))
        assertEquals("https://advertiser.example/", shadowOf(app).nextStartedActivity.dataString)
        waitUntil("click beacon") { server.paths("/beacon/click").isNotEmpty() }
    }

    /**
     * With a cap of one impression the first ad uses it up, so a second playAd must send no
     * request and start nothing; two seconds of looper time and a 300 ms sleep leave room for one
     * to appear.
     */
    @Test
    fun frequencyCapStopsFurtherRequests() {
        startServer(AdServerStandIn(frequencyCapImpressions = 1))
        val plugin = playing()
        waitUntil("finish") { events.contains("status:FINISHED") }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        plugin.playAd(skippableConfiguration(activity), "skippable_320x50")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        Thread.sleep(300)
        assertEquals(1, server.paths("/v1/aaf/requests").size)
        assertEquals(1, events.count { it == "status:STARTED" })
    }

    /**
     * Both ad requests get 500: the first fails with REQUEST_FAILED and the second still goes out,
     * yet exactly one error report is expected, carrying the code and the session id. The extra
     * second of looper time lets a duplicate report arrive before single() checks.
     */
    @Test
    fun serverErrorIsReportedOnceToTheErrorUrl() {
        startServer(AdServerStandIn(adStatus = 500))
        val plugin = initialized()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        plugin.playAd(skippableConfiguration(activity), "skippable_320x50")
        waitUntil("failure") { events.contains("failed:skippable_320x50:REQUEST_FAILED") }
        plugin.playAd(skippableConfiguration(activity), "skippable_320x50")
        waitUntil("second request") { server.paths("/v1/aaf/requests").size == 2 }
        waitUntil("error report") { server.paths("/v1/errors").isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val report = server.paths("/v1/errors").single()
        assertTrue(report, report.startsWith("POST") && report.contains("\"code\":500") && report.contains("\"id\":\"session-1\""))
    }

    /**
     * SKIPPABLE is unavailable in the session but listed in adCache, so it becomes available only
     * once an ad is prefetched with "cached":true, and playing it must send no uncached request.
     */
    @Test
    fun cachedUnitsArePrefetchedAndPlayedFromTheCache() {
        startServer(AdServerStandIn(skippableAvailable = false,
            adCache = """{"retryInterval":1,"maxImpressions":2,"maxRetries":1,"units":["skippable_320x50"]}"""))
        val plugin = initialized()
        waitUntil("prefetch") { plugin.isAdAvailable("skippable_320x50") }
        assertTrue(server.paths("/v1/aaf/requests").single().contains("\"cached\":true"))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        plugin.playAd(skippableConfiguration(activity), "skippable_320x50")
        waitUntil("start") { events.contains("status:STARTED") }
        assertTrue(server.paths("/v1/aaf/requests").none { it.contains("\"cached\":false") })
    }

    /**
     * Both geolocation and contextual-only are asked for; the plugin must keep contextual-only and
     * clear geolocation, turning geolocation on later clears contextual-only, and the Android id
     * fallback stays as given.
     */
    @Test
    fun contextualSignalsAndGeolocationExcludeEachOther() {
        val plugin = EvtavioPlugin.initialize(app, "test-key", "com.test.game", false,
            EvtavioConfig(sendGeoLocation = true, onlySendContextualSignals = true, sendAndroidIdAsAFallback = true))
        plugin.setCallbacks(callback)
        waitUntil("init") { events.contains("init:SUCCESS") }
        assertTrue(plugin.onlySendContextualSignals && !plugin.sendGeoLocation && plugin.sendAndroidIdAsAFallback)
        plugin.sendGeoLocation = true
        assertTrue(plugin.sendGeoLocation && !plugin.onlySendContextualSignals)
    }

    /**
     * Initialized with true as its fourth argument and the foreground service permission granted,
     * the plugin plays an ad by unit id alone. A transient focus loss must pause at once, while a
     * regain is only awaited, since RESUMED may come after the player catches up.
     */
    @Test
    fun backgroundAdHandsItsDataToTheAppAndYieldsAudioFocus() {
        startServer(AdServerStandIn(adDurationSeconds = 600, stallMedia = true))
        shadowOf(app).grantPermissions(android.Manifest.permission.FOREGROUND_SERVICE)
        val plugin = EvtavioPlugin.initialize(app, "test-key", "com.test.game", true)
        plugin.setCallbacks(callback)
        waitUntil("session") { prefs().contains("allow_markup") }
        plugin.playBackgroundAd("background_300x250")
        waitUntil("start") { events.contains("status:STARTED") }
        assertTrue(events.toString(), events.contains("data:ad-1"))
        val focus = shadowOf(audio()).lastAudioFocusRequest
        focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertTrue(events.contains("paused:PauseMethodCalled"))
        focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        waitUntil("resume") { events.contains("status:RESUMED") }
    }

    /**
     * After the 2 s clip finishes, the focus request abandoned must be the one last requested.
     */
    @Test
    fun backgroundAdGivesUpAudioFocusWhenItEnds() {
        shadowOf(app).grantPermissions(android.Manifest.permission.FOREGROUND_SERVICE)
        val plugin = EvtavioPlugin.initialize(app, "test-key", "com.test.game", true)
        plugin.setCallbacks(callback)
        waitUntil("session") { prefs().contains("allow_markup") }
        plugin.playBackgroundAd("background_300x250")
        waitUntil("finish") { events.contains("status:FINISHED") }
        val focus = shadowOf(audio()).lastAudioFocusRequest.audioFocusRequest
        assertEquals(focus, shadowOf(audio()).lastAbandonedAudioFocusRequest)
    }
}
