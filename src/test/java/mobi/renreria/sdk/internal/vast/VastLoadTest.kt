/*
 * Drives the VAST loader end to end against a local HTTP server. Wrapper markup is handed in
 * directly; the loader fetches each tag URI and the chosen media file from the server. The test
 * then checks the rendered ad, the ordered paths the server saw and the calls made to a recording
 * tracker. Each test gets a fresh server on a free port, and base is rebuilt from it before any
 * markup is produced, because every URL in the markup embeds that port.
 */
package mobi.renreria.sdk.internal.vast

import android.app.Application
import com.sun.net.httpserver.HttpServer
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import mobi.renreria.sdk.internal.common.AppServiceLocator
import mobi.renreria.sdk.internal.common.service.ScreenData
import mobi.renreria.sdk.internal.common.service.ScreenService
import mobi.renreria.sdk.internal.vast.model.SkipOffset
import mobi.renreria.sdk.internal.vast.model.VastError
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VastLoadTest {
    /**
     * requested keeps each path in arrival order and tracked keeps each tracker call's URL list
     * and error; both are concurrent lists because the server's handler runs on the server's own
     * thread.
     */
    private lateinit var server: HttpServer
    private lateinit var base: String
    private val requested = CopyOnWriteArrayList<String>()
    private val tracked = CopyOnWriteArrayList<Pair<List<String>, VastError?>>()

    /**
     * The wrapper's error, impression and start-tracking URLs end in -wrapper so the tests can
     * tell them from the InLine's. [ERRORCODE] is left as a literal macro.
     */
    private fun wrapper(tagUri: String) = """
        <VAST version="4.0"><Ad id="w"><Wrapper>
          <Error>$base/err-wrapper?c=[ERRORCODE]</Error>
          <Impression>$base/imp-wrapper</Impression>
          <VASTAdTagURI><![CDATA[$tagUri]]></VASTAdTagURI>
          <Creatives><Creative><Linear><TrackingEvents>
            <Tracking event="start">$base/start-wrapper</Tracking>
          </TrackingEvents></Linear></Creative></Creatives>
        </Wrapper></Ad></VAST>""".trimIndent()

    /**
     * A streaming HLS file is listed before a progressive MP4 of the same size; only the MP4 is
     * expected to be chosen and fetched. The skip offset 00:00:05 becomes 5 000 ms.
     */
    private fun inline() = """
        <VAST version="4.0"><Ad id="i"><InLine>
          <Impression>$base/imp-inline</Impression>
          <Creatives>
            <Creative><Linear skipoffset="00:00:05">
              <Duration>00:00:10</Duration>
              <TrackingEvents><Tracking event="start">$base/start-inline</Tracking></TrackingEvents>
              <VideoClicks><ClickThrough>https://shop.example/item</ClickThrough></VideoClicks>
              <MediaFiles>
                <MediaFile delivery="streaming" type="application/x-mpegURL" width="1280" height="720">$base/ad.m3u8</MediaFile>
                <MediaFile delivery="progressive" type="video/mp4" width="1280" height="720" bitrate="500">$base/ad.mp4</MediaFile>
              </MediaFiles>
            </Linear></Creative>
            <Creative><CompanionAds><Companion width="320" height="480">
              <StaticResource creativeType="image/png">$base/end.png</StaticResource>
              <TrackingEvents><Tracking event="creativeView">$base/comp-view</Tracking></TrackingEvents>
              <CompanionClickThrough>https://shop.example/end</CompanionClickThrough>
            </Companion></CompanionAds></Creative>
          </Creatives>
        </InLine></Ad></VAST>""".trimIndent()

    @Before
    fun setUp() {
        AppServiceLocator.appContext = RuntimeEnvironment.getApplication()
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        base = "http://127.0.0.1:${server.address.port}"
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            requested += path
            // Unknown paths answer 200 with an empty body, so an unexpected fetch still shows up
            // in requested instead of failing the request.
            val body = when (path) {
                "/wrapper.xml" -> wrapper("$base/inline.xml").toByteArray()
                "/loop.xml" -> wrapper("$base/loop.xml").toByteArray()
                "/inline.xml" -> inline().toByteArray()
                "/ad.mp4" -> ByteArray(2048) { it.toByte() }
                else -> ByteArray(0)
            }
            // In HttpServer a length of 0 means chunked transfer rather than no body; closing the
            // stream at once still ends the reply with nothing sent.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    @After
    fun tearDown() = server.stop(0)

    /**
     * Uses the real parser, media repository and connection status service, but a tracker that
     * only records its calls and a screen service with a fixed answer.
     */
    private fun loader(): VastAdapter {
        val app = RuntimeEnvironment.getApplication()
        // Ktor refuses a per-request timeout unless the HttpTimeout plugin is installed.
        val client = HttpClient { install(HttpTimeout) }
        val tracker = object : VastTracker {
            override fun track(urls: List<String>, error: VastError?, contentPlayHead: Int?, assetUri: String?) {
                tracked += urls to error
            }
        }
        val screen = object : ScreenService {
            override suspend fun invoke() = ScreenData(1280, 720, 640, 360, 320, 2f)
        }
        return VastAdapterFactory.create(
            createVastParser(), VastMediaRepositoryFactory.create(app, client), tracker,
            AppServiceLocator.connectionStatusService, client, screen,
        )
    }

    @Test
    fun wrapperIsFollowedToTheInlineAdWhoseVideoIsDownloaded() {
        // The wrapper markup itself is passed in, so /wrapper.xml is never fetched. The first
        // request is its tag URI, /inline.xml, and the second is the chosen video.
        val ad = runBlocking { loader().loadAd(wrapper("$base/inline.xml")) }!!

        val media = ad.media!!
        assertEquals("$base/ad.mp4", media.url)
        // 2048 bytes is the whole body the server sends for /ad.mp4, so the file was downloaded
        // completely.
        assertEquals(2048L, media.file.length())
        assertEquals(SkipOffset.MillisSkipOffset(5_000), media.skipOffset)
        assertEquals("https://shop.example/item", media.clickThroughUrl)
        // The InLine's start tracker comes first, then the wrapper's; impressions from the outermost in.
        assertEquals(listOf("$base/start-inline", "$base/start-wrapper"), media.playbackState.start)
        assertEquals(listOf("$base/imp-wrapper", "$base/imp-inline"), ad.impressionUrls)
        assertEquals("https://shop.example/end", ad.companion!!.clickThroughUrl)
        assertEquals(listOf("$base/comp-view"), ad.companion!!.trackingUrls)
        // Neither the HLS file nor the companion image is requested.
        assertEquals(listOf("/inline.xml", "/ad.mp4"), requested.toList())
        // A chain that resolves makes no tracker call at all.
        assertTrue(tracked.isEmpty())
    }

    @Test
    fun wrapperLoopIsStoppedAndReportedToTheChainsErrorUrls() {
        // The passed wrapper points at /loop.xml, whose own tag URI is /loop.xml again.
        val ad = runBlocking { loader().loadAd(wrapper("$base/loop.xml")) }

        assertNull(ad)
        // The first hop is fetched; the same tag URI met again is refused before any request.
        assertEquals(listOf("/loop.xml"), requested.toList())
        val (urls, error) = tracked.single()
        assertEquals(VastError.WrapperLimit, error)
        // One error URL comes from each wrapper in the chain, the passed one and the fetched
        // /loop.xml. Both arrive in a single call with the macro unexpanded.
        assertEquals(listOf("$base/err-wrapper?c=[ERRORCODE]", "$base/err-wrapper?c=[ERRORCODE]"), urls)
    }

    @Test
    fun markupThatIsNotVastLoadsNothing() {
        // Plain HTML is rejected without any request to the server.
        assertNull(runBlocking { loader().loadAd("<html><body>not an ad</body></html>") })
        assertTrue(requested.isEmpty())
    }

    @Test
    fun theMediaFileThatFitsTheScreenIsChosenAndUnscalableOnesAreSkipped() {
        // There are three MP4 candidates: a 1280×720 file marked scalable="false", a small 320×240
        // file, and a 1280×720 file whose type is written in upper case.
        val adm = """<VAST version="4.0"><Ad><InLine><Impression>$base/imp</Impression><Creatives><Creative>
            <Linear skipoffset="25%"><Duration>00:00:20.500</Duration><MediaFiles>
              <MediaFile type="video/mp4" width="1280" height="720" scalable="false">$base/big-unscalable.mp4</MediaFile>
              <MediaFile type="video/mp4" width="320" height="240">$base/small.mp4</MediaFile>
              <MediaFile type="VIDEO/MP4" width="1280" height="720">$base/ad.mp4</MediaFile>
            </MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>"""

        val media = runBlocking { loader().loadAd(adm) }!!.media!!

        // The unscalable and the small files are passed over and VIDEO/MP4 is accepted, so the
        // type match ignores case.
        assertEquals("$base/ad.mp4", media.url)
        // A percentage skipoffset stays a percentage, 25.0. It is not turned into milliseconds
        // from the 20.5 s duration.
        assertEquals(SkipOffset.PercentSkipOffset(25.0), media.skipOffset)
        assertEquals(listOf("/ad.mp4"), requested.toList())
    }
}
