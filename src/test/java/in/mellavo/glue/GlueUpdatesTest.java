/*
 * Robolectric tests of three update paths, each set up on its own. A forced Play update on a
 * device without the Play Store must still end in the script's resume call. The local build update
 * must post a notification titled with the game's name. A downloaded file must stay on disk only
 * when its checksum matches. Work on other threads is awaited by polling in rounds of 50 ms, at
 * most 100 of them, so about five seconds, after which the assertions decide.
 */
package in.mellavo.glue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.common.PSUtil;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Updates: the Play update check, the local build update notification and file downloads. */
@RunWith(RobolectricTestRunner.class)
public class GlueUpdatesTest {
    @Test
    public void hardUpdateThatPlayCannotCheckResumesTheGame() throws Exception {
        // A copy-on-write list, because the bridge may append from another thread while this
        // thread calls contains.
        List<String> js = new CopyOnWriteArrayList<>();
        // The listener and the ready flag are set before the activity starts, so calls made during
        // startup are recorded too.
        Cocos2dxJavascriptJavaBridge.listener = js::add;
        Util.initJSComplete = true;
        Robolectric.buildActivity(AppActivity.class).setup();
        // No Play Store on this device: the update check fails and the game must not stay blocked.
        PSUtil.forceUpdate("2");
        // Each round runs what is queued on the main looper, then sleeps 50 ms so background work
        // can move on. The loop stops as soon as the resume call shows up.
        for (int i = 0; i < 100 && !js.contains("psUpdateInfraObj.resumeMainSceneFlow('')"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // The recorded calls are the failure message, so a timeout shows what the script did
        // receive.
        assertTrue(js.toString(), js.contains("psUpdateInfraObj.resumeMainSceneFlow('')"));
    }

    @Test
    public void localBuildUpdatePostsANotification() {
        Context context = RuntimeEnvironment.getApplication();
        GameSpecific.setupLocalBuildUpdateNotification(context);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(12009);
        assertEquals("Word Bliss", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void downloadKeepsOnlyAFileThatMatchesItsChecksum() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Util.setContext(context);
        // Port 0 lets the system pick a free port, which is read back below through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] body = "puzzle pack".getBytes(StandardCharsets.UTF_8);
        // Every path gets the same body, with its exact length in the headers.
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pack.zip";
            File good = new File(context.getFilesDir(), "packs/good.zip");
            File bad = new File(context.getFilesDir(), "packs/bad.zip");
            // Both downloads fetch the same body with the same size. Only the expected checksum
            // differs: it matches the body for good.zip and does not for bad.zip.
            Util.downloadFile(url, "packs", "good.zip", "" + body.length, "3e3dcf96c88a0d2d036fde43e5550f1a");
            Util.downloadFile(url, "packs", "bad.zip", "" + body.length, "00000000000000000000000000000000");
            // Each download runs on its own thread; the failed check is logged once the file is deleted.
            for (int i = 0; i < 100 && !(good.length() == body.length && ShadowLog.getLogsForTag("WordBliss").stream()
                    .anyMatch(l -> l.msg.equals("Download check failed: bad.zip"))); i++) Thread.sleep(50);
            // If the loop ran out of rounds instead, these still decide: good.zip must exist and
            // bad.zip must be gone.
            assertTrue(good.exists());
            assertFalse(bad.exists());
        } finally {
            // Stopping in finally frees the port even when an assertion fails. The 0 means there
            // is no wait for open exchanges.
            server.stop(0);
        }
    }
}
