/*
 * Starts AppActivity under Robolectric and follows its lifecycle: the resume call to the script, a
 * short stay in the background, and a six-minute stay that ends the process. Script strings are
 * caught through the bridge's listener. A SecurityManager turns System.exit into a
 * SecurityException, so the exit code can be read without the JVM stopping. tearDown removes that
 * manager and clears AlarmReceiver.lastNotifBundle, both static, so later tests start without
 * them.
 */
package in.mellavo.glue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import in.mellavo.AlarmReceiver;
import in.mellavo.GameSpecific;
import in.mellavo.Util;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Start-up and lifecycle: the app from its manifest, the script bridge, the long-background restart. */
@RunWith(RobolectricTestRunner.class)
public class GlueStartTest {
    private final List<String> js = new ArrayList<>();

    @Before
    public void setUp() {
        Cocos2dxJavascriptJavaBridge.listener = js::add;
        Util.initJSComplete = true;
    }

    @After
    public void tearDown() {
        System.setSecurityManager(null);
        AlarmReceiver.lastNotifBundle = null;
    }

    /** The app's start; the first in this JVM is a first launch, whose tracking finds Track ready. */
    private static ActivityController<AppActivity> start() {
        ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class).setup();
        // start fails the test if start-up logged any non-fatal report to Crashlytics.
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("FirebaseCrashlytics").stream()
                .noneMatch(l -> l.msg.startsWith("non-fatal")));
        return c;
    }

    @Test
    public void resumeCallsScriptAndLongBackgroundRestartsWithClickTracking() {
        ActivityController<AppActivity> c = start();
        ShadowLooper.idleMainLooper();
        assertTrue(js.toString(), js.contains("gameSpecificObj.onResume('')"));
        // Events carry the manifest's version.
        in.mellavo.common.Analytics.syncFirebaseEvent("tut_done", "ok");
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(l -> l.msg.equals("tut_done {buildNum=1.0 status=ok }")));

        // A short stay in the background comes back without a restart.
        c.pause().stop();
        // Here restart and resume come with no change to the background time, and the absence of
        // an exception is the check.
        c.restart().resume();

        Bundle click = new Bundle();
        click.putString("from", "local");
        click.putString("notifName", "daily_puzzle");
        click.putString("day", "3");
        // The tracking call checked after the restart carries this bundle's day and notifName, as
        // local:click:3:daily_puzzle.
        AlarmReceiver.lastNotifBundle = click;
        c.pause().stop();
        // Six minutes have passed since the app went to the background.
        GameSpecific.setActivityBackgroundTime(Util.getCurrentTimestamp() - 360);
        js.clear();
        // checkPermission allows everything, so installing the manager blocks nothing else. Only
        // checkExit throws, carrying the exit status in its message.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            c.restart();
            // Reached only if the restart returned without calling System.exit.
            fail("the game should restart");
        } catch (RuntimeException e) {
            // The SecurityException may come wrapped by the lifecycle call, so the loop walks the
            // causes down to it.
            Throwable t = e;
            while (t.getCause() != null && !(t instanceof SecurityException)) t = t.getCause();
            assertEquals("exit 0", t.getMessage());
        }
        // The manager is removed at once so the idling and asserts below can't trip it. tearDown
        // removes it again if an earlier assert fails.
        System.setSecurityManager(null);
        ShadowLooper.idleMainLooper();
        assertTrue(js.toString(), js.stream().anyMatch(s -> s.startsWith("trackObj.processNativeTracking(")
                && s.contains("local:click:3:daily_puzzle")));
        Application app = RuntimeEnvironment.getApplication();
        // The test expects the restart path to have stored bee_notification as true in the
        // notification preferences.
        assertTrue(app.getSharedPreferences("notification", Context.MODE_PRIVATE).getBoolean("bee_notification", false));
        // Robolectric records the relaunch intent instead of starting it, so
        // getNextStartedActivity returns it.
        Intent rebirth = shadowOf(app).getNextStartedActivity();
        assertNotNull(rebirth);
    }

    @Test
    public void scriptCallsAreRefusedUntilTheScriptIsReady() {
        start();
        // Reset after start, so start-up's own script calls go through and only the calls below
        // meet the unready state.
        Util.initJSComplete = false;
        js.clear();
        // sendJSCallBack returns false and sends nothing while the script isn't ready.
        assertFalse(Util.sendJSCallBack("utilObj.stopSyncs", ""));
        // This call is still delivered. Its argument is wrapped in single quotes, the apostrophe
        // is escaped as \' and the double quotes stay, giving exactly one script string.
        Util.sendJSCallbackBeforeJSInit("psUpdateInfraObj.resumeMainSceneFlow", "it's \"ok\"");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("psUpdateInfraObj.resumeMainSceneFlow('it\\'s \"ok\"')"), js);
    }
}
