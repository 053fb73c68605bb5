/*
 * Pauses and resumes the started activity and checks that both times are written to the
 * prefs_mediation store, with the resume time no earlier than the pause time.
 */
package in.mellavo.admon.src.controller;

import static org.junit.Assert.assertTrue;

import in.mellavo.admon.src.AdmonTestApp;
import in.mellavo.admon.src.model.FileManager;
import in.mellavo.common.flutter.FlutterBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    @Test
    public void pauseAndResumeTimesAreKept() {
        AdmonTestApp app = AdmonTestApp.startWithAds();
        // the game goes to the background, not to a Flutter screen that is opening
        FlutterBaseActivity.setIsFlutterActivityStartPending(false);
        app.controller.pause();
        // Read right after pause with no idling, so the pause time must be stored during the pause
        // call itself.
        long paused = FileManager.getLongDataFromSharedPref("prefs_mediation", "last_app_pause_time");
        assertTrue(paused > 0);
        app.controller.resume();
        // The check uses >= because both times can be equal when they fall in the same clock tick.
        assertTrue(FileManager.getLongDataFromSharedPref("prefs_mediation", "last_app_resume_time") >= paused);
    }
}
