/*
 * Exercises the VAST player activity under Robolectric. The first test builds a rendered ad by
 * hand with a silent WAV as its video, then checks that the linear view shows first and the
 * companion replaces it once skip is pressed. The second goes from bid markup through the bid
 * interstitial's load and show to the player activity it starts, with a video file that cannot
 * play. AdapterEvents records the adapter callbacks by name, and runUntil advances the main looper
 * while the player and network threads work.
 */
package mobi.renreria.sdk.internal.vast

import android.app.Application
import android.content.Intent
import android.view.View
import java.io.File
import mobi.renreria.sdk.AdapterEvents
import mobi.renreria.sdk.R
import mobi.renreria.sdk.runUntil
import mobi.renreria.sdk.startedActivity
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import mobi.renreria.adapter.renreria.interstitial.RenreriaBidInterstitialFactory
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.common.Result
import mobi.renreria.sdk.internal.common.AppServiceLocator
import mobi.renreria.sdk.internal.vast.model.VastResource
import mobi.renreria.sdk.internal.vast.render.AdMedia
import mobi.renreria.sdk.internal.vast.render.AdPlaybackState
import mobi.renreria.sdk.internal.vast.render.CompanionData
import mobi.renreria.sdk.internal.vast.render.RenderedAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VastPlayTest {
    @Test
    fun activityShowsTheVideoAndItsCompanionReplacesItOnSkip() {
        val app = RuntimeEnvironment.getApplication()
        AppServiceLocator.appContext = app
        // Five seconds of audio is written under an .mp4 name at the path AdMedia points to.
        val file = File(app.cacheDir, "ad.mp4").apply { writeBytes(wav(5)) }
        val none = emptyList<String>()
        val playback = AdPlaybackState(none, none, none, none, none, none, none, none, none, none, none, none, none, none, emptyList())
        val ad = RenderedAd(
            AdMedia(null, file, "http://127.0.0.1/ad.mp4", "https://shop.example/item", playback, null),
            CompanionData(VastResource.HtmlResource("<p>end</p>"), 320, 480, "https://shop.example/end", none, none),
            none, none,
        )
        val intent = Intent(app, VastActivity::class.java).putExtra("original", ad)
        val activity = Robolectric.buildActivity(VastActivity::class.java, intent).setup().get()
        // idle() runs the tasks that setup posted before the views are looked up.
        shadowOf(Looper.getMainLooper()).idle()

        val linear = activity.findViewById<View>(R.id.linearRenderer)!!
        val companion = activity.findViewById<View>(R.id.companionRenderer)!!
        // Waits up to 10 000 ms of device time for the linear view; if it never shows, the failure
        // message prints both visibilities.
        runUntil(10_000, { "linear ${linear.visibility} companion ${companion.visibility}" }) { linear.visibility == View.VISIBLE }
        assertEquals(View.GONE, companion.visibility)

        // The skip click is what hands the screen from the linear view to the companion.
        linear.findViewById<View>(R.id.skipButton)!!.performClick()
        runUntil(10_000, { "linear ${linear.visibility} companion ${companion.visibility}" }) { companion.visibility == View.VISIBLE }
        assertEquals(View.GONE, linear.visibility)
    }

    @Test
    fun bidWithVastMarkupLoadsShowsAndEndsInErrorWhenTheVideoCannotPlay() {
        AppServiceLocator.appContext = RuntimeEnvironment.getApplication()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every request to /ad.mp4 gets 1024 bytes, enough for a completed download that is not a
        // playable video.
        server.createContext("/ad.mp4") { exchange ->
            val body = ByteArray(1024)
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        val adm = """<VAST version="3.0"><Ad id="1"><InLine><Impression>$base/imp</Impression><Creatives>
            <Creative><Linear><Duration>00:00:15</Duration>
            <VideoClicks><ClickThrough>https://shop.example/item</ClickThrough></VideoClicks>
            <MediaFiles><MediaFile delivery="progressive" type="video/mp4" width="640" height="360">$base/ad.mp4</MediaFile></MediaFiles>
            </Linear></Creative></Creatives></InLine></Ad></VAST>"""
        val listener = AdapterEvents()
        val events = listener.list
        try {
            val host = startedActivity()
            // The cast fails the test at once if the factory returns anything but Success.
            val ad = (RenreriaBidInterstitialFactory.create(host, "unit", "bid", adm, null, listener) as Result.Success<Interstitial, String>).value
            ad.load()
            // load() reports asynchronously, so the test waits for the first adapter event, which
            // must be load alone.
            runUntil(10_000, { events.toString() }) { events.isNotEmpty() }
            assertEquals(listOf("load"), events)

            ad.show()
            var started: Intent? = null
            // Robolectric does not launch the activity that show() starts, so the intent is taken
            // from the host's shadow and the player is built by hand below.
            runUntil(10_000, { events.toString() }) { shadowOf(host).nextStartedActivity?.also { started = it } != null }
            val player = Robolectric.buildActivity(VastActivity::class.java, started).setup().get()
            // The test file is no video: the player reports it, the ad ends with onError and the player closes.
            runUntil(10_000, { events.toString() }) { "error" in events }
            // show comes before the failure, and no impression, click or hide is reported before
            // or after the error.
            assertEquals(listOf("load", "show"), events.take(2))
            assertEquals(listOf("error"), events.drop(2))
            // The player closes itself after reporting the failure.
            assertTrue(player.isFinishing)
        } finally {
            server.stop(0)
        }
    }

    /** A mono 8 kHz PCM WAV of [seconds] of silence: media the player prepares without a decoder. */
    private fun wav(seconds: Int): ByteArray {
        // 16-bit mono at 8 000 Hz is 16 000 bytes a second, so wav(5) holds 80 000 data bytes
        // behind a 44-byte header.
        val data = 8_000 * 2 * seconds
        // ByteBuffer.allocate fills with zeros, so the data chunk is silence without being
        // written.
        return java.nio.ByteBuffer.allocate(44 + data).order(java.nio.ByteOrder.LITTLE_ENDIAN).apply {
            // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the
            // data.
            put("RIFF".toByteArray()); putInt(36 + data); put("WAVEfmt ".toByteArray())
            // The fmt chunk has size 16, PCM format 1, one channel, 8 000 samples per second, 16
            // 000 bytes per second, 2-byte frames and 16 bits per sample.
            putInt(16); putShort(1); putShort(1); putInt(8_000); putInt(16_000); putShort(2); putShort(16)
            put("data".toByteArray()); putInt(data)
        }.array()
    }
}
