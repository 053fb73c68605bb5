/*
 * Bridges cross-promotion ads between the game's script layer and a Flutter module. Outbound calls
 * build a JSON message with route "PSXpromoAds" and an action, then pass it to FlutterBridge.
 * Inbound Dart calls arrive in handleDartCall, which either updates state or forwards callbacks
 * through Util.sendJSCallBack or GameSpecific.sendCallBack. canShowPSXpromoAds allows a placement
 * only when two static flags are both true: one is set from the script side, the other by
 * Flutter's initComplete.
 */
package in.mellavo.common;

import android.net.Uri;

import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.common.flutter.FlutterBridge;

import io.flutter.plugin.common.MethodCall;

import org.json.JSONObject;

public class PSXpromoAds {

    public static String PS_XPROMO_ADS_FLUTTER_CONTROLLER = "PSXpromoAds";
    public static String PS_XPROMO_ADS_FLUTTER_ACTION_INIT = "init";
    public static String PS_XPROMO_ADS_FLUTTER_ACTION_ON_APP_RESUME = "onAppResume";
    public static String PS_XPROMO_ADS_FLUTTER_ACTION_SHOW_PLACEMENT = "showPlacement";

    /**
     * Written by setEligibleForPSXpromoAdsVariables.
     */
    public static boolean eligibleForPSXpromoAds = false;
    /**
     * Written only by the "initComplete" Dart call.
     */
    public static boolean arePSXpromoAdsCreativesAvailable = false;
    /**
     * Sent as "phylumString" by showPlacement; it stays "" until set.
     */
    public static String phylumForTracking = "";

    public static boolean canShowPSXpromoAds() {
        return eligibleForPSXpromoAds && arePSXpromoAdsCreativesAvailable;
    }


    /**
     * Returns false for every input, including null.
     */
    public static boolean checkIfOnlyRewardedVideosReq(String[] placement_ids) {
        return false;
    }

    /**
     * Both callbacks are sent, in this order, on every grant.
     */
    public static void grantVideoReward() {
        Util.sendJSCallBack("mediationObj.afterSuccessfulViewOfPSXpromoAds", "");
        Util.sendJSCallBack("psXpromoAdsObj.grantVideoReward", "");
    }

    /**
     * A call without "method" gets "", which matches no case, so the call does nothing.
     */
    public static void handleDartCall(MethodCall call) {
        String method;
        if (call.hasArgument("method")) {
            method = call.argument("method");
        } else {
            method = "";
        }

        JSONObject args = null;
        if (call.hasArgument("args")) {
            String strArgs = call.argument("args");
            // The arguments arrive URI-encoded. A string that fails to parse as JSON leaves args
            // null, and every case then behaves as if its keys were missing.
            strArgs = Uri.decode(strArgs);
            try {
                args = new JSONObject(strArgs);
            } catch (Exception e) {}
        }

        switch (method) {
            case "initComplete": {
                // Without the key, the flag keeps its value; a value that is not a boolean sets it
                // to false.
                if (args != null && args.has("creativesAvailable")) {
                    boolean creativesAvailable;
                    try {
                        creativesAvailable = args.getBoolean("creativesAvailable");
                    } catch (Exception e) {
                        creativesAvailable = false;
                    }
                    arePSXpromoAdsCreativesAvailable = creativesAvailable;
                }
                break;
            }
            case "closeRewardedVideo": {
                rewardedVideoClosed();
                break;
            }
            case "redirectToStore": {
                // Forwarded as "" when the id is absent or cannot be read as a string.
                String gameIdToRedirectTo = "";
                if (args != null && args.has("gameIdToRedirectTo")) {
                    try {
                        gameIdToRedirectTo = args.getString("gameIdToRedirectTo");
                    } catch (Exception e) {}
                }
                GameSpecific.sendCallBack("psXpromoAdsObj.redirectToStoreUsingGameId", gameIdToRedirectTo);
                break;
            }
            case "grantVideoReward": {
                grantVideoReward();
                break;
            }
        }
    }

    public static void initialisePSXpromoAds(String args) {
        JSONObject jsonObjectToSendToFlutter = new JSONObject();
        try {
            // All three keys are read before any put. If one is missing or has the wrong type, the
            // empty object "{}" is still sent to Flutter.
            JSONObject argsJson = new JSONObject(args);
            boolean isStaging = argsJson.getBoolean("isStaging");
            boolean isLAT = argsJson.getBoolean("isLAT");
            String adId = argsJson.getString("adId");

            jsonObjectToSendToFlutter.put("route", PS_XPROMO_ADS_FLUTTER_CONTROLLER);
            jsonObjectToSendToFlutter.put("action", PS_XPROMO_ADS_FLUTTER_ACTION_INIT);
            jsonObjectToSendToFlutter.put("platform", 0);
            jsonObjectToSendToFlutter.put("isTablet", Util.isTablet());
            jsonObjectToSendToFlutter.put("hostGameId", String.valueOf(14));
            jsonObjectToSendToFlutter.put("isStaging", isStaging);
            jsonObjectToSendToFlutter.put("isLAT", isLAT);
            jsonObjectToSendToFlutter.put("adId", adId);
        } catch (Exception e) {}
        FlutterBridge.sendDataToFlutterModule(jsonObjectToSendToFlutter.toString(), false);
    }

    public static void onAppResume() {
        JSONObject jsonObjectToSendToFlutter = new JSONObject();
        try {
            jsonObjectToSendToFlutter.put("route", PS_XPROMO_ADS_FLUTTER_CONTROLLER);
            jsonObjectToSendToFlutter.put("action", PS_XPROMO_ADS_FLUTTER_ACTION_ON_APP_RESUME);
        } catch (Exception e) {}
        FlutterBridge.sendDataToFlutterModule(jsonObjectToSendToFlutter.toString(), false, false);
    }

    public static void rewardedVideoClosed() {
        Util.sendJSCallBack("psXpromoAdsObj.rewardedVideoClosed", "");
    }

    /**
     * getBoolean runs first, so a missing eligibility key changes neither field. A missing
     * "phylumForTracking" still lets eligibility update.
     */
    public static void setEligibleForPSXpromoAdsVariables(String argsString) {
        try {
            JSONObject argsJson = new JSONObject(argsString);
            PSXpromoAds.eligibleForPSXpromoAds = argsJson.getBoolean("eligibleForPSXpromoAds");
            PSXpromoAds.phylumForTracking = argsJson.getString("phylumForTracking");
        } catch (Exception e) {}
    }

    public static void showPlacement() {
        JSONObject jsonObjectToSendToFlutter = new JSONObject();
        try {
            jsonObjectToSendToFlutter.put("route", PS_XPROMO_ADS_FLUTTER_CONTROLLER);
            jsonObjectToSendToFlutter.put("action", PS_XPROMO_ADS_FLUTTER_ACTION_SHOW_PLACEMENT);
            jsonObjectToSendToFlutter.put("phylumString", phylumForTracking);
        } catch (Exception e) {}
        FlutterBridge.sendDataToFlutterModule(jsonObjectToSendToFlutter.toString(), false, false);
    }
}
