/*
 * Drives Analytics after Analytics.init on a fresh activity and reads the results back from
 * Robolectric's ShadowLog, where each library's messages are found by tag. The tests cover event
 * and exception logging, the removal of repeated custom Adjust events, and remote-config defaults.
 */
package in.mellavo.glue;

import android.app.Activity;

import in.mellavo.common.Analytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Analytics events and logException, through the Firebase and Adjust stand-ins' logs. */
@RunWith(RobolectricTestRunner.class)
public class GlueAnalyticsTest {
    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Analytics.init(activity);
    }

    /**
     * Counts the log lines under a tag whose message contains the text, so a repeated send shows
     * as a count above 1.
     */
    private static long count(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    @Test
    public void eventsAndExceptionsAreReported() {
        Analytics.levelEnd("daily", "puzzle", "12", 300, true);
        Analytics.logException(new IllegalStateException("boom"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(l -> l.msg.startsWith("level_end") && l.msg.contains("score=300")));
        assertEquals(1, count("FirebaseCrashlytics", "boom"));
    }

    @Test
    public void customAdjustEventIsSentOncePerToken() {
        Analytics.triggerAdjustCustomEvent("ref1", "4rptc7", "100");
        Analytics.triggerAdjustCustomEvent("ref1", "4rptc7", "101");
        Analytics.triggerAdjustCustomEvent("ref2", "4rptc7", "102");
        // Three calls with two distinct first arguments give 2: the second ref1 call sends
        // nothing, even though its last argument differs.
        assertEquals(2, count("Adjust", "event 4rptc7"));
    }

    @Test
    public void remoteConfigFallsBackToTheTypeDefaults() {
        // A key with no value gives the empty string for strings and 0 for longs.
        assertEquals("", Analytics.getRemoteConfigStringValue("android_update_type"));
        assertEquals(0L, Analytics.getRemoteConfigLongValue("android_hard_build_version"));
    }
}
