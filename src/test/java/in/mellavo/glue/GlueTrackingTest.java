/*
 * Robolectric tests that start the game activity, mark the script side as ready and record every
 * string passed to the JavaScript bridge. The tests then check which tracking calls reach the
 * script. setUp runs the main looper's queue before it hooks the listener, so anything posted
 * during startup stays out of the list. Each test then queues its tracking calls and runs the
 * looper again before it asserts.
 */
package in.mellavo.glue;

import in.mellavo.Util;
import in.mellavo.common.Track;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Tracking to the script: one event per second, and the engine's log lines filtered. */
@RunWith(RobolectricTestRunner.class)
public class GlueTrackingTest {
    /**
     * Each test gets its own list, because JUnit builds a new instance for each test method.
     * Entries keep the order in which the bridge received them.
     */
    private final List<String> js = new ArrayList<>();

    @Before
    public void setUp() {
        Robolectric.buildActivity(AppActivity.class).setup();
        Util.initJSComplete = true;
        ShadowLooper.idleMainLooper();
        Cocos2dxJavascriptJavaBridge.listener = js::add;
    }

    @Test
    public void theSameEventIsSentOncePerSecond() {
        // The first two calls are identical and fall within one second, so only one is sent. The
        // third differs in its level field, 13 instead of 12, so it is sent too. The nine fields
        // are joined with colons, so the empty ones leave the run of colons in the expected
        // string.
        Track.trackCounter("game", "level_end", "12", "", "", "", "", "1", "");
        Track.trackCounter("game", "level_end", "12", "", "", "", "", "1", "");
        Track.trackCounter("game", "level_end", "13", "", "", "", "", "1", "");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("trackObj.processNativeTracking('game:level_end:12:::::1:')",
                "trackObj.processNativeTracking('game:level_end:13:::::1:')"), js);
    }

    @Test
    public void engineNoiseIsDroppedAndScriptErrorsKeepTheirPath() {
        // Three inputs give two bridge calls. Nothing comes from the OpenGL line. The script error
        // arrives with its path cut to start at src/ and the colon before its line number turned
        // into a dash. The other call is stopSyncs.
        Track.trackCounterCpp("js_error", "error", "OpenGL error 0x0500", "", "", "", "", "0", "");
        Track.trackCounterCpp("js_error", "error", "/data/app/assets/src/game.js:12 x is undefined", "", "", "", "", "0", "");
        Track.trackCounterCpp("js_error", "error", "Response failed, error buffer", "", "", "", "", "0", "");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("trackObj.processNativeTracking('js_error:error:src/game.js-12 x is undefined:::::0:')",
                "utilObj.stopSyncs('')"), js);
    }
}
