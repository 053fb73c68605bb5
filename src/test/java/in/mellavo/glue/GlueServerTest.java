package in.mellavo.glue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import in.mellavo.Event;
import in.mellavo.GameSpecific;
import in.mellavo.common.Controller;
import in.mellavo.common.PSServerTime;
import in.mellavo.common.Track;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The jobs that talk to the game's servers: tracking posts, the event leaderboard, server time.
 * The .example hosts reach a local HTTPS server (surefire's hosts file), whose certificate the
 * test makes with keytool and trusts.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS talks to the local server, as in the launcher
public class GlueServerTest {
    private static HttpsServer server;
    private static final List<String> requests = new CopyOnWriteArrayList<>();
    private static volatile String answer = "{}";

    @BeforeClass
    public static void startServer() throws Exception {
        Path dir = Files.createTempDirectory("glue-tls");
        String ks = dir.resolve("k.p12").toString();
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "s", "-keyalg", "RSA", "-dname", "CN=s", "-validity", "2",
                "-ext", "SAN=dns:tracking-service.example,dns:prod.game-api.example,dns:prod.game-server.example",
                "-keystore", ks, "-storetype", "PKCS12", "-storepass", "secret").redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(ks)) {
            store.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secret".toCharArray());
        SSLContext serverSsl = SSLContext.getInstance("TLS");
        serverSsl.init(kmf.getKeyManagers(), null, null);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext clientSsl = SSLContext.getInstance("TLS");
        clientSsl.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientSsl.getSocketFactory());

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverSsl));
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getPath() + " "
                    + URLDecoder.decode(body, StandardCharsets.UTF_8));
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        requests.clear();
        Controller.setContext(context);
        GameSpecific.setContext(context);
        GameSpecific.initLocalStorage(context);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void immediateTrackingIsAFormPost() throws Exception {
        Track.setContext(RuntimeEnvironment.getApplication());
        Track.trackCounterImmediate("first_launch", "screen_loaded", "", "", "1700000000", "15", "", "", "");
        await(() -> !requests.isEmpty());
        String r = requests.get(0);
        assertTrue(r, r.startsWith("tracking-service.example/tracking/rest data={"));
        assertTrue(r, r.contains("\"c\":\"track\"") && r.contains("\"a\":\"sync\"")
                && r.contains("dummy_refid:first_launch:screen_loaded:::1700000000:15::0:"));
    }

    @Test
    public void leaderboardRefreshGivesTheNewRank() throws Exception {
        GameSpecific.saveToLocalStorage("bliss_events_leaderboard.json",
                "{\"dataForSync\":\"{\\\"eid\\\":7}\",\"score\":50,\"userRank\":9}");
        answer = "{\"s\":true,\"c\":\"events\",\"a\":\"refreshLeaderBoardV1\",\"d\":{\"lb\":"
                + "\"[{\\\"Member\\\":\\\"a\\\",\\\"Score\\\":80},{\\\"Member\\\":\\\"b\\\",\\\"Score\\\":50},"
                + "{\\\"Member\\\":\\\"c\\\",\\\"Score\\\":30}]\"}}";
        Event.load();
        Event.refreshLeaderboard();
        await(() -> Event.getUserNewRank() == 2);
        assertTrue(requests.get(0), requests.get(0).startsWith("prod.game-api.example/word/rest data={"));
        assertTrue(requests.get(0), requests.get(0).contains("\"d\":{\"eid\":7}"));
    }

    @Test
    public void serverTimeFollowsTheServersClock() throws Exception {
        answer = "{\"ts\":\"1700000000\"}";
        PSServerTime.init(RuntimeEnvironment.getApplication());
        PSServerTime.fetchServerTime();
        await(() -> Math.abs(PSServerTime.getCurrentTime() - 1700000000L) < 5);
        assertTrue(requests.get(0), requests.get(0).contains("\"a\":\"ping\""));
    }
}
