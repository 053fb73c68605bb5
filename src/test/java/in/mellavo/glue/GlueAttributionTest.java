/*
 * Checks two attribution paths. Starting the game activity passes Adjust's attribution to the
 * script through Cocos2dxJavascriptJavaBridge. InstallReferrer turns referrer details into a
 * Firebase install event. Script strings are caught by the bridge's listener, and Firebase events
 * are read from ShadowLog.
 */
package in.mellavo.glue;

import android.app.Activity;
import android.os.Bundle;

import com.android.installreferrer.api.ReferrerDetails;

import in.mellavo.Util;
import in.mellavo.common.Analytics;
import in.mellavo.common.InstallReferrer;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/** Attribution: Adjust's attribution to the script, the install referrer's campaign to analytics. */
@RunWith(RobolectricTestRunner.class)
public class GlueAttributionTest {
    @Test
    public void adjustAttributionReachesTheScript() {
        List<String> js = new ArrayList<>();
        // Every script string the bridge would run is appended to js, so the assert can search it.
        Cocos2dxJavascriptJavaBridge.listener = js::add;
        // Set before setup, since script calls are refused while initJSComplete is false.
        Util.initJSComplete = true;
        Robolectric.buildActivity(AppActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // Adjust answers after its session round trip
        assertTrue(js.toString(), js.stream().anyMatch(s -> s.startsWith("psUtilObj.setAdjustUserAttribution(")
                && s.contains("\"network\":\"Organic\"")));
    }

    @Test
    public void installReferrerCampaignIsLogged() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Analytics.init(activity);
        Bundle b = new Bundle();
        // The referrer is URL-encoded (%3D is '=', %26 is '&'). handleReferrer has to decode and
        // split it to log source=fb, medium=cpc and campaign=spring.
        b.putString("install_referrer", "utm_source%3Dfb%26utm_medium%3Dcpc%26utm_campaign%3Dspring");
        // The click and install-begin times are 60 seconds apart; the assert checks only the
        // campaign fields.
        b.putLong("referrer_click_timestamp_seconds", 100);
        b.putLong("install_begin_timestamp_seconds", 160);
        new InstallReferrer().handleReferrer(new ReferrerDetails(b));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("install {")
                && l.msg.contains("source=fb") && l.msg.contains("medium=cpc") && l.msg.contains("campaign=spring")));
    }
}
