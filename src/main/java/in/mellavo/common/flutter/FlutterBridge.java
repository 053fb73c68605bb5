/*
 * Static entry point for sending string messages from native code to the main Flutter engine. init
 * builds the engine provider and the main engine operator once, then starts the popup engine two
 * seconds later if the stored activity is still alive. The send overloads all lead to the
 * two-argument one, which forwards to the operator or logs and drops the message when it is not
 * ready. The VIP path queues it in mainChannelQueue instead. Banner flags are kept here too: a
 * critical message clears shouldShowBanner unless the four-argument overload set it for that send.
 */
package in.mellavo.common.flutter;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;

import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;

import org.json.JSONObject;

public class FlutterBridge {
    public static final String TAG = "FlutterBridge";
    /**
     * Set in init and read later by the delayed popup engine callback.
     */
    private static Activity activity;
    private static FlutterEngineOperator mainEngineOperator;
    /**
     * Created eagerly so VIP messages can be queued before init, and the same queue is handed to
     * the main engine operator.
     */
    private static FlutterChannelCriticalQueue mainChannelQueue = new FlutterChannelCriticalQueue();
    private static boolean shouldShowBanner = false, shouldResetBannerStatus = true,
            flutterBannerPositionTop = false;
    private static FlutterEngineProvider engineProvider;


    /**
     * Both are cleared on failure, so a failed init can be tried again.
     */
    private static volatile boolean isInitialized = false;
    private static volatile boolean isInitializing = false;

    static Activity getActivity() {
        return activity;
    }

    static FlutterEngineProvider getEngineProvider() {
        return engineProvider;
    }

    public static boolean getFlutterBannerPositionTop() {
        return flutterBannerPositionTop;
    }

    public static boolean getShouldShowBanner() {
        return shouldShowBanner;
    }

    // -----------------------------------------------
    // Main Methods :
    // -----------------------------------------------

    /**
     * Initializes main and popup Flutter CachedEngines
     */
    public static void init(Activity currentActivity) {
        // Rejects calls made while init is running or after it has succeeded.
        if (isInitialized || isInitializing) {
            Log.e(TAG, "Flutter Bridge already initialized. Cannot call init multiple times");
            return;
        }

        if (currentActivity == null) {
            Log.e(TAG, "Cannot initialize FlutterBridge with null activity");
            return;
        }

        isInitializing = true;

        // Store activity for later use
        FlutterBridge.activity = currentActivity;

        try {
            // Initialize engine provider
            engineProvider = new FlutterEngineProvider(currentActivity);

            // Initialize main engine
            Log.i(TAG, "Creating main Flutter engine...");
            FlutterEngineInfo mainEngineInfo =
                    engineProvider.getEngineInfo("main");

            // Returns with isInitialized still false; engineProvider is already assigned, and a
            // retry replaces it.
            if (mainEngineInfo == null) {
                Analytics.logException(
                        new Exception("Main FlutterEngineInfo is null"));

                isInitializing = false;
                return;
            }

            mainEngineOperator =
                    new FlutterEngineOperator(
                            activity,
                            mainEngineInfo,
                            mainChannelQueue,
                            FlutterViewActivity.class);

            Log.i(TAG, "Main Flutter engine initialized successfully");

            // Initialize popup engine after a delay
            new CountDownTimer(2000, 2000) {

                // The interval equals the duration, so onTick does nothing and onFinish runs once,
                // about two seconds after start.
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // Errors in popup init are logged and reported here rather than thrown out of
                    // the timer callback.
                    try {
                        // Skip if the activity is gone
                        if (FlutterBridge.getActivity() == null
                                || FlutterBridge.getActivity().isFinishing()
                                || FlutterBridge.getActivity().isDestroyed()) {
                            Log.w(
                                    TAG,
                                    "Activity destroyed before popup engine init. Skipping.");
                            return;
                        }
                        Log.i(TAG, "Initializing popup Flutter engine (delayed)...");
                        FlutterPopupBridge.init(
                                FlutterBridge.getActivity(),
                                FlutterBridge.getEngineProvider());
                    } catch (Exception e) {
                        Log.e(
                                TAG,
                                "Error initializing popup engine",
                                e);
                        Analytics.logException(e);
                    }
                }
            }.start();

            // Marked done before the popup engine exists, and a later popup failure does not
            // change these flags.
            isInitializing = false;
            isInitialized = true;
            Log.i(TAG, "Flutter Bridge initialization complete");

        } catch (Exception e) {
            Analytics.logException(e);
            isInitializing = false;
            isInitialized = false;
        }
    }

    public static void sendDataToFlutterModule(String data, boolean isCritical) {
        // Critical messages hide the banner by default; the four-argument overload turns this off
        // for one call.
        if (shouldResetBannerStatus && isCritical)
            shouldShowBanner = false;
        FlutterEngineOperator engineOperator;
        // With no operator the message is lost; only the VIP overload keeps it in the queue.
        if (mainEngineOperator != null) {
            engineOperator = mainEngineOperator;
            engineOperator.sendData(data, isCritical);
        } else {
            Log.i(TAG, "Main Engine not yet initialized. Message not sent. Message=" + data);
        }
    }

    // -----------------------------------------------
    // Secondary Methods :
    // -----------------------------------------------
    public static void sendDataToFlutterModule(String data, boolean isCritical, boolean isVipQueue) {
        if (shouldResetBannerStatus && isCritical)
            shouldShowBanner = false;
        // Queues only while the main operator is missing; otherwise the message goes straight to
        // the operator, or is dropped if the operator is absent.
        if (isVipQueue && mainEngineOperator == null) {
            // queue the message until the main engine is ready
            mainChannelQueue.addToQueue(data, isCritical, false);
        } else {
            sendDataToFlutterModule(data, isCritical);
        }
    }

    // use this if you want to define banner value not default one
    public static void sendDataToFlutterModule(
            String data, boolean isCritical, boolean isVipQueue, boolean shouldShowBanner) {
        // Example: passing critical true and shouldShowBanner true sets the flag to true and turns
        // off the reset, so the nested call leaves it true; the reset is turned back on
        // afterwards.
        FlutterBridge.shouldShowBanner = shouldShowBanner;
        shouldResetBannerStatus = false;
        sendDataToFlutterModule(data, isCritical, isVipQueue);
        shouldResetBannerStatus = true;
    }

    public static void sendFlutterStateToFlutterModule(String route, String action) {
        JSONObject object = new JSONObject();
        // If a put fails, the exception is reported and whatever fields were already added are
        // still sent.
        try {
            object.put("route", route);
            object.put("action", action);
            object.put(
                    "appActive",
                    PSUtil.isOnAnyAppActivity());
            object.put("appResumedFromBG", PSUtil.isAppResumedFromBackground());
            object.put(
                    "onFlutter",
                    PSUtil.isOnFlutter());
            object.put("onGame", PSUtil.isOnGame());
        } catch (Exception e) {
            Analytics.logException(e);
        }

        // Sent as non-critical, so the banner flag is left as it is.
        sendDataToFlutterModule(object.toString(), false);
    }

    public static void sendStateToFlutterModule(String route, String action) {
        JSONObject object = new JSONObject();
        // Builds and sends the same fields as sendFlutterStateToFlutterModule.
        try {
            object.put("route", route);
            object.put("action", action);
            object.put(
                    "appActive",
                    PSUtil.isOnAnyAppActivity());
            object.put("appResumedFromBG", PSUtil.isAppResumedFromBackground());
            object.put(
                    "onFlutter",
                    PSUtil.isOnFlutter());
            object.put("onGame", PSUtil.isOnGame());
        } catch (Exception e) {
            Analytics.logException(e);
        }

        sendDataToFlutterModule(object.toString(), false);
    }

    public static void setFlutterBannerPositionTop(boolean positionTop) {
        // Only stored here; readers use getFlutterBannerPositionTop.
        flutterBannerPositionTop = positionTop;
    }

    public static void setShouldShowBanner(boolean shouldShow) {
        shouldShowBanner = shouldShow;
    }
}
