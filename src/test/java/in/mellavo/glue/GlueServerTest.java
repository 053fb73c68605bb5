/*
 * Runs the network jobs (Track, Event, PSServerTime) against a local HTTPS server. startServer
 * registers one handler for each REST path. Each handler records the host, path and decoded body
 * in requests and returns whatever answer holds. StandInTls sets up TLS for the listed hosts. Each
 * test clears requests in setUp, sets answer if it needs a reply, starts a job, then polls with
 * await until the background work arrives. answer is not reset between tests, so a test that
 * doesn't set it gets what an earlier test left.
 */
package in.mellavo.glue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import in.mellavo.Event;
import in.mellavo.admon.StandInTls;
import in.mellavo.GameSpecific;
import in.mellavo.common.Controller;
import in.mellavo.common.PSServerTime;
import in.mellavo.common.Track;

import launcher.StandInServer;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * The jobs that talk to the game's servers: tracking posts, the event leaderboard, server time.
 * The .example hosts reach the launcher's stand-in server (surefire's hosts file), over TLS that
 * StandInTls sets up.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS talks to the local server, as in the launcher
public class GlueServerTest {
    /**
     * requests and answer are shared between the server handlers and the test thread, hence a
     * CopyOnWriteArrayList and a volatile field.
     */
    private static final List<String> requests = new CopyOnWriteArrayList<>();
    private static volatile String answer = "{}";

    @BeforeClass
    public static void startServer() {
        // The stand-in server's game REST handlers, recording each request and giving this test's answer.
        for (String path : new String[]{"/tracking/rest", "/word/rest", "/login/rest"})
            StandInServer.HANDLERS.put(path, r -> {
                // The body is URL-decoded before it is stored, so assertions match plain text such
                // as data={ rather than its percent-encoded form.
                requests.add(r.host + r.path + " " + URLDecoder.decode(r.body, StandardCharsets.UTF_8));
                return answer;
            });
        // Runs once for the class, so the handlers and TLS are in place before any test sends a
        // request.
        StandInTls.start("tracking-service.example", "staging.game-api.example", "prod.game-server.example");
    }

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing here makes requests.get(0) the current test's first request.
        requests.clear();
        Controller.setContext(context);
        GameSpecific.setContext(context);
        GameSpecific.initLocalStorage(context);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart (about 5 seconds), idling the main looper each round
        // so callbacks posted there run. The final assertTrue fails the test if done never became
        // true.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void immediateTrackingIsAFormPost() throws Exception {
        Track.setContext(RuntimeEnvironment.getApplication());
        // The arguments appear in order in the colon-joined payload checked below, and empty ones
        // leave empty segments, as in screen_loaded:::1700000000.
        Track.trackCounterImmediate("first_launch", "screen_loaded", "", "", "1700000000", "15", "", "", "");
        await(() -> !requests.isEmpty());
        String r = requests.get(0);
        assertTrue(r, r.startsWith("tracking-service.example/tracking/rest data={"));
        assertTrue(r, r.contains("\"c\":\"track\"") && r.contains("\"a\":\"sync\"")
                && r.contains("dummy_refid:first_launch:screen_loaded:::1700000000:15::1:"));
    }

    @Test
    public void leaderboardRefreshGivesTheNewRank() throws Exception {
        GameSpecific.saveToLocalStorage("bliss_events_leaderboard.json",
                "{\"dataForSync\":\"{\\\"eid\\\":7}\",\"score\":50,\"userRank\":9}");
        // The reply's lb field is a JSON string holding the ranked list. Its scores are 80, 50 and
        // 30, and the stored score 50 ranks second, so the test waits for a new rank of 2 in place
        // of the stored 9.
        answer = "{\"s\":true,\"c\":\"events\",\"a\":\"refreshLeaderBoardV1\",\"d\":{\"lb\":"
                + "\"[{\\\"Member\\\":\\\"a\\\",\\\"Score\\\":80},{\\\"Member\\\":\\\"b\\\",\\\"Score\\\":50},"
                + "{\\\"Member\\\":\\\"c\\\",\\\"Score\\\":30}]\"}}";
        Event.load();
        Event.refreshLeaderboard();
        await(() -> Event.getUserNewRank() == 2);
        // The manifest's versionCode 1 is odd: a staging build (Util.isStaging) asks the staging API.
        assertTrue(requests.get(0), requests.get(0).startsWith("staging.game-api.example/word/rest data={"));
        // The stored dataForSync string is sent as the JSON object under d, not as a quoted
        // string.
        assertTrue(requests.get(0), requests.get(0).contains("\"d\":{\"eid\":7}"));
    }

    @Test
    public void leaderboardRefreshSendsTheStoredSyncData() throws Exception {
        // Only dataForSync is stored and Event.load is not called here, yet the request still
        // carries eid 8.
        GameSpecific.saveToLocalStorage("bliss_events_leaderboard.json", "{\"dataForSync\":\"{\\\"eid\\\":8}\"}");
        Event.refreshLeaderboard();
        await(() -> !requests.isEmpty());
        assertTrue(requests.get(0), requests.get(0).contains("\"d\":{\"eid\":8}"));
    }

    @Test
    public void serverTimeFollowsTheServersClock() throws Exception {
        // The server's ts is a string of epoch seconds.
        answer = "{\"ts\":\"1700000000\"}";
        PSServerTime.init(RuntimeEnvironment.getApplication());
        PSServerTime.fetchServerTime();
        // The 5-second tolerance covers the time spent polling after the fetch.
        await(() -> Math.abs(PSServerTime.getCurrentTime() - 1700000000L) < 5);
        // The time fetch is sent with the action ping.
        assertTrue(requests.get(0), requests.get(0).contains("\"a\":\"ping\""));
    }
}
