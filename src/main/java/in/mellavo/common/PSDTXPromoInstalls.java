/*
 * Drives cross-promo installs through the Ignite service held in
 * PSDTIgniteSdkWrapper.igniteService. Connection events set the handler's connection flag, and a
 * connection also requests the inventory. attemptInstall needs both the service and the flag; if
 * either is missing, or the install call throws, it reports an install failure and a failed state
 * at once. Otherwise an InstallCallback made for the package turns the service's scheduled, start,
 * progress, success and error events into install states keyed by task id and package name.
 */
package in.mellavo.common;

import android.os.Bundle;
import android.util.Log;

import com.welsavel.ignite.cl.aidl.IIgniteService;
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback;
import com.welsavel.ignite.cl.aidl.client.common.RequestConfig;
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress;
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse;
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo;
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError;

import in.mellavo.pspn.XPromoIgniteHandler;

/**
 * Cross-promo installs through the Ignite service: the inventory is fetched on connection, and each
 * install's progress is passed to XPromoIgniteHandler (and so to the Flutter popup).
 */
public class PSDTXPromoInstalls {

    public static void handleIgniteConnected() {
        XPromoIgniteHandler.setIgniteConnectionStatus(true);
        IIgniteService service = PSDTIgniteSdkWrapper.igniteService;
        if (service != null) {
            // The inventory result goes to PSDTXPromoInventoryCallback; both bundles are empty.
            service.getInventory(new PSDTXPromoInventoryCallback(), new Bundle(), new Bundle());
        }
    }

    public static void handleIgniteDisconnected(String reason) {
        // Clearing the flag makes later attemptInstall calls fail at once until
        // handleIgniteConnected runs again.
        XPromoIgniteHandler.setIgniteConnectionStatus(false);
    }

    public static void attemptInstall(String packageName) {
        IIgniteService service = PSDTIgniteSdkWrapper.igniteService;
        // The service reference and the connection flag are held apart, so both are checked.
        if (service == null || !XPromoIgniteHandler.getIgniteConnectionStatus()) {
            XPromoIgniteHandler.trackStiActions("install_fail", "", "", "not connected", packageName);
            // A failure before any task exists reports an empty task id and unknown progress.
            XPromoIgniteHandler.updateInstallState("", packageName, XPromoIgniteHandler.PHASE_FAILED,
                    XPromoIgniteHandler.PROGRESS_UNKNOWN);
            return;
        }
        Bundle metadata = new Bundle();
        metadata.putString("application_to_install_package_name", packageName);
        try {
            // Each install gets its own callback, which keeps the package name for all of that
            // install's events.
            service.install(packageName, new InstallCallback(packageName), metadata, new RequestConfig());
        } catch (Exception e) {
            Analytics.logException(e);
            // String.valueOf turns a null message into the text "null" rather than failing.
            XPromoIgniteHandler.trackStiActions("install_fail", "", "", String.valueOf(e.getMessage()), packageName);
            XPromoIgniteHandler.updateInstallState("", packageName, XPromoIgniteHandler.PHASE_FAILED,
                    XPromoIgniteHandler.PROGRESS_UNKNOWN);
        }
    }

    public static void cancelTask(String taskId) {
        IIgniteService service = PSDTIgniteSdkWrapper.igniteService;
        if (service != null) {
            // Does nothing when there is no service.
            service.cancelTask(taskId, new Bundle());
        }
    }

    /** Turns one install's events into install states (phase, progress) for the popup. */
    static class InstallCallback implements IResponseCallback<InstallationResponse, InstallationError, InstallationProgress> {
        private final String packageName;

        InstallCallback(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void onScheduled(TaskInfo taskInfo) {
            // A scheduled task has no progress yet, so it is reported as unknown.
            XPromoIgniteHandler.updateInstallState(taskInfo.getTaskId(), packageName,
                    XPromoIgniteHandler.PHASE_SCHEDULED, XPromoIgniteHandler.PROGRESS_UNKNOWN);
        }

        @Override
        public void onStart(TaskInfo taskInfo) {
            // Start is reported as downloading at progress 0.
            XPromoIgniteHandler.updateInstallState(taskInfo.getTaskId(), packageName,
                    XPromoIgniteHandler.PHASE_DOWNLOADING, 0);
        }

        @Override
        public void onProgress(InstallationProgress progress) {
            // Only the action INSTALLING, in any letter case, selects the installing phase;
            // "installing" gives PHASE_INSTALLING, while "DOWNLOADING" or any unknown action gives
            // PHASE_DOWNLOADING.
            int phase = "INSTALLING".equalsIgnoreCase(progress.getAction())
                    ? XPromoIgniteHandler.PHASE_INSTALLING : XPromoIgniteHandler.PHASE_DOWNLOADING;
            XPromoIgniteHandler.updateInstallState(progress.getTaskId(), packageName, phase, progress.getProgress());
        }

        @Override
        public void onSuccess(InstallationResponse response) {
            XPromoIgniteHandler.trackStiActions("install_success", "", "", "", packageName);
            // Success always reports progress 100, whatever the last progress event said.
            XPromoIgniteHandler.updateInstallState(response.getTaskId(), packageName,
                    XPromoIgniteHandler.PHASE_INSTALLED, 100);
        }

        @Override
        public void onError(InstallationError error) {
            Log.d("WordBliss", "Ignite install failed: " + error);
            XPromoIgniteHandler.trackStiActions("install_fail", "", "", String.valueOf(error.getMessage()), packageName);
            // A null task id becomes empty, matching the failure states attemptInstall reports.
            XPromoIgniteHandler.updateInstallState(error.getTaskId() == null ? "" : error.getTaskId(), packageName,
                    XPromoIgniteHandler.PHASE_FAILED, XPromoIgniteHandler.PROGRESS_UNKNOWN);
        }
    }
}
