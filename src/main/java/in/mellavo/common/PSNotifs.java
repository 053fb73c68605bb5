/*
 * Requests the Firebase messaging token and hands it to GameSpecific. Also builds "push_notif"
 * route messages that ask the Flutter module to send a notification or update the stored Firebase
 * id. init must be called with the activity to start the token request, and the token arrives
 * later in an asynchronous listener. Static fields hold the activity, a notification type and a
 * one-shot trigger flag.
 */
package in.mellavo.common;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import in.mellavo.GameSpecific;
import in.mellavo.common.flutter.FlutterBridge;

import org.json.JSONObject;

public class PSNotifs {
    private static Activity activity;

    private static boolean hasTriggerFromPushNotif = false;
    private static String notifType = "";

    public static void init(Activity activity) {
        PSNotifs.setActivity(activity);
        PSNotifs.getFirebaseInstanceId();
    }

    /**
     * Completion is reported asynchronously. On failure the listener logs and returns, so
     * saveUpdatedFirebaseToken only receives tokens from successful tasks.
     */
    private static void getFirebaseInstanceId() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("WordBliss", "PSNotifs: getInstanceId failed", task.getException());
                            return;
                        }

                        // Get the messaging token
                        String token = task.getResult();
                        Log.d("WordBliss", "PSNotifs: Firebase token received as:" + token);
                        GameSpecific.saveUpdatedFirebaseToken(token);
                    }
                });
    }

    /**
     * A JSON error returns early here, so no partial message is sent.
     */
    public static void sendPushNotification(String syncId, String message, String notifType) {
        Log.d("WordBliss", "sendPushNotification call");
        JSONObject data = new JSONObject();
        try {
            data.put("route", "push_notif");
            data.put("action", "sendPushNotif");
            data.put("syncId", syncId);
            data.put("message", message);
            data.put("notifType", notifType);
        } catch (Exception e) {
            Log.i("WordBliss", "sendPushNotification exception " + e.toString());
            return;
        }
        FlutterBridge.sendDataToFlutterModule(data.toString(), false);
    }

    public static void syncFirebaseIdForPushNotifs(String firebaseId, String syncId) {
        Log.d("WordBliss", "syncFirebaseIdForPushNotifs call");
        JSONObject data = new JSONObject();
        try {
            data.put("route", "push_notif");
            data.put("action", "updateFirebaseId");
            data.put("firebaseId", firebaseId);
            data.put("syncId", syncId);
        } catch (Exception e) {
            Log.i("WordBliss", "syncFirebaseIdForPushNotifs exception " + e.toString());
            return;
        }
        FlutterBridge.sendDataToFlutterModule(data.toString(), false);
    }

    public static void setActivity(Activity activity) {
        PSNotifs.activity = activity;
    }

    public static String getPushNotifType() {
        return notifType;
    }

    public static void onNewIntent(Intent intent) {
    }

    /**
     * Read-and-clear: returns the flag's current value, then resets it to false, so only the first
     * call after it is set sees true.
     */
    public static boolean checkIfTriggerFromPushNotif(){
        boolean trigger = hasTriggerFromPushNotif;
        if(hasTriggerFromPushNotif==true)
            hasTriggerFromPushNotif = false;
        return trigger;
    }
}
