/*
 * Builds small JSON messages carrying a contacts route and an action code and hands them to
 * FlutterBridge.sendDataToFlutterModule. In the other direction, it passes contact data that
 * arrives from Dart to a JS callback through Util.sendJSCallBack. The outbound methods share only
 * the route and action constants.
 */
package in.mellavo.common;

import android.util.Log;

import in.mellavo.Util;
import in.mellavo.common.flutter.FlutterBridge;

import io.flutter.plugin.common.MethodCall;

import org.json.JSONObject;

/**
 * Passes contact sync requests between the native side and the Flutter module.
 * */
public class PSContacts {

    public static final String CONTACTS = "contacts";
    public static final String CONTACTS_SYNC_ACTION = "s";
    public static final String CONTACT_SET_USER_CONFIG_ACTION = "setUserConfig";

    public static void syncPsFriends() {
        JSONObject args = new JSONObject();
        try {
            args.put("route", CONTACTS);
            args.put("action", CONTACTS_SYNC_ACTION);
        } catch (Exception e) {
            Log.d("WordBliss","PSContacts -> control reached on Native side and calling syncPsFriends catch");
        }

        FlutterBridge.sendDataToFlutterModule(args.toString(), false, true);
    }

    public static void setUserConfig(String responseJsonStr) {
        JSONObject args = new JSONObject();
        try {
            args.put("route", CONTACTS);
            args.put("action", CONTACT_SET_USER_CONFIG_ACTION);
            // The response is stored as a string value, not parsed, so the receiver gets it as
            // escaped text inside the outer JSON.
            args.put("userInfo", responseJsonStr);
        } catch (Exception e) {
            Log.d("WordBliss","PSContacts -> control reached on Native side and calling setUserConfig catch");
        }

        FlutterBridge.sendDataToFlutterModule(args.toString(), false, true);
    }

    public static boolean handleDartCall(MethodCall call) {
        JSONObject dataJson = new JSONObject();
        // The call's arguments are turned into text with toString() and passed to the
        // psContactsObj.updateFriendsMap callback; the method returns true whatever the payload.
        Util.sendJSCallBack("psContactsObj.updateFriendsMap",call.arguments.toString());
        return true;
    }
}
