/*
 * Checks two crash-tracking and debugging features through the test app's Dart calls under
 * Robolectric. The "crashTracking" call arms a flag. The default uncaught-exception handler then
 * saves a state object to storage. The next "crashTracking" call reports that object once and
 * deletes it. The testing pop-up must show an alert dialog with a non-empty list.
 */
package in.mellavo.admon.src.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import in.mellavo.admon.src.AdmonTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MonitorAdUnitTest {
    @Test
    public void crashIsSavedAndReportedInTheNextSession() {
        AdmonTestApp app = AdmonTestApp.startWithAds();
        // Keeps the runner's handler for the finally block and installs one that ignores every
        // exception, so handler changes made in this test do not reach other tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
        try {
            app.dart("crashTracking");
            assertTrue(MonitorAdUnit.getAnrFlagValue());
            // Invokes whatever default handler is in place after crash tracking started, the way
            // the runtime would for an uncaught exception on this thread. The saved state must
            // then be readable from storage.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            assertNotNull(MonitorAdUnit.readMonitorAdUnitObjFromStorage());

            // next session: the stored state is reported once, then cleared
            app.js.clear();
            app.dart("crashTracking");
            boolean reported = false;
            // ORs over every recorded script, so the report counts wherever it falls among the
            // calls the second session makes.
            for (String s : app.js) reported |= s.contains("ad_crashes_bounce");
            assertTrue(reported);
            assertNull(MonitorAdUnit.readMonitorAdUnitObjFromStorage());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void testingPopupListsThePlacements() {
        AdmonTestApp app = AdmonTestApp.start();
        assertTrue(app.dart("showTestingPopUp"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // Passes only when the dialog has a list view and its adapter holds at least one row.
        assertFalse(dialog.getListView() == null || dialog.getListView().getAdapter().getCount() == 0);
    }
}
