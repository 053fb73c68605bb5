package in.mellavo.common.flutter;

import android.app.Activity;
import android.util.Log;

import in.mellavo.common.Analytics;

/**
 * The static entry point for messages to the popup Flutter engine, as FlutterBridge is for the main
 * one. The popup engine is made on the first initializePopupEngine after init; until then VIP
 * messages wait in the queue.
 */
public class FlutterPopupBridge {
    private static final String TAG = "FlutterPopupBridge";
    private static Activity activity;
    private static FlutterEngineProvider engineProvider;
    private static FlutterEngineOperator popupEngineOperator;
    private static final FlutterChannelCriticalQueue popupChannelQueue = new FlutterChannelCriticalQueue();

    public static void init(Activity currentActivity, FlutterEngineProvider provider) {
        activity = currentActivity;
        engineProvider = provider;
        initializePopupEngine();
    }

    public static synchronized void initializePopupEngine() {
        if (popupEngineOperator != null || engineProvider == null || activity == null)
            return;
        try {
            FlutterEngineInfo popupEngineInfo = engineProvider.getEngineInfo(FlutterEngineProvider.POPUP_ENGINE);
            if (popupEngineInfo == null) {
                Analytics.logException(new Exception("Popup FlutterEngineInfo is null"));
                return;
            }
            popupEngineOperator = new FlutterEngineOperator(activity, popupEngineInfo, popupChannelQueue, FlutterPopupActivity.class);
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public static void sendDataToPopupModule(String data, boolean isActivity, boolean isVipQueue) {
        if (popupEngineOperator != null) {
            popupEngineOperator.sendData(data, isActivity);
        } else if (isVipQueue) {
            popupChannelQueue.addToQueue(data, isActivity, false);
        } else {
            Log.i(TAG, "Popup Engine not yet initialized. Message not sent. Message=" + data);
        }
    }
}
