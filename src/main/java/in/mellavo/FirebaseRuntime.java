/*
 * Starts Firebase for an activity and exposes remote-config values under fixed keys. init
 * initialises the Firebase app at once and puts off the remote-config fetch-and-activate by three
 * seconds; the getters read, through Analytics, whatever values are active when they are called.
 * The four audience getters also record a tracking counter when their flag is true, and
 * checkAndTrack calls all four for that side effect and ignores their results.
 */
package in.mellavo;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;

import com.google.firebase.FirebaseApp;

import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

public class FirebaseRuntime {
    private static Activity activity = null;

    /**
     * Remote-config keys for audience flags; each one is also the event name reported when its
     * flag is true.
     */
    public static final String CHURN = "churn";
    public static final String NOT_SPEND = "not_spend";
    public static final String NOT_CHURN = "not_churn";
    public static final String SPEND = "spend";

    /**
     * Remote-config keys for in-app update settings, read by the build getters below.
     */
    public static final String UPDATE_SWITCH = "android_update_switch";
    public static final String UPDATE_TYPE = "android_update_type";
    public static final String SOFT_BUILD_VERSION = "android_soft_build_version";
    public static final String HARD_BUILD_VERSION = "android_hard_build_version";
    public static final String HARD_BUILD_LIST = "android_hard_build_list";

    public static void init(Activity activity) {
        FirebaseRuntime.activity = activity;
        FirebaseApp.initializeApp(activity);

        // fetch and activate remote config after 3 seconds
        new CountDownTimer(3000, 3000) {
            public void onFinish() {
                Log.i("WordBliss", "Firebase -> fetch call");
                Analytics.fetchAndActivateRemoteConfig();
            }

            public void onTick(long millisUntilFinished) { /* Not used */ }
        }.start();
    }

    public static void checkAndTrack() {
        getChurn();
        getNotChurn();
        getSpend();
        getNotSpend();
    }

    public static boolean getChurn() {
        boolean value  = Analytics.getRemoteConfigBooleanValue(CHURN);
        if(value) {
            // value is always true on this path, so the reported value string is true and the
            // count is 1.
            Track.trackCounter("firebase", CHURN, "" + value, "", "", "", "", "1", "");
        }
        return value;
    }

    public static boolean getNotChurn() {
        boolean value  = Analytics.getRemoteConfigBooleanValue(NOT_CHURN);
        if(value) {
            Track.trackCounter("firebase", NOT_CHURN, "" + value, "", "", "", "", "1", "");
        }
        return value;
    }

    public static boolean getSpend() {
        boolean value  = Analytics.getRemoteConfigBooleanValue(SPEND);
        if(value) {
            Track.trackCounter("firebase", SPEND, "" + value, "", "", "", "", "1", "");
        }
        return value;
    }

    public static boolean getNotSpend() {
        boolean value  = Analytics.getRemoteConfigBooleanValue(NOT_SPEND);
        if(value) {
            Track.trackCounter("firebase", NOT_SPEND, "" + value, "", "", "", "", "1", "");
        }
        return value;
    }

    public static Long getBuildUpdateType() {
        return Analytics.getRemoteConfigLongValue(UPDATE_TYPE);
    }

    public static boolean getBuildUpdateSwitch() {
        return Analytics.getRemoteConfigBooleanValue(UPDATE_SWITCH);
    }

    public static Long getSoftBuildUpdateVersion() {
        return Analytics.getRemoteConfigLongValue(SOFT_BUILD_VERSION);
    }

    public static Long getHardBuildUpdateVersion() {
        return Analytics.getRemoteConfigLongValue(HARD_BUILD_VERSION);
    }

    /**
     * The list comes back as a single string; any splitting is left to the caller.
     */
    public static String getHardBuildUpdateList() {
        return Analytics.getRemoteConfigStringValue(HARD_BUILD_LIST);
    }
}
