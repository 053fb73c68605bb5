/*
 * Turns auto-update broadcast actions into tracking counters. onReceive switches on the intent
 * action and calls one of four static reporters. Each reporter logs and sends a
 * TRACK_IGNITE_AUTO_UPDATE counter, with the job scheduler or job executor name as the fourth
 * argument and scheduled, cancelled, fail or success as the fifth, leaving the other slots empty.
 * PSDTIgniteSdkWrapper creates and registers the receiver instance for these four actions.
 */
package in.mellavo.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import in.mellavo.GameSpecific;

public class PSDTAutoUpdateReceiver extends BroadcastReceiver {

    public static void appUpdateJobScheduled(){
        Log.d("WordBliss","Ignite App Update Job Scheduled");
        Track.trackCounterNative(PSConstants.TRACK_IGNITE_AUTO_UPDATE, "", "",
                PSConstants.TRACK_IGNITE_JOB_SCHEDULER, PSConstants.TRACK_IGNITE_SCHEDULED,
                "", "", "", "");
    }

    public static void appUpdateJobCancelled(){
        Log.d("WordBliss","Ignite App Update Job Cancelled");
        Track.trackCounterNative(PSConstants.TRACK_IGNITE_AUTO_UPDATE, "", "",
                PSConstants.TRACK_IGNITE_JOB_SCHEDULER, PSConstants.TRACK_IGNITE_CANCELLED,
                "", "", "", "");
    }

    public static void appUpdateFailed(){
        Log.d("WordBliss","Ignite App Update Failed");
        Track.trackCounterNative(PSConstants.TRACK_IGNITE_AUTO_UPDATE, "", "",
                PSConstants.TRACK_IGNITE_JOB_EXECUTOR, PSConstants.TRACK_FAIL,
                "", "", "", "");
    }

    public static void appUpdateSuccess(){
        Log.d("WordBliss","Ignite App Update Success");
        Track.trackCounterNative(PSConstants.TRACK_IGNITE_AUTO_UPDATE, "", "",
                PSConstants.TRACK_IGNITE_JOB_EXECUTOR, PSConstants.TRACK_SUCCESS,
                "", "", "", "");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A switch on a String compares with equals; an action not listed matches no case, and
        // nothing happens.
        switch (action) {
            case "com.welsavel.ignite.ACTION_APP_UPDATE_JOB_SCHEDULED":
                appUpdateJobScheduled();
                break;

            case "com.welsavel.ignite.ACTION_APP_UPDATE_JOB_CANCELLED":
                appUpdateJobCancelled();
                break;

            case "com.welsavel.ignite.ACTION_APP_UPDATE_FAILED":
                appUpdateFailed();
                break;

            case "com.welsavel.ignite.ACTION_APP_UPDATE_SUCCESS":
                // Set up the local build update notification once the update succeeds
                GameSpecific.setupLocalBuildUpdateNotification(context);
                // This runs after the notification setup, so if that call throws, the success
                // counter is not sent.
                appUpdateSuccess();
                break;
        }
    }
}
