/*
 * Keeps the app's Android glue as static state and helpers that a host activity wires up through
 * init. init stores the activity and context that most helpers read, passes the activity to the
 * app's subsystems, and schedules a delayed second stage. That stage starts ad mediation and the
 * ad and Facebook SDKs, then polls until the JS runtime reports ready before starting the Flutter
 * bridge. Lifecycle callbacks fan out to Flutter, the mediation layer and GameSpecific, while
 * isMovingToGame and gameAppPaused track whether the game screen or the Flutter screen is showing.
 * Other helpers answer device, network and identity queries, many reachable from Dart through
 * handleDartCall, and drive Play in-app updates through one shared AppUpdateManager and one
 * registered install listener. Several helpers dereference activity or context without a check, so
 * init must run before them.
 */
package in.mellavo.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.contentcapture.ContentCaptureManager;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.facebook.CallbackManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tapjoy.Tapjoy;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.common.experimental.AdIntelligence;
import in.mellavo.common.experimental.Speak;
import in.mellavo.common.flutter.FlutterBaseActivity;
import in.mellavo.common.flutter.FlutterBridge;

import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Every member is static, so the fields below are shared by all callers in the process.
 */
public class PSUtil {
    /**
     * Holds the same value as the "psUtil" literal that the lifecycle methods pass to
     * FlutterBridge.sendStateToFlutterModule.
     */
    public static final String FLUTTER_ROUTE_NAME = "psUtil";

    /**
     * Set only by init and used for UI work, system services and the update flows; stays null
     * until init runs.
     */
    private static Activity activity;
    /**
     * Set by setCurrentActivity and independent of activity, which init alone assigns.
     */
    private static Activity currentActivity;
    /**
     * Keyed by getLocalClassName, so a second activity of the same class replaces the earlier
     * entry.
     */
    public static HashMap<String, Activity> activityMap = new HashMap<>();
    /**
     * Assigned by init (the same object as activity) or by setContext; hasNetworkConnectivity,
     * getDeviceId and getVersionCode check it for null.
     */
    private static Context context = null;
    /**
     * Created lazily by getmRequestQueue and then reused for the life of the process.
     */
    private static com.android.volley.RequestQueue mRequestQueue = null;
    /**
     * True from onResume until onStop; combined with FlutterBaseActivity's flag to tell a screen
     * switch inside the app from a return from outside.
     */
    private static boolean isMovingToGame = false;
    /**
     * Starts true, becomes false in onResume and true again in onPause; isOnFlutter and
     * getAppPaused read it.
     */
    private static boolean gameAppPaused = true;
    /**
     * Set to true by onResume only when neither screen flag was already set, and cleared on every
     * onPause.
     */
    private static boolean isAppResumedFromBackGround = false;

    /**
     * Replaced by each forceUpdate and checkForPendingInstall call; getAppUpdateManager and the
     * install listener always use the latest one.
     */
    private static AppUpdateManager appUpdateManager = null;
    /**
     * Records which manager installListener is registered on, so a later forceUpdate can
     * unregister it there even after appUpdateManager has been replaced.
     */
    private static AppUpdateManager listenerUpdateManager = null;
    private static InstallStateUpdatedListener installListener = null;
    /**
     * Written with the available version code when forceUpdate finds an update.
     */
    private static int versionNumberToUpdate = 0;
    /**
     * Milliseconds init waits before runDelayedComponentsInit; setDelayedInitTime affects only
     * init calls made after it.
     */
    private static int delayedInitTime = 1500;
    /**
     * Set just before the immediate update flow starts and cleared when a hard update finishes
     * downloading; while true, each onResume runs forceUpdate("2") again.
     */
    private static boolean isForcedUpdatePending = false;
    private static boolean shouldForceSoftUpdate = false;
    /**
     * One-shot guard so the update_click counter is tracked once per process; no code in this
     * class sets it back to false.
     */
    private static boolean updateStartTrackingFired = false;
    /**
     * Set when Dart sends the configInitSuccess action.
     */
    public static boolean initConfigDone = false;
    /**
     * Counts failed JS-readiness checks in initializeFlutterWhenReady; it is never reset, so a
     * later call continues from the stored count.
     */
    private static int flutterInitRetryCount = 0;
    private static final int MAX_FLUTTER_INIT_RETRIES = 10;


    /**
     * Many methods test this for null, but it is a final field taken from Mediation.getInstance at
     * class load.
     */
    private static final Mediation mediation = Mediation.getInstance();
    /**
     * Passed to mediation in init as the game-specific ad callback receiver.
     */
    private static final AdsGameSpecific adsGameSpecific = new AdsGameSpecific();

    public static boolean isActivityInForeGround = true;
    /**
     * Time in whole seconds of the last real connectivity query; 0 makes the first call always
     * query.
     */
    private static long lastNetworkCheck = 0;
    /**
     * Cached result returned inside the cache window; starts true.
     */
    private static boolean userIsNetworkConnected = true;

    /**
     * Caches the Firebase messaging token once getParseId's callback receives a non-empty one.
     */
    static String parseId = "";

    /**
     * Returns a fixed 0.
     */
    public static int getDtReferenceBuildVersion() {
        return 0;
    }

    /**
     * Dispatches on the "a" argument and returns a String to Dart: numeric and boolean results are
     * turned into text by concatenation with "", and unrecognised actions return null.
     */
    public static String handleDartCall(MethodCall methodCall) {
        String action = methodCall.argument("a");
        Log.i("WordBliss", "flutter handle Dart Call - action:" + action);
        return switch (action) {
            case "getAdvertiserId" -> getAdvertiserId();
            case "getDeviceId" -> getDeviceId();
            // Dart acknowledges that it has received config data; sets initConfigDone and tracks
            // the event.
            case "configInitSuccess" -> {
                setFlutterConfigInitDone();
                Track.trackCounterNative("debug", "flutter_retry", "config_init_retry" , "success","" ,"" ,"" ,"" ,"" );
                yield "true";
            }
            case "isOnline" -> "" + isOnline();
            case "getDeviceHeight" -> "" + getDeviceHeight();
            case "getAdjustId" -> getAdjustId();
            case "getOsVersion" -> getOsVersion();
            case "getCountry" -> getCountry();
            case "getDeviceModel" -> getDeviceModel();
            case "getDeviceWidth" -> "" + getDeviceWidth();
            default -> null;
        };
    }

    /**
     * Forwards the intent's data URI to Adjust for deep-link attribution, using the context stored
     * by init or setContext.
     */
    public static void handleNewIntent(Intent intent){
        Log.d("WordBliss", "Adjust log: the deeplinkg parameters: " + intent.getDataString());
        Adjust.appWillOpenUrl(intent.getData(),PSUtil.context);
    }

    public static void handleNotifClick(Bundle bundle) {
        GameSpecific.handleNotifClick(bundle);
    }

    /**
     * Builds the queue from the activity's application context on first use, so init must have run
     * before the first call.
     */
    public static RequestQueue getmRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(activity.getApplicationContext(), new HurlStack());
        }
        return mRequestQueue;
    }

    /**
     * Delegates to hasNetworkConnectivity, including its few-second cache.
     */
    public static boolean isOnline() {
        if (!hasNetworkConnectivity()) {
            return false;
        }
        return true;
    }

    // cache the connectivity result for a few seconds
    public static boolean hasNetworkConnectivity() {
        // Timestamps are whole seconds, so a check at second 100 serves cached results to calls at
        // 101 to 104 and queries again at 105.
        long currentTimestamp = getCurrentTimestamp();

        if (currentTimestamp - lastNetworkCheck < 5) {
            return userIsNetworkConnected;
        }
        // Returns false without touching lastNetworkCheck, so the next call with a context queries
        // immediately.
        if (null == context) {
            Log.i("WordBliss", "Context not set in hasNetworkConnectivity");
            return false;
        }
        // Stamping before the query starts the cache window even if the query is slow.
        lastNetworkCheck = currentTimestamp;
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Only the presence of an active network counts; a non-null NetworkInfo is treated as
        // connected without checking its state.
        if (networkInfo == null) {
            userIsNetworkConnected = false;
        } else {
            userIsNetworkConnected = true;
        }
        return userIsNetworkConnected;
    }

    /**
     * Reads the charge level as a percentage from BatteryManager.BATTERY_PROPERTY_CAPACITY; needs
     * activity to be set.
     */
    public static int getBatteryLevel() {
        BatteryManager bm = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
        int batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        return batLevel;
    }



    /**
     * Opens the URL in whatever app handles ACTION_VIEW; a parse error or missing handler is
     * printed and swallowed, so the caller gets no signal.
     */
    public static void openUrl(String urlToLoad) {
        try {
            Uri uri = Uri.parse(urlToLoad);
            Intent rulesIntent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(rulesIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Device Related methods
    public static boolean isTablet() {
        // Diagonal in inches from pixels over densityDpi: 1080x2340 at 440 dpi gives 2.45 and 5.32
        // inches, about 5.86 diagonal, which is at least 5.7, so it counts as a tablet.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float widthInch = (float) metrics.widthPixels / metrics.densityDpi;
        float heightInch = (float) metrics.heightPixels / metrics.densityDpi;
        double diagonalInches = Math.sqrt((widthInch * widthInch) + (heightInch * heightInch));
        if (diagonalInches >= 5.7) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports the device's primary ABI from Build.CPU_ABI.
     */
    public static String getCpuArch() {
        return Build.CPU_ABI;
    }

    /**
     * Uses the SIM country ISO code from TelephonyManager; returns "" without an activity, and any
     * exception is sent to Analytics and the default is kept.
     */
    public static String getCountry() {
        if (null == activity) {
            Log.i("WordBliss", "Activity not set in getCountry");
            return "";
        }
        String country = "";

        try {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            country = tm.getSimCountryIso();
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return country;
    }

    /**
     * Height in pixels of the default display as read through the activity's window manager; 0
     * before init.
     */
    public static int getDeviceHeight() {
        if (null == activity) {
            Log.i("WordBliss", "Activity not set in getDeviceHeight");
            return 0;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Returns Settings.Secure.ANDROID_ID through the stored context, or "" when no context is set.
     */
    public static String getDeviceId() {
        if (null == context) {
            Log.i("WordBliss", "Context not set in getDeviceId");
            return "";
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Same ANDROID_ID value as getDeviceId but read through activity with no null check, and
     * logged.
     */
    public static String getAndroidId() {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.i("WordBliss", "Android id for user:" + androidId);
        return androidId;
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static int getOsCode() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Returns the versionName text, or "0" when there is no activity or the package lookup throws.
     */
    public static String getBuildVersion() {
        if (activity == null) {
            Log.i("WordBliss", "Activity not set in contactUs");
            return "0";
        }
        String buildversion;
        try {
            buildversion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            buildversion = "0";
        }
        return buildversion;
    }

    /**
     * Width in pixels of the default display, or 0 before init.
     */
    public static int getDeviceWidth() {
        if (null == activity) {
            Log.i("WordBliss", "Activity not set in getDeviceWidth");
            return 0;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Can be called from any thread because the toast is built inside runOnUiThread; does nothing
     * when the activity is missing or finishing.
     */
    public static void showMessage(final String msg) {
        if (activity == null || activity.isFinishing()) {
            Log.i("WordBliss", "Activity not set in showMessage");
            return;
        }

        activity.runOnUiThread(() -> {
            Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        });
    }

    /**
     * Builds an AppCompat dialog on the UI thread with one OK button; skipped when the activity is
     * missing or finishing.
     */
    public static void showAlert(final String title, final String msg) {
        if (null == activity || activity.isFinishing()) {
            Log.i("WordBliss", "Activity not set in showAlert");
            return;
        }
        Log.i("WordBliss", "Showing Alert " + title + msg);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getMainActivity());

                builder.setMessage(msg)
                        .setTitle(title)
                        .setCancelable(true)
                        .setPositiveButton("OK", (dialog, id) -> dialog.dismiss());

                Dialog dialog = builder.create();
                // Combined with setCancelable(true), the back key dismisses the dialog but a tap
                // outside it does not.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }

    /**
     * Help-centre entry point: passes every field through with the route "helpCenter".
     */
    public static void contactUs(String route, String issue, String unusedParam, String theme, String pnp, String puzzlesSolved, String sa, String bi, String pid, String gsConfig) {
        contactUsRoute(route, issue, unusedParam, theme, pnp, puzzlesSolved, "helpCenter", sa, bi, pid, gsConfig);
    }

    /**
     * Suggestion entry point: uses route "helpCenterSuggestion" and empty strings for sa, bi, pid
     * and gsConfig.
     */
    public static void contactUsSuggestion(String route, String issue, String unusedParam, String theme, String pnp, String puzzlesSolved) {
        contactUsRoute(route, issue, unusedParam, theme, pnp, puzzlesSolved, "helpCenterSuggestion", "", "", "", "");
    }

    /**
     * Builds one JSON payload describing the user, device and recent tracking, then hands it to
     * Flutter; an exception while filling stops at that key, and the keys already added are still
     * sent.
     */
    public static void contactUsRoute(String route, String issue, String unusedParam, String theme, String pnp, String puzzlesSolved, String contactUsRoute, String sa, String bi, String pid, String gsConfig) {
        String trackingRefId = "";
        User user = null;
        // If User.get throws, trackingRefId stays "" and user stays null.
        try {
            user = User.get();
            trackingRefId = user.getTrackingRefId();
        } catch (Exception e) {
        }
        JSONObject contactUsData = new JSONObject();
        try {
            // The "route" key carries the contactUsRoute argument, while the caller's route
            // parameter goes under "r".
            contactUsData.put("route", contactUsRoute);
            contactUsData.put("theme", theme);
            contactUsData.put("r", route);
            contactUsData.put("bi", "" + bi);
            contactUsData.put("pid", "" + pid);
            contactUsData.put("pi", user.getPsId());
            contactUsData.put("tr", trackingRefId);
            contactUsData.put("g", "14");
            contactUsData.put("c", "0");
            // "v" is the numeric version code from getVersionCode, not the versionName text.
            contactUsData.put("v", "" + getVersionCode());
            contactUsData.put("o", "" + getOsVersion());
            contactUsData.put("a", "" + "");
            contactUsData.put("cc", getCountry());
            contactUsData.put("m", getDeviceModel());
            contactUsData.put("cn", user.getChosenName());
            contactUsData.put("ce", user.getChosenEmail());
            contactUsData.put("issue", issue);
            // Attaches recent JS tracking from Track so the report carries context.
            contactUsData.put("t", Track.getLastNJsTracking());
            contactUsData.put("gi", user.getGameUserInfoHash());
            contactUsData.put("createdAt", user.getCreated());
            contactUsData.put("email", user.getEmail());
            contactUsData.put("pnp", pnp);
            contactUsData.put("sv", sa);
            // Packs the count after a caret, e.g. puzzlesSolved "42" becomes "PuzzlesSolved^42".
            contactUsData.put("p", "PuzzlesSolved^" + puzzlesSolved);
            contactUsData.put("gsConfig", gsConfig);
        } catch (Exception e) {

        }
        // Runs whether or not the filling above completed.
        FlutterBridge.sendDataToFlutterModule(contactUsData.toString(), true);
    }

    /**
     * "0" returns at once, "1" means a soft (flexible) update and any other value is labelled
     * hard; only "2" can start the immediate flow, so a value such as "3" is tracked as hard but
     * ends in GameSpecific.checkAndResumeGameFlow.
     */
    public static void forceUpdate(String updateType) {
        Log.d("WordBliss", "got call in native force update function");
        String updateTypeNew;
        if (updateType.equals("0")) {
            return;
        } else if (updateType.equals("1")) {
            updateTypeNew = "soft";
        } else {
            updateTypeNew = "hard";
        }

        // Each call replaces the shared manager and moves the install listener to it, so
        // getAppUpdateManager returns the manager from the latest call.
        appUpdateManager = AppUpdateManagerFactory.create(context);
        String finalUpdateTypeNew = updateTypeNew;
        // Once the update is downloaded, completes it, clearing the pending flag first on the hard
        // path; it also tracks the first DOWNLOADING state and any FAILED or CANCELED state under
        // this call's type label.
        InstallStateUpdatedListener listener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState state) {
                PSUtil.getAppUpdateManager().getAppUpdateInfo();
                Log.i("WordBliss", "force update install start");
                if (state.installStatus() == InstallStatus.DOWNLOADED) {
                    if (!updateType.equals("0")) {
                        try {
                            if (updateType.equals("1")) {
                                PSUtil.getAppUpdateManager().completeUpdate();
                                Track.trackCounterNative("dialog", "force_update", "install_success", "soft", "", "", "", "", "");
                            } else {
                                // Cleared before completing so a later onResume does not start the
                                // immediate flow again through checkAndTriggerPendingUpdateFlow.
                                PSUtil.setForcedUpdatePending(false);
                                PSUtil.getAppUpdateManager().completeUpdate();
                                Track.trackCounterNative("dialog", "force_update", "install_success", "hard", "", "", "", "", "");
                            }
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }
                    }
                } else if (state.installStatus() == InstallStatus.INSTALLED) {
                } else {
                    // Fires at most once per process because the flag is set right after tracking.
                    if (state.installStatus() == InstallStatus.DOWNLOADING && !PSUtil.isUpdateStartTrackingFired()) {
                        Track.trackCounterNative("dialog", "force_update", "update_click", finalUpdateTypeNew, "", "", "", "", "");
                        PSUtil.setUpdateStartTrackingFired(true);
                    } else if (state.installStatus() == InstallStatus.INSTALLING) {
                    } else if (state.installStatus() == InstallStatus.FAILED) {
                        Track.trackCounterNative("dialog", "force_update", "fail", finalUpdateTypeNew, "", "", "", "", "");
                    } else if (state.installStatus() == InstallStatus.CANCELED) {
                        Track.trackCounterNative("dialog", "force_update", "cancel", finalUpdateTypeNew, "", "", "", "", "");
                    }
                }
            }
        };

        Log.i("WordBliss", "this is force update v " + updateType);
        // Drops the previous listener from the manager it was registered on, so repeated calls,
        // for example from each onResume while a hard update is pending, leave exactly one
        // listener active.
        if (listenerUpdateManager != null && installListener != null) {
            listenerUpdateManager.unregisterListener(installListener);
        }
        appUpdateManager.registerListener(listener);
        listenerUpdateManager = appUpdateManager;
        installListener = listener;

        // The fetch is asynchronous; the success listener chooses the flow and every other outcome
        // lets the game continue.
        Task<AppUpdateInfo> appUpdateInfoTask = PSUtil.getAppUpdateManager().getAppUpdateInfo();

        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            try {
                Log.i("WordBliss", "force update start " + appUpdateInfo.updateAvailability());
                if (appUpdateInfo.updateAvailability()
                        == UpdateAvailability.UPDATE_AVAILABLE) {
                    Log.i("WordBliss", "force update available");
                    versionNumberToUpdate = appUpdateInfo.availableVersionCode();
                    if (!updateType.equals("0")) {
                        // The flexible flow needs both Play's permission for FLEXIBLE and type
                        // "1"; the immediate flow needs permission for IMMEDIATE and type "2".
                        // Anything else falls through to checkAndResumeGameFlow.
                        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) && updateType.equals("1")) {
                            Log.i("WordBliss", "force update flexible");
                            // Request code 1 is what the activity's onActivityResult will receive
                            // for this flow.
                            PSUtil.getAppUpdateManager().startUpdateFlowForResult(
                                    appUpdateInfo,
                                    AppUpdateType.FLEXIBLE,
                                    activity,
                                    // request code of the update flow
                                    1);

                            Track.trackCounterNative("dialog", "force_update", "view", "soft", "", "", "", "", "");
                        } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) && updateType.equals("2")) {
                            Log.i("WordBliss", "force update immediate");

                            // Set before launching so that if the user leaves the immediate
                            // screen, the next onResume reruns forceUpdate("2").
                            PSUtil.setForcedUpdatePending(true);

                            PSUtil.getAppUpdateManager().startUpdateFlowForResult(
                                    appUpdateInfo,
                                    AppUpdateType.IMMEDIATE,
                                    activity,
                                    // request code of the update flow
                                    1);

                            Track.trackCounterNative("dialog", "force_update", "view", "hard", "", "", "", "", "");
                        } else {
                            // Every path that starts no flow, including exceptions and task
                            // failure below, calls checkAndResumeGameFlow so the game is not left
                            // waiting.
                            GameSpecific.checkAndResumeGameFlow(updateType);
                        }
                    } else {
                        Log.i("WordBliss", "force update not starting:" + updateType);
                        GameSpecific.checkAndResumeGameFlow(updateType);
                    }
                } else {
                    Log.i("WordBliss", "force update no update available:" + updateType);

                    GameSpecific.checkAndResumeGameFlow(updateType);
                }
            } catch (Exception e) {
                e.printStackTrace();
                GameSpecific.checkAndResumeGameFlow(updateType);
            }
        }).addOnFailureListener(e -> {
            Log.i("WordBliss", "force update failed");
            e.printStackTrace();
            GameSpecific.checkAndResumeGameFlow(updateType);
        });

    }

    /**
     * Package-private so the listener in forceUpdate and checkAndTriggerPendingUpdateFlow share
     * one flag.
     */
    static void setForcedUpdatePending(boolean val) {
        isForcedUpdatePending = val;
    }

    /**
     * Called at the end of every onResume; restarts the hard update flow only while a forced
     * update is pending.
     */
    public static void checkAndTriggerPendingUpdateFlow() {
        if (!isForcedUpdatePending) return;
        PSUtil.forceUpdate("2");
    }

    /**
     * Replaces the shared manager without registering a listener; completes an update that is
     * already downloaded and resumes an in-progress one as a flexible flow, ignoring any exception
     * from starting it.
     */
    public static void checkForPendingInstall() {
        appUpdateManager = AppUpdateManagerFactory.create(context);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                appUpdateManager.completeUpdate();
            }
            if (appUpdateInfo.updateAvailability()
                    == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                // If an update is in progress, resume the flow.
                try {
                    appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.FLEXIBLE,
                            activity,
                            1);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * getApplicationInfo throws when the package is absent, so reaching the next line means it is
     * installed; any exception, including a null context, yields false.
     */
    public static boolean isAppInstalled(String packageName) {
        boolean isInstalled = false;
        try {
            PackageManager pm = context.getPackageManager();
            pm.getApplicationInfo(packageName, 0);
            isInstalled = true;
        } catch (Exception e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * Returns false when the package has no launch intent, either because it is absent or because
     * it has no launcher activity; otherwise starts it from the stored context.
     */
    public static boolean launchAnotherGame(String packageName) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            context.startActivity(launchIntent);
            return true;
        }
        return false;
    }

    /**
     * Tells Flutter first, then mediation, then the game, in that order.
     */
    public static void onBackPressed() {
        FlutterBridge.sendStateToFlutterModule("psUtil", "onBackPressed");
        if (mediation != null) {
            mediation.mediationOnBackPressed();
        }
        GameSpecific.onBackPressed();
    }

    /**
     * False only when both the game and Flutter screen flags are set, which onResume treats as a
     * switch between the app's own screens rather than a real return.
     */
    public static boolean isActualAppResume() {
        if(isMovingToGame && FlutterBaseActivity.getIsMovingToFlutter()){
            return false;
        }else {
            return true;
        }
    }

    /**
     * Marks the app as backgrounded and paused before notifying listeners, so anything they query
     * already sees the paused state.
     */
    public static void onPause() {
        isActivityInForeGround = false;
        Log.d("WordBliss", "activity- game pausing");
        gameAppPaused = true;
        // Cleared here so the next onResume decides it again from the screen flags.
        setIsAppResumedFromBackGround(false);
        FlutterBridge.sendStateToFlutterModule("psUtil", "onPause");
        if (mediation != null) {
            mediation.mediationOnPause();
        }
        GameSpecific.onPause();
        Analytics.sendReport("App paused");
    }

    /**
     * Either restarts the game through GameSpecific or resets its background time to 0, then
     * notifies Flutter, mediation and the game.
     */
    public static void onRestart(Context context) {
        Log.d("WordBliss", "activity- game re-starting");
        if (GameSpecific.shouldGameRestart()) {
            GameSpecific.restartGame(context);
        } else {
            GameSpecific.setActivityBackgroundTime(0);
        }
        FlutterBridge.sendStateToFlutterModule("psUtil", "onRestart");
        if (mediation != null) {
            mediation.mediationOnRestart();
        }
        GameSpecific.onRestart(context);
    }

    /**
     * Updates the flags, notifies Flutter and mediation, runs app-open work only on a real resume,
     * then checks for a pending forced update.
     */
    public static void onResume() {
        isActivityInForeGround = true;
        Log.d("WordBliss", "activity- game resuming");

        // Checked before isMovingToGame is set true: after onStop has cleared it and with Flutter
        // not active, this resume counts as a return from the background.
        if (!isMovingToGame && !FlutterBaseActivity.getIsMovingToFlutter()) {
            setIsAppResumedFromBackGround(true);
        }
        isMovingToGame = true;
        gameAppPaused = false;
        FlutterBridge.sendStateToFlutterModule("psUtil", "onResume");
        if (mediation != null) {
            mediation.mediationOnResume();
        }

        // Evaluated after isMovingToGame is set true, so it is false exactly when the Flutter flag
        // is also set.
        if (isActualAppResume()) {
            Analytics.setAppOpen();
            PSServerTime.fetchServerTime();
            GameSpecific.onResume();
        }
        Analytics.sendReport("App resumed");

        checkAndTriggerPendingUpdateFlow();
    }


    /**
     * Notifies Flutter and mediation, reports the activity start to Tapjoy, then calls
     * GameSpecific.
     */
    public static void onStart() {
        Log.d("WordBliss", "activity- game starting");
        FlutterBridge.sendStateToFlutterModule("psUtil", "onStart");
        if (mediation != null) {
            mediation.mediationOnStart();
        }
        Tapjoy.onActivityStart(activity);
        GameSpecific.onStart();
    }

    /**
     * Clearing isMovingToGame here is what lets the next onResume count as a return from the
     * background.
     */
    public static void onStop() {
        Log.d("WordBliss", "activity- game stopping");
        isMovingToGame = false;
        FlutterBridge.sendStateToFlutterModule("psUtil", "onStop");
        Tapjoy.onActivityStop(activity);
        if (mediation != null) {
            mediation.mediationOnStop();
        }
        GameSpecific.onStop();
    }

    public static void onDestroy() {
        Log.d("WordBliss", "activity- game destroying");
        FlutterBridge.sendStateToFlutterModule("psUtil", "onDestroy");
        if (mediation != null) {
            mediation.mediationOnDestroy();
        }
        GameSpecific.onDestroy();
    }

    /**
     * The saved state is not used; only mediation and GameSpecific are notified.
     */
    public static void onCreate(Bundle savedInstanceState) {
        if (mediation != null) {
            mediation.mediationOnCreate();
        }
        GameSpecific.onCreate();

    }

    /**
     * GameSpecific handles the result first; if it does not, the Facebook callback manager gets
     * it, then request 100 with RESULT_OK and data is read as speech input. Every other case not
     * handled by GameSpecific goes to PSLogin.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean gps_result = GameSpecific.onActivityResult(requestCode, resultCode, data);
        CallbackManager fb_cbm = FacebookWrapper.getCallbackManager();
        if (!gps_result && null != fb_cbm && !fb_cbm.onActivityResult(requestCode, resultCode, data)
                && requestCode == 100 && resultCode == Activity.RESULT_OK && null != data) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Only the first recognised alternative is logged.
            Log.i("WordBliss", "Result of speech input:" + result.get(0));
        } else if (!gps_result) {
            PSLogin.handleSignInResult(requestCode, resultCode, data);
        }

    }

    public static void onLowMemory() {
        if (mediation != null) mediation.lowMemory();
    }

    /**
     * Returns the cached token, or starts an asynchronous token request and returns parseId
     * unchanged; the callback stores a non-empty token and pushes the current value to the game
     * through gameObj.setFirebaseId, so callers must ask again later.
     */
    public static String getParseId() {
        if (!parseId.equals("")) {
            return parseId;
        } else {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (!task.isSuccessful()) {
                        return;
                    }
                    String token = task.getResult();
                    if (!token.equals("")) {
                        parseId = token;
                    }
                    GameSpecific.sendCallBack("gameObj.setFirebaseId", parseId);
                }
            });
            return parseId;
        }
    }

    public static void setFlutterConfigInitDone() {
        initConfigDone = true;
    }

    public static boolean getFlutterConfigInitDone() {
        return initConfigDone;
    }

    /**
     * Builds the base config from User, lets GameSpecific extend it, and sends it to Flutter; if
     * User.get, a put or the extension throws, nothing is sent and a failure counter is tracked.
     */
    public static void sendConfigDataToFlutterModule() {
        JSONObject data = new JSONObject();
        try {
            User user = User.get();
            data.put("route", "config");
            data.put("g", "14");
            data.put("c", "0");
            data.put("pi", "" + user.getPsId());
            data.put("email", "" + user.getEmail());
            data.put("createdAt", "" + user.getCreated());
            data.put("tr", "" + user.getTrackingRefId());
            data.put("gi", "" + user.getGameUserInfoHash());
            JSONObject updatedJsonArrays = GameSpecific.setConfigForFlutter(data);
            // The false flag here differs from the true used for contact-us payloads.
            FlutterBridge.sendDataToFlutterModule(updatedJsonArrays.toString(), false);
            Track.trackCounterNative("debug", "flutter_retry", "sending_config_data", "success", "", "", "", "", "");
        } catch (Exception e1) {
            Track.trackCounterNative("debug", "flutter_retry", "sending_config_data", "failed", "", "", "", "", "");
        }
    }

    /**
     * Internal files directory of the app; needs context set.
     */
    public static String getFilesDirPath() {
        String path = context.getFilesDir().getAbsolutePath();
        return path;
    }

    public static String getCacheDirPath() {
        String path = context.getCacheDir().getAbsolutePath();
        return path;
    }

    /**
     * The cache directory's parent, which is the app's private data directory.
     */
    public static String getBaseDirPath() {
        String path = context.getCacheDir().getParent();
        return path;
    }
    /**
     * Parent of the external cache directory; getExternalCacheDir returns null when external
     * storage is unavailable, and the resulting exception leaves the result null.
     */
    public static String getExternalBaseDirPath() {
        String path = null;
        try {
            path = context.getExternalCacheDir().getParent();
        } catch (Exception ignored) {
        }
        return path;
    }

    /**
     * Blocking call to the advertising ID client; any exception, including the one the library
     * throws when called on the main thread, yields "".
     */
    public static String getAdvertiserId() {
        String adId = "";
        try {
            adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
        }
        return adId;
    }

    public static boolean isAppResumedFromBackground() {
        return isAppResumedFromBackGround;
    }

    public static void setIsAppResumedFromBackGround(boolean isAppResumedFromBackGround) {
        PSUtil.isAppResumedFromBackGround = isAppResumedFromBackGround;
    }

    public static String getAdjustId() {
        return Adjust.getAdid();
    }

    /**
     * Returns the attribution as JSON, or "" when Adjust has none yet or an exception occurs.
     */
    public static String getAdjustUserAttribution() {
        try {
            AdjustAttribution attr = Adjust.getAttribution();
            Log.d("WordBliss", "adCap: call for set3" + attr);
            if (attr == null) return "";
            return getAdjustUserAttributionInJsonString(attr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Pushes the attribution JSON to the JS side as psUtilObj.setAdjustUserAttribution; a null
     * attribution is ignored.
     */
    public static void setAdjustUserAttribution(AdjustAttribution attr) {
        if (attr == null) return;
        try {
            Util.sendJSCallBack("psUtilObj.setAdjustUserAttribution",getAdjustUserAttributionInJsonString(attr));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * JSONObject.put with a null value removes the key, so attribution fields that are null are
     * left out of the string.
     */
    public static String getAdjustUserAttributionInJsonString(AdjustAttribution attr) {
        try {
            JSONObject data = new JSONObject();
            data.put("trackerToken", attr.trackerToken);
            data.put("trackerName", attr.trackerName);
            data.put("network", attr.network);
            data.put("campaign", attr.campaign);
            data.put("adgroup", attr.adgroup);
            data.put("creative", attr.creative);
            data.put("clickLabel", attr.clickLabel);
            data.put("adid", attr.adid);
            Log.d("WordBliss", "adjust user attribution data: " + data.toString());
            return data.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Needs a non-null activity because it reads its class name for the map key.
     */
    public static void setCurrentActivity(Activity act) {
        currentActivity = act;
        activityMap.put(act.getLocalClassName(), act);
    }

    /**
     * True while either the game screen or the Flutter screen is marked active.
     */
    public static boolean isOnAnyAppActivity() {
        return isMovingToGame || FlutterBaseActivity.getIsMovingToFlutter();
    }

    /**
     * True when Flutter is marked active while the game side is paused.
     */
    public static boolean isOnFlutter() {
        return FlutterBaseActivity.getIsMovingToFlutter() && gameAppPaused;
    }

    /**
     * True when the game is marked active while the Flutter side is paused.
     */
    public static boolean isOnGame() {
        return isMovingToGame && FlutterBaseActivity.getFlutterAppPaused();
    }

    public static boolean getIsMovingToGame() {
        return isMovingToGame;
    }

    public static boolean getAppPaused() {
        return gameAppPaused;
    }

    /**
     * Ringer modes silent and vibrate both mean no sound; if the audio service cannot be read, the
     * exception is logged and true is returned.
     */
    public static boolean isSoundPlayable() {
        try {
            AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            int ringerMode = audio.getRingerMode();
            boolean isSilent = ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE;
            return !isSilent;
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return true;
    }

    public static void setDelayedInitTime(int time) {
        delayedInitTime = time;
    }

    /**
     * Seconds since boot including deep sleep, truncated to int.
     */
    public static int getSystemUpTime() {
        return (int) (SystemClock.elapsedRealtime() / 1000);
    }

    /**
     * min is inclusive and max exclusive: min 3 and max 7 give 3 to 6; equal bounds always return
     * min.
     */
    public static int getRandomIntInRange(int min, int max) {
        return min + (int) (Math.random() * (max - min));
    }

    /**
     * Shows an alert on the UI thread whose Install button completes the update on the current
     * shared manager; there is no dismiss button.
     */
    public static void popupSnackbarForCompleteUpdate() {

        activity.runOnUiThread(() -> {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setMessage("New update is ready!")
                    .setTitle("Download Completed");

            builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    if (PSUtil.getAppUpdateManager() != null) {
                        PSUtil.getAppUpdateManager().completeUpdate();
                    }

                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();

        });
    }

    public static long getCurrentTimestampMs() {
        return System.currentTimeMillis();
    }

    /**
     * Whole seconds since the epoch, used by the connectivity cache.
     */
    public static long getCurrentTimestamp() {
        return getCurrentTimestampMs() / 1000;
    }

    public static long getCurrentServerTime() {
        return PSServerTime.getCurrentTime();
    }

    /**
     * Reads the legacy integer versionCode; returns 0 when no context is set or the lookup throws.
     */
    public static int getVersionCode() {
        if (null == context) {
            Log.i("WordBliss", "Context not set in getVersionCode");
            return 0;
        }
        int versionCode;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (Exception e) {
            versionCode = 0;
        }
        return versionCode;
    }

    /**
     * Replaces only context; activity keeps whatever init stored.
     */
    public static void setContext(Context ctx) {
        PSUtil.context = ctx;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Package-private alias of getActivity, used by showAlert.
     */
    static Activity getMainActivity() {
        return activity;
    }

    public static Activity getActivity() {
        return activity;
    }

    /**
     * On Android Q and later, turns off content capture for the activity, then turns off WebView
     * remote debugging for the whole process; exceptions from either step are ignored.
     */
    private static void configureWebViewSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                ContentCaptureManager captureManager = getContentCaptureManager();
                if (captureManager != null) {
                    captureManager.setContentCaptureEnabled(false);
                }
            } catch (Exception ignored) {
            }
        }

        try {
            WebView.setWebContentsDebuggingEnabled(false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns null below Android Q, before init, or when the service lookup throws.
     */
    private static ContentCaptureManager getContentCaptureManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && activity != null) {
            try {
                return activity.getSystemService(ContentCaptureManager.class);
            } catch (Exception ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * Must be called first: every helper that uses activity or context without a null check
     * depends on the two fields set here.
     */
    public static void init(Activity mainAct) {
        Log.d("WordBliss", "PSUTIL init is called");
        PSUtil.activity = mainAct;
        PSUtil.context = mainAct;
        // Runs before the subsystems below are given the activity.
        configureWebViewSettings();

        AdIntelligence.init(activity);
        Analytics.init(activity);
        Ads.setActivity(activity);
        Controller.setContext(activity);
        FacebookWrapper.setActivity(activity);
        Experiment.setContext(activity);
        Track.setContext(activity);
        User.setContext(activity);
        Speak.setActivity(activity);
        PSNotifs.init(activity);
        PSLogin.init(activity);
        PSRuntime.init(activity);
        PSServerTime.init(activity);
        AdsGameSpecific.setAdMediationType();
        PSNotifPermAndroid.init();

        mediation.setActivity(activity);
        mediation.setGameSpecificCallbacks(adsGameSpecific);

        // Duration equals interval, so the timer acts as a one-shot delay; onFinish is delivered
        // through a Handler on the looper of the thread that created it.
        new CountDownTimer(delayedInitTime, delayedInitTime) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Log.d("WordBliss", "mediation log: testingInit: js callback: " + Util.initJSComplete);
                PSUtil.runDelayedComponentsInit();
            }
        }.start();

        // Runs synchronously right after the delay is scheduled, so these loads come before
        // mediation and Flutter start.
        try {
            Experiment.get();
            Track.get();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Called after activity and context are set, so the size and country helpers return real
        // values rather than their defaults.
        Analytics.setDeviceInfo(PSUtil.getCpuArch(), "" + PSUtil.getDeviceWidth(), "" + PSUtil.getDeviceHeight(), PSUtil.getDeviceModel(), PSUtil.getDeviceId(), PSUtil.getCountry(), "" + PSUtil.isOnline());
    }

    static void runDelayedComponentsInit() {
        initializeDelayedComponents();
    }

    /**
     * Starts mediation, then Tapjoy, then Facebook, then Flutter; an exception in one step skips
     * the steps after it and is logged.
     */
    private static void initializeDelayedComponents() {
        try {
            Mediation.initMediation();
            Ads.initializeTapjoy();
            FacebookWrapper.get();
            initializeFlutterWhenReady();
        } catch (Exception e) {
            Log.e("WordBliss", "Error initializing delayed components", e);
            Analytics.logException(e);
        }
    }

    /**
     * Polls the JS readiness flag once per second: checks that fail and push the count to 1
     * through 10 schedule another try, and the check that reaches 11 logs an exception and gives
     * up, so Flutter starts only after the JS side is ready.
     */
    private static void initializeFlutterWhenReady() {
        try {
            if (!Util.initJSComplete) {
                flutterInitRetryCount++;

                if (flutterInitRetryCount > MAX_FLUTTER_INIT_RETRIES) {
                    Analytics.logException(new Exception("Flutter init failed - JS runtime not ready after " + MAX_FLUTTER_INIT_RETRIES + " seconds"));
                    return;
                }
                Log.w("WordBliss", "Cocos2d-x JS runtime not ready. Delaying Flutter initialization. Retry " + flutterInitRetryCount + "/" + MAX_FLUTTER_INIT_RETRIES);
                new CountDownTimer(1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {}
                    @Override
                    public void onFinish() {
                        Log.d("WordBliss", "Retrying Flutter initialization. JS Ready: " + Util.initJSComplete);
                        PSUtil.retryFlutterInit();
                    }
                }.start();
                return;
            }
            // Reached only once Util.initJSComplete is true.
            FlutterBridge.init(activity);
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Package-private entry point used by the retry timer's callback.
     */
    static void retryFlutterInit() {
        initializeFlutterWhenReady();
    }

    static boolean isUpdateStartTrackingFired() {
        return updateStartTrackingFired;
    }

    static void setUpdateStartTrackingFired(boolean value) {
        updateStartTrackingFired = value;
    }

    /**
     * May return null before forceUpdate or checkForPendingInstall has run, which
     * popupSnackbarForCompleteUpdate checks for.
     */
    static AppUpdateManager getAppUpdateManager() {
        return appUpdateManager;
    }

}
