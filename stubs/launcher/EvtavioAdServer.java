package launcher;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;

import launcher.StandInServer.Request;

/**
 * Stand-in for the audio-ad server that the evtavio SDK (com.evtavio.sdk) calls: sessions, ad
 * requests, tracking beacons and error reports, registered into StandInServer.HANDLERS.
 * A session answers a configuration naming this server's hosts and the units to pre-cache; an ad
 * request answers one ad of the requested unit and placement, whose media (a silent WAV) and
 * companion banner (a solid placeholder image, banner.png beside this file) this server serves;
 * beacons and error reports are only logged (StandInServer prints each request).
 * The media streams as a player takes it: the first BUFFERED_SECONDS at once, the rest at the
 * pace it plays. A skippable ad lasts SKIPPABLE_SECONDS, so it stays on for about half a minute of
 * real time unless it is skipped or stopped; the others last SHORT_SECONDS, all sent at once, so
 * they play to their end at once (Robolectric's audio track takes audio as fast as it is written).
 */
public class EvtavioAdServer {
    static final String ADS = "https://ads.tracking-host.example";
    static final int SHORT_SECONDS = 3, SKIPPABLE_SECONDS = 30, BUFFERED_SECONDS = 5, RATE = 8000;

    static void register(Map<String, Function<Request, ?>> handlers) {
        handlers.put("/v1/sessions", EvtavioAdServer::session);
        handlers.put("/v1/aaf/requests", EvtavioAdServer::ads);
        handlers.put("/v1/media/", EvtavioAdServer::media);
        handlers.put("/v1/banners/", r -> {
            try {
                return new ByteArrayInputStream(Files.readAllBytes(Paths.get("stubs/launcher/banner.png")));
            } catch (IOException e) {
                return null;
            }
        });
        handlers.put("/v1/beacons", r -> "{}");
        handlers.put("/v1/errors", r -> "{}");
    }

    private static JSONObject json(String s) {
        try {
            return new JSONObject(s);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** POST v1/sessions: a session for the app in the request, ads available in every placement, one unit pre-cached. */
    static String session(Request r) {
        try {
            String bundleId = json(r.body).optJSONObject("app") == null ? "" : json(r.body).getJSONObject("app").optString("bundleId");
            JSONArray countryAds = new JSONArray();
            JSONArray thresholds = new JSONArray();
            for (String placement : new String[]{"REWARDED", "SKIPPABLE", "BACKGROUND"}) {
                countryAds.put(new JSONObject().put("placement", placement).put("available", true)
                        .put("ecpm", new JSONObject().put("value", 2_000_000).put("currency", "USD")));
                thresholds.put(new JSONObject().put("placement", placement).put("threshold", placement.equals("REWARDED") ? 0.3 : 0.1));
            }
            JSONObject config = new JSONObject()
                    .put("adRequestUrls", new JSONObject().put("trackingEnabled", ADS + "/v1/aaf/requests")
                            .put("trackingDisabled", "https://ads.plain-host.example/v1/aaf/requests"))
                    .put("errorUrl", "https://errors.plain-host.example/v1/errors")
                    .put("adReportUrl", "https://report.ad-host.example/?id={{AD_ID}}")
                    .put("headers", new JSONArray()).put("requestTimeout", 7).put("maxAds", 1)
                    .put("frequencyCap", new JSONObject().put("impressions", 10).put("duration", 3600))
                    .put("volumeThresholds", thresholds)
                    .put("mimeTypes", new JSONObject().put("audio", new JSONArray().put("audio/wav")).put("companionBanner", new JSONArray().put("image/png")))
                    .put("regs", new JSONObject().put("gdprApplies", false).put("coppaApplies", false))
                    .put("country", new JSONObject().put("code", "GB").put("ads", countryAds))
                    .put("labels", new JSONObject().put("raiseVolumeNotice", "Raise volume to earn your reward")
                            .put("unmuteNotice", "Unmute phone to earn your reward").put("raiseVolumeButton", "Turn Up Volume")
                            .put("closeAdButton", "Stop Ad").put("reportAd", "Report Ad"))
                    .put("features", new JSONArray()).put("allowMarkup", true)
                    .put("timeUntilSkipButtonAppears", 1).put("minAdDurationForSkipButtonToAppear", 0)
                    .put("omImpressionDelay", 0)
                    .put("adCache", new JSONObject().put("retryInterval", 5).put("maxImpressions", 2).put("maxRetries", 2)
                            .put("units", new JSONArray().put("rewarded_320x50")));
            return new JSONObject().put("session", new JSONObject()
                    .put("id", "session-" + Math.abs((bundleId + System.nanoTime()).hashCode())).put("configuration", config)).toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** POST to the ad request URL: one ad of the requested unit; the SDK takes 201 as success. */
    static String ads(Request r) {
        try {
            JSONObject impression = json(r.body).optJSONObject("impression");
            String unit = impression == null ? "" : impression.optString("unitId");
            String adId = "ad-" + Math.abs((unit + System.nanoTime()).hashCode());
            JSONObject events = new JSONObject();
            for (String e : new String[]{"impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete",
                    "pause", "resume", "cancel", "skip", "stop"})
                events.put(e, new JSONArray().put(ADS + "/v1/beacons/" + e + "?ad=" + adId));
            int seconds = unit.startsWith("skippable") ? SKIPPABLE_SECONDS : SHORT_SECONDS;
            JSONObject creative = new JSONObject().put("url", ADS + "/v1/media/" + adId + ".wav?seconds=" + seconds)
                    .put("mimeType", "audio/wav").put("duration", seconds).put("trackingEvents", events);
            if (!unit.startsWith("background")) {
                boolean leaderboard = unit.endsWith("320x50");
                creative.put("companionBanner", new JSONObject().put("url", ADS + "/v1/banners/" + adId + ".png")
                        .put("clickthroughUrl", "https://advertiser.example/?ad=" + adId).put("mimeType", "image/png")
                        .put("size", new JSONObject().put("width", leaderboard ? 320 : 300).put("height", leaderboard ? 50 : 250))
                        .put("trackingEvents", new JSONObject()
                                .put("impression", new JSONArray().put(ADS + "/v1/beacons/banner_view?ad=" + adId))
                                .put("click", new JSONArray().put(ADS + "/v1/beacons/click?ad=" + adId))));
            }
            JSONObject ad = new JSONObject().put("id", adId)
                    .put("cpm", new JSONObject().put("value", 2_000_000).put("currency", "USD"))
                    .put("creative", creative).put("verification", new JSONArray().put(new JSONObject()
                            .put("vendor", "verifier.example-om").put("resource", ADS + "/v1/omid/verify.js").put("parameters", "ad=" + adId)));
            return "HTTP 201\n" + new JSONObject().put("ads", new JSONArray().put(ad));
        } catch (Exception e) {
            return null;
        }
    }

    /** GET v1/media/<ad>.wav?seconds=N: a silent mono 16-bit WAV of N seconds, streamed as it plays. */
    static InputStream media(Request r) {
        int seconds = Integer.parseInt(r.form("seconds"));
        ByteBuffer wav = ByteBuffer.allocate(44 + seconds * RATE * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + seconds * RATE * 2).put("WAVE".getBytes());
        wav.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
                .putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes()).putInt(seconds * RATE * 2);
        long start = System.currentTimeMillis();
        return new InputStream() {
            int sent;

            /** The bytes due by now: the header and BUFFERED_SECONDS at once, then RATE samples a second. */
            private int due() {
                return (int) Math.min(wav.capacity(), 44 + (BUFFERED_SECONDS * 1000L + System.currentTimeMillis() - start) * RATE * 2 / 1000);
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (sent == wav.capacity()) return -1;
                try {
                    while (due() <= sent) Thread.sleep(100);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                int n = Math.min(len, due() - sent);
                System.arraycopy(wav.array(), sent, b, off, n);
                sent += n;
                return n;
            }

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }
        };
    }
}
