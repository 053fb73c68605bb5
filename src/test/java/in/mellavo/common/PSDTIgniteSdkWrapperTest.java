/*
 * Drives the wrapper around the remote Ignite service through its lifecycle calls under
 * Robolectric. setUp registers a bindable service double, calls onCreate and onStart, and drains
 * the main looper, so each test starts after that work has run. One test reads the cross-promo
 * package list, installs from it, and disconnects. The other flips the auto-update switch and
 * checks the job scheduler and the lines logged under the "WordBliss" tag.
 */
package in.mellavo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.os.Looper;

import com.welsavel.ignite.cl.IgniteRemoteService;
import com.welsavel.ignite.cl.aidl.AppUpdaterJobUtils;

import in.mellavo.pspn.XPromoIgniteHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PSDTIgniteSdkWrapperTest {
    private Application app;
    private IgniteRemoteService.Api api;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers a bindable service double for the application and keeps its API, so the test
        // can read which packages were installed through it.
        api = IgniteRemoteService.makeBindable(app);
        PSDTIgniteSdkWrapper.onCreate(app);
        PSDTIgniteSdkWrapper.onStart(app);
        // Drains the main looper, so work posted by the lifecycle calls has run before a test
        // checks the connection.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String logs() {
        // Joins the messages logged under "WordBliss", one per line, so tests can search them and
        // compare where two lines fall.
        return ShadowLog.getLogsForTag("WordBliss").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void connectionFetchesTheCrossPromoInventoryAndInstallsFromIt() {
        assertTrue(XPromoIgniteHandler.getIgniteConnectionStatus());
        // The service double's inventory comes back as one comma-separated string, in the double's
        // order.
        assertEquals("com.example.puzzle,com.example.solitaire,com.example.mahjong", XPromoIgniteHandler.getAvailablePackages());
        PSDTXPromoInstalls.attemptInstall("com.example.solitaire");
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one package is installed, the one asked for.
        assertEquals("[com.example.solitaire]", api.getInstalled().toString());

        // onStop, onDestroy and an idle pass must end with a "Disconnected" log line and a false
        // connection status.
        PSDTIgniteSdkWrapper.onStop(app);
        PSDTIgniteSdkWrapper.onDestroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logs().contains("Ignite Disconnected with Ignite Service"));
        assertEquals(false, XPromoIgniteHandler.getIgniteConnectionStatus());
    }

    @Test
    public void autoUpdateSwitchIsTrackedThroughTheUpdateBroadcasts() {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // The switch takes a string: "true" enables it and "no" disables it, as the assertions
        // after each call show.
        PSDTIgniteSdkWrapper.setIsDTAutoUpdateEnabled("true");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PSDTIgniteSdkWrapper.getIsDTAutoUpdateEnabled());
        // Enabling leaves exactly one pending job, and its id is the app updater's JOB_ID.
        assertEquals(List.of(AppUpdaterJobUtils.JOB_ID), scheduler.getAllPendingJobs().stream().map(JobInfo::getId).collect(Collectors.toList()));
        PSDTIgniteSdkWrapper.setIsDTAutoUpdateEnabled("no");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PSDTIgniteSdkWrapper.getIsDTAutoUpdateEnabled());
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
        // The switch leaves the service connected.
        assertTrue(XPromoIgniteHandler.getIgniteConnectionStatus());
        String logs = logs();
        assertTrue(logs, logs.contains("Ignite App Update Job Scheduled"));
        assertTrue(logs, logs.contains("Ignite App Update Job Cancelled"));
        // Comparing the two indexOf positions shows the schedule was logged before the cancel,
        // matching the order of the two calls.
        assertTrue(logs, logs.indexOf("Ignite App Update Job Scheduled") < logs.indexOf("Ignite App Update Job Cancelled"));
    }
}
