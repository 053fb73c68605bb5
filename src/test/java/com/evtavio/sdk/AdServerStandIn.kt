/*
 * Routes every request by path prefix and answers from templates that build their URLs from base,
 * so the plugin under test is steered back to this server for ads, media, beacons and reports.
 * Constructor flags set the frequency cap, clip length, availability and cache block of the
 * session, and adStatus can be changed while the server runs to fail ad requests. A stalled media
 * reply keeps a handler thread blocked, so stop() must be called to release it and free the port.
 */
package com.evtavio.sdk

import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

/**
 * A local ad server for the tests: sessions, ad requests (a short WAV clip as media), beacons,
 * error reports and the clip itself. Each request is kept as "METHOD path body".
 */
class AdServerStandIn(
    private val frequencyCapImpressions: Int = 5,
    private val adDurationSeconds: Int = 2,
    var adStatus: Int = 201,
    private val stallMedia: Boolean = false,
    private val skippableAvailable: Boolean = true,
    private val adCache: String = "null",
) {
    /**
     * Holds stalled media handlers open until stop() counts it down; it starts at one and is never
     * reset.
     */
    private val release = CountDownLatch(1)
    /**
     * Port 0 lets the OS pick a free port, so base is read from the bound address instead of being
     * fixed.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val requests = CopyOnWriteArrayList<String>()
    val base: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { ex ->
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            // The URI string keeps the query, so a report request is logged and matched as
            // "/report?id=...".
            val path = ex.requestURI.toString()
            requests.add("${ex.requestMethod} $path $body")
            val (status, bytes, type) = when {
                path.startsWith("/v1/sessions") -> Triple(200, session().toByteArray(), "application/json")
                // Any adStatus other than 201 answers the ad request with that code and no body,
                // e.g. 500 in the error-report test.
                path.startsWith("/v1/aaf/requests") -> if (adStatus == 201) Triple(201, ads().toByteArray(), "application/json") else Triple(adStatus, ByteArray(0), "text/plain")
                path.startsWith("/media/ad.wav") -> Triple(200, wav(adDurationSeconds), "audio/wav")
                else -> Triple(204, ByteArray(0), "text/plain")
            }
            ex.responseHeaders.add("Content-Type", type)
            // With stallMedia the clip goes out chunked (length 0) and is flushed so the client
            // can buffer it, then the handler thread blocks until stop(); the chosen status is
            // bypassed.
            if (stallMedia && path.startsWith("/media/")) {
                ex.sendResponseHeaders(200, 0)
                ex.responseBody.write(bytes)
                ex.responseBody.flush()
                release.await()
                ex.close()
                return@createContext
            }
            ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) } else ex.close()
        }
        // A cached pool adds threads on demand, so a handler blocked on a stalled clip does not
        // hold up sessions or beacons.
        server.executor = Executors.newCachedThreadPool()
        server.start()
    }

    /**
     * Counting down first lets blocked media handlers return before stop(0) closes the server with
     * no grace period.
     */
    fun stop() {
        release.countDown()
        server.stop(0)
    }

    /**
     * Matches the text after the method, that is the path, a space and the body; e.g. "GET
     * /beacon/start " matches the prefix "/beacon/".
     */
    fun paths(prefix: String) = requests.filter { it.substringAfter(' ').startsWith(prefix) }

    // requestTimeout is long: OkHttp measures it on the device clock, which the tests move ahead in steps
    private fun session() = """{"session":{"id":"session-1","configuration":{
        "adRequestUrls":{"trackingEnabled":"${base}v1/aaf/requests","trackingDisabled":"${base}v1/aaf/requests"},
        "errorUrl":"${base}v1/errors","adReportUrl":"${base}report?id={{AD_ID}}","headers":[{"key":"x-test","value":"1"}],
        "requestTimeout":60,"maxAds":1,"frequencyCap":{"impressions":$frequencyCapImpressions,"duration":3600},
        "volumeThresholds":[{"placement":"SKIPPABLE","threshold":0.1},{"placement":"REWARDED","threshold":0.3}],
        "mimeTypes":{"audio":["audio/wav"],"companionBanner":["image/png"]},
        "regs":{"gdprApplies":false,"coppaApplies":false},
        "country":{"code":"GB","ads":[{"placement":"SKIPPABLE","available":$skippableAvailable,"ecpm":{"value":2500000,"currency":"USD"}},
                                       {"placement":"REWARDED","available":false,"ecpm":{"value":4000000,"currency":"USD"}}]},
        "labels":{"raiseVolumeNotice":"Raise","unmuteNotice":"Unmute","raiseVolumeButton":"Up","closeAdButton":"Stop","reportAd":"Report"},
        "features":[],"allowMarkup":true,"timeUntilSkipButtonAppears":0,"minAdDurationForSkipButtonToAppear":0,
        "adCache":$adCache,"omImpressionDelay":0}}}"""

    private fun ads(): String {
        fun beacon(name: String) = """["${base}beacon/$name"]"""
        return """{"ads":[{"id":"ad-1","cpm":{"value":3000000,"currency":"USD"},"verification":[{"vendor":"verifier.example-om","resource":"${base}omid/verify.js","parameters":"ad=ad-1"}],
        "creative":{"url":"${base}media/ad.wav","mimeType":"audio/wav","duration":$adDurationSeconds,
          "trackingEvents":{"impression":${beacon("impression")},"start":${beacon("start")},"firstQuartile":${beacon("first_quartile")},
            "midpoint":${beacon("midpoint")},"thirdQuartile":${beacon("third_quartile")},"complete":${beacon("complete")},"pause":${beacon("pause")},
            "resume":${beacon("resume")},"cancel":${beacon("cancel")},"skip":${beacon("skip")},"stop":${beacon("stop")}},
          "companionBanner":{"url":"${base}banner.png","clickthroughUrl":"https://advertiser.example/","mimeType":"image/png",
            "size":{"width":320,"height":50},"trackingEvents":{"impression":${beacon("banner_view")},"click":${beacon("click")}},"markup":null}}}]}"""
    }

    /**
     * Builds a silent 8 kHz mono 16-bit PCM WAV file: for 2 s that is 16000 samples, 32000 data
     * bytes and a RIFF size of 36 + 32000 = 32036, behind a 44-byte little-endian header.
     */
    private fun wav(seconds: Int): ByteArray {
        val rate = 8000
        val samples = rate * seconds
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        header.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
        // fmt chunk: size 16, PCM format 1, one channel, sample rate, byte rate rate * 2, block
        // align 2, 16 bits per sample.
        header.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
        header.put("data".toByteArray()).putInt(samples * 2)
        // A stalled clip sends its first 5 s only (the player starts after 2.5 s are buffered), so
        // the ad stays on while a test acts on it.
        val sent = if (stallMedia) rate * 5 else samples
        // The header still declares the full length, so a stalled 600 s clip promises 9,600,000
        // data bytes but carries 80,000 zero bytes.
        return ByteArrayOutputStream().apply { write(header.array()); write(ByteArray(sent * 2)) }.toByteArray()
    }
}
