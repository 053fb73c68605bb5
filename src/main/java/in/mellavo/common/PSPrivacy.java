/*
 * Sends "data_privacy" route messages to the Flutter module to cancel a deletion request, refresh
 * request status, or check on login using refId and gid. Privacy state coming back from Dart is
 * handed to GameSpecific. Each sender builds a fresh JSONObject, ignores JSON errors, and still
 * sends the message.
 */
package in.mellavo.common;

import android.util.Log;

import in.mellavo.GameSpecific;
import in.mellavo.common.flutter.FlutterBridge;

import org.json.JSONObject;

public class PSPrivacy {
    private static final String FLUTTER_ROUTE_NAME = "data_privacy";

    public static void triggerCancelDeleteRequestOnDart(){
        JSONObject data = new JSONObject();
        try {
            data.put("route", FLUTTER_ROUTE_NAME);
            data.put("action", "sendCancelDeletionRequest");
        } catch (Exception e) {

        }
        FlutterBridge.sendDataToFlutterModule(data.toString(), false);
    }

    public static void triggerStatusUpdateForDataPrivacyRequestsOnDart() {
        JSONObject data = new JSONObject();
        try {
            data.put("route", FLUTTER_ROUTE_NAME);
            data.put("action", "updateDataRequestStatus");
        } catch (Exception e) {

        }
        FlutterBridge.sendDataToFlutterModule(data.toString(), false);
    }

    public static void checkAndCancelDeleteRequestOnLogin(String refId, String gid) {
        JSONObject data = new JSONObject();
        try {
            data.put("route", FLUTTER_ROUTE_NAME);
            data.put("action", "checkAndSendCancelDeletionRequestOnLogin");
            data.put("refId", refId);
            data.put("gid", gid);
        } catch (Exception e) {

        }
        FlutterBridge.sendDataToFlutterModule(data.toString(), false);
    }

    /**
     * The data string is logged and forwarded unchanged, with no parsing on this side.
     */
    public static void sendDataPrivacyStatesToGame(String data) {
        Log.d("WordBliss", "Flutter call back to native:" + data);
        GameSpecific.updateUserPrivacyDataFromDart(data);
    }
}
