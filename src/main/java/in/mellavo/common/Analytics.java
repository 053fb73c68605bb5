/*
 * Static facade over Firebase Analytics, Crashlytics and Remote Config, Adjust, Facebook app
 * events and Tapjoy purchase tracking. One of the init overloads must run first: it fills the
 * static mFirebaseAnalytics, crashlytics and remote config fields, and most event methods use
 * those fields with no null check, so calling them earlier throws NullPointerException. Only the
 * Activity overload stores activity, which the completion listeners, the SharedPreferences-based
 * one-shot Adjust events and the Facebook loggers need. The remote config getters and a few
 * loggers check for null and fall back instead. One-shot Adjust events are guarded by boolean
 * flags kept in the "GamePrefs" preferences.
 */
package in.mellavo.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.tapjoy.Tapjoy;

import in.mellavo.GameSpecific;
import in.mellavo.Util;

import java.util.Map;

public class Analytics {
    /**
     * Created once by initializeRemoteConfig; while null, the getters return false, 0 or an empty
     * string.
     */
    private static FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Set by init; sendReport catches its absence, but screenView, levelStart, levelEnd, setUserId
     * and setDeviceInfo use it unchecked.
     */
    private static FirebaseCrashlytics crashlytics;
    /**
     * Only the Activity overload of init assigns this; the Context overload leaves it as it was.
     */
    private static Activity activity;
    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Stays empty until fetchFirebaseAppInstanceId completes and setFirebaseAppInstanceId stores
     * the result.
     */
    public static String firebaseAppInstanceId = "";

    /**
     * Any exception is swallowed silently, which can leave the Firebase fields null for every
     * later call.
     */
    static public void init(Context context) {
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            crashlytics = FirebaseCrashlytics.getInstance();
            initializeRemoteConfig();
        } catch (Exception e) {

        }
    }

    static public void init(Activity activity) {
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            crashlytics = FirebaseCrashlytics.getInstance();
            initializeRemoteConfig();
        } catch (Exception e) {

        }
        // Assigned after the try block, so the activity is stored even when the Firebase setup
        // throws.
        Analytics.activity = activity;
    }

    static private void initializeRemoteConfig() {
        try {
            // The null guard makes repeat init calls skip re-applying settings and defaults.
            if (mFirebaseRemoteConfig == null) {
                mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(43200)
                        .build();
                mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
                // These defaults answer the getters until a fetch has activated newer values.
                mFirebaseRemoteConfig.setDefaultsAsync(GameSpecific.getRemoteConfigsXMLDefaults());
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    static public void logException(Exception e) {
        try {
            // Uses getInstance directly instead of the crashlytics field, so it works even before
            // init; any failure is dropped.
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception exception) {
        }
    }
    static public void jsLogException(String msg) {
        try {
            // The script-side message is wrapped in a fresh Exception, so the recorded stack trace
            // points at this method.
            FirebaseCrashlytics.getInstance().recordException(new Exception(msg));
        } catch (Exception exception) {
        }
    }

    static public void sendReport(String s) {
        try {
            // If init never ran, the null field throws here, and the catch reports it through an
            // immediate Track counter instead.
            crashlytics.log(s);
        } catch (Exception e) {
            Track.trackCounterImmediate("debug", "analytics_error_sendReport", "", "", "", "", "", "", "");
        }
    }

    static public void crashEvent(String type, String message, String params) {
        int counter = 1;
        // The constant 1 travels as the string "1" in the eighth argument.
        Track.trackCounter("crash", type, message, params, "", "", "", "" + counter, "");
    }

    static public void customEvent(String category, String action, String label, String eventType, String level, String phase, String userId, String screenName, int value, String metaData) {
        // Ten fields joined with semicolons into one Crashlytics log line: "game","win","L5", five
        // empty strings, value 3 and "x" give "game;win;L5;;;;;;3;x". A null field appears as
        // "null".
        String report = category + ";" + action + ";" + label + ";" + eventType + ";" + level + ";" + phase + ";" + userId + ";" + screenName + ";" + value + ";" + metaData;
        Analytics.sendReport(report);
    }

    static public void alarmErrorEvent(String campaign) {
        Bundle bundle = new Bundle();
        bundle.putString("type", campaign);
        mFirebaseAnalytics.logEvent("alarm_error", bundle);
    }

    static public void alarmEvent(String campaign) {
        Bundle bundle = new Bundle();
        bundle.putString("type", campaign);
        // alarmEvent and alarmEventFor share the event name "alarm"; only the latter adds the day.
        mFirebaseAnalytics.logEvent("alarm", bundle);
    }

    static public void alarmEventFor(String day, String campaign) {
        Bundle bundle = new Bundle();
        bundle.putString("day", day);
        bundle.putString("type", campaign);
        mFirebaseAnalytics.logEvent("alarm", bundle);
    }

    static public void notifNotSentEventFor(String day, String campaign, String content) {
        Bundle bundle = new Bundle();
        bundle.putString("day", day);
        bundle.putString("type", campaign);
        bundle.putString("reason", content);
        mFirebaseAnalytics.logEvent("alarm_not_sent_", bundle);
    }

    static public void notifSentEventFor(String day, String campaign, String content, String graphics) {
        Bundle bundle = new Bundle();
        bundle.putString("day", day);
        bundle.putString("type", campaign);
        bundle.putString("name", content);
        bundle.putString("graphic", graphics);
        mFirebaseAnalytics.logEvent("alarm_sent_", bundle);
    }

    static public void screenView(String name) {
        // Storing the screen as a custom key makes later crash reports carry the last screen
        // shown.
        crashlytics.setCustomKey("screen", name);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
    }

    static public void login(String method, String screen, boolean success) {
        Bundle params = new Bundle();
        // The method argument is not sent; only the screen and the success flag are.
        params.putString("screen", screen);
        params.putBoolean("success", success);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, params);
    }

    static public void invite(String source, String campaign, int discount) {
        Bundle params = new Bundle();
        params.putString("method", source);
        // The campaign goes under "screen" and the discount under "count".
        params.putString("screen", campaign);
        params.putInt("count", discount);
        mFirebaseAnalytics.logEvent("invite", params);
    }

    static public void share(String source, String name, String type, String id) {
        Bundle params = new Bundle();
        params.putString("method", source);
        params.putString("item_name", name);
        params.putString("content_type", type);
        params.putString("item_id", id);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, params);
    }

    static public void signUp(String source, String campaign, boolean success) {
        Bundle params = new Bundle();
        params.putString("method", source);
        // The campaign is sent under the "rid" key.
        params.putString("rid", campaign);
        params.putBoolean("success", success);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, params);
    }

    static public void levelStart(String name, String type, String id) {
        // Only the level name is recorded; type and id are not sent.
        crashlytics.setCustomKey("level_start", name);
        Bundle params = new Bundle();
        params.putString("level", name);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_START, params);
    }

    public static void levelEnd(String name, String type, String id, int score, boolean success) {
        crashlytics.setCustomKey("level_end", name);
        Bundle params = new Bundle();
        params.putString("level", name);
        // The score and success flag use Firebase's standard parameter names; type and id are not
        // sent.
        params.putInt(FirebaseAnalytics.Param.SCORE, score);
        params.putBoolean(FirebaseAnalytics.Param.SUCCESS, success);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_END, params);
    }

    static public void rating(int score, String name) {
        Bundle params = new Bundle();
        params.putInt("rate", score);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        mFirebaseAnalytics.logEvent("rating", params);
    }

    public static void setUserId(String id, String email) {
        // The email becomes the Crashlytics user id, and the id is kept as the tracking_id custom
        // key.
        crashlytics.setUserId(email);
        crashlytics.setCustomKey("tracking_id", id);
    }

    static public void setUserProperty(String key, String value) {
        // Unlike most loggers here, this one returns quietly before init instead of throwing.
        if( mFirebaseAnalytics == null){
            Log.i("WordBliss", "setUserProperty: firebase analytics not initialized");
            return;
        }
        mFirebaseAnalytics.setUserProperty(key, value);

    }

    public static boolean getRemoteConfigBooleanValue(String key){
        // Before init it returns false; afterwards it returns the activated value, or the default
        // from GameSpecific if nothing was fetched.
        if( mFirebaseRemoteConfig == null){
            Log.i("WordBliss", "REMOTE CONFIG getRemoteConfigBooleanValue: remote config not initialized");
            return false;
        }
        return mFirebaseRemoteConfig.getBoolean(key);
    }

    public static double getRemoteConfigDoubleValue(String key){
        if( mFirebaseRemoteConfig == null){
            Log.i("WordBliss", "REMOTE CONFIG getRemoteConfigDoubleValue: remote config not initialized");
            // Falls back to 0 before init.
            return 0;
        }
        return mFirebaseRemoteConfig.getDouble(key);
    }

    public static long getRemoteConfigLongValue(String key){
        if( mFirebaseRemoteConfig == null){
            Log.i("WordBliss", "REMOTE CONFIG getRemoteConfigLongValue: remote config not initialized");
            // Falls back to 0 before init.
            return 0;
        }
        return mFirebaseRemoteConfig.getLong(key);
    }

    public static String getRemoteConfigStringValue(String key){
        if( mFirebaseRemoteConfig == null){
            Log.i("WordBliss", "REMOTE CONFIG getRemoteConfigStringValue: remote config not initialized");
            // Falls back to an empty string before init.
            return "";
        }
        return mFirebaseRemoteConfig.getString(key);
    }

    public static void fetchAndActivateRemoteConfig(){
        if( mFirebaseRemoteConfig == null){
            Log.i("WordBliss", "REMOTE CONFIG fetchAndActivateRemoteConfig: remote config not initialized");
            return;
        }
        try{
            mFirebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(@NonNull Task<Boolean> task) {
                            // isSuccessful means the fetch finished; the task's Boolean result,
                            // which says whether new values were activated, is ignored, so a
                            // successful fetch that changed nothing still counts as success.
                            if (task.isSuccessful()) {
                                GameSpecific.remoteConfigFetchOnSuccess();
                            } else {
                                GameSpecific.remoteConfigFetchOnFailure();
                            }
                        }
                    });
        }catch (Exception e){
            logException(e);
        }

    }

    public static void fetchFirebaseAppInstanceId() {
        try{
            mFirebaseAnalytics.getAppInstanceId().addOnCompleteListener(activity, new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    try{
                        // getResult throws when the task failed; the catch prints it and
                        // firebaseAppInstanceId keeps its old value.
                        setFirebaseAppInstanceId(task.getResult());
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    static public void purchase(boolean success, float price, String currency, String itemType, String item, String itemName, String transactionId, String itemSubType, String description) {
        // Only successful purchases are reported, to Tapjoy with the item name and to Firebase
        // with value, currency and transaction id. itemType, item, itemSubType and description are
        // not sent.
        if (success) {
            Tapjoy.trackPurchase(
                    itemName,              // Product Name
                    currency,                 // Currency Code
                    price,          // Price
                    null
            );

            Bundle params = new Bundle();
            // The float price is widened to double for the bundle.
            params.putDouble(FirebaseAnalytics.Param.VALUE, price);
            params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
            params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionId);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, params);
        }
    }


    static public void offerwallEventFor(String status, String provider) {
        Bundle params = new Bundle();
        params.putString("status", status);
        params.putString("offerwallType", provider);
        mFirebaseAnalytics.logEvent("offerwallAds", params);
    }

    static public void purchaseBegin(float price, String currency, String transactionId, String itemId, String purchaseType) {
        // Only value and currency are logged; transactionId, itemId and purchaseType are not sent.
        Bundle params = new Bundle();
        params.putDouble(FirebaseAnalytics.Param.VALUE, price);
        params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, params);
    }

    public static void updateVirtualCurrency(String currency, int amount, String tag, String from) {
    }

    public static void setDeviceInfo(String cpuAbI, String width, String height, String make, String os, String country, String connection) {
        crashlytics.setCustomKey("cpu_arch", cpuAbI);
        // Concatenating "" turns a null argument into the text "null" instead of throwing.
        crashlytics.setCustomKey("device_width", width + "");
        crashlytics.setCustomKey("device_height", height + "");
        crashlytics.setCustomKey("device_model", make);
        crashlytics.setCustomKey("country", country);
        crashlytics.setCustomKey("online", connection + "");
    }

    /**
     * The caller supplies the event name itself; the build version is attached to every such
     * event.
     */
    public static void syncFirebaseEvent(String point, String message) {

        Bundle bundle = new Bundle();
        bundle.putString("status", message);
        bundle.putString("buildNum", PSUtil.getBuildVersion());
        mFirebaseAnalytics.logEvent(point, bundle);
    }

    static public void syncFabricEvent(String point, String message) {
    }

    public static void refIdMissing(int level) {
        // The connectivity state is captured at the moment of the call.
        boolean online = PSUtil.isOnline();
        Bundle bundle = new Bundle();
        bundle.putInt("level", level);
        bundle.putBoolean("online", online);
        mFirebaseAnalytics.logEvent("RefIdMissing", bundle);
    }

    public static void setAppOpen() {
        try {
            mFirebaseAnalytics.logEvent("app_open", new Bundle());
        } catch (Exception e) {
            Track.trackCounterImmediate("debug", "analytics_error", "", "", "", "", "", "", "");
        }
    }

    public static void installEvent(String refId, String type) {
        // Starts as "install" and becomes "logout" if any stored preference key contains the same
        // token as this Adjust event.
        String source = "install";
        SharedPreferences pref = activity.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
        // One flag per sync type: for type "fb", the first call fires and sets install_fb to true,
        // and later calls for "fb" send nothing.
        String key = "install_" + type;

        Map<String, ?> allEntries = pref.getAll();
        // Every key in GamePrefs is scanned, and the loop stops at the first match.
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            if (entry.getKey().contains("do2yfx")) {
                source = "logout";
                break;
            }
        }

        boolean sent = pref.getBoolean(key, false);
        if (!sent) {
            String GAME_ID = "14";
            AdjustEvent event = new AdjustEvent("do2yfx");
            event.addPartnerParameter("refid", refId);
            event.addPartnerParameter("gid", GAME_ID);
            event.addPartnerParameter("cli", "0");
            event.addPartnerParameter("b", "" + PSUtil.getVersionCode());
            event.addPartnerParameter("evty", "" + source);
            event.addPartnerParameter("syncid", type);
            event.addPartnerParameter("dtflag", "false");

            // The flag is written only after trackEvent returns, so an exception here leaves the
            // event eligible to fire again. apply writes to disk asynchronously.
            Adjust.trackEvent(event);

            Log.i("WordBliss", "firing custom install event with refid::" + refId);

            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(key, true);
            editor.apply();
        }
    }

    /**
     * The install referrer's campaign fields, as InstallReferrer reads them.
     */
    public static void install(String kingdom, String source, String medium, String term, String content, String campaign) {
        // Returns quietly before init instead of throwing.
        if( mFirebaseAnalytics == null){
            Log.i("WordBliss", "install: firebase analytics not initialized");
            return;
        }
        Bundle params = new Bundle();
        params.putString("kingdom", kingdom);
        params.putString("source", source);
        params.putString("medium", medium);
        params.putString("term", term);
        params.putString("content", content);
        params.putString("campaign", campaign);
        mFirebaseAnalytics.logEvent("install", params);
    }

    public static void sendFirebaseCustomEvent(String eventName,String refId){
        Bundle bundle = new Bundle();
        bundle.putString("refid", refId);
        // gid, cli and b are sent as integers here, while the Adjust events send them as strings.
        bundle.putInt("gid", 14);
        bundle.putInt("cli", 0);
        bundle.putInt("b", PSUtil.getVersionCode());
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    public static void sendFirebaseClientRevenueData(String eventName,String refId,String revenue){
        Bundle bundle = new Bundle();
        bundle.putString("refid", refId);
        bundle.putInt("gid", 14);
        bundle.putInt("cli", 0);
        bundle.putInt("b", PSUtil.getVersionCode());
        // The revenue string must parse as a number; a value such as "0.012" becomes 0.012, and
        // text such as "abc" throws NumberFormatException to the caller. The currency is always
        // USD.
        bundle.putDouble(FirebaseAnalytics.Param.VALUE,Double.parseDouble(revenue));
        bundle.putString(FirebaseAnalytics.Param.CURRENCY,"USD");
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    public static void sendFirebaseAdImpressionData(String revenue, String adSource, String adFormat, String adUnitName){
        Bundle bundle = new Bundle();
        // The ad platform is fixed; only source, format, unit name and revenue vary.
        bundle.putString(FirebaseAnalytics.Param.AD_PLATFORM,"ironSource");
        bundle.putString(FirebaseAnalytics.Param.AD_SOURCE, adSource);
        bundle.putString(FirebaseAnalytics.Param.AD_FORMAT, adFormat);
        bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME,adUnitName);
        bundle.putDouble(FirebaseAnalytics.Param.VALUE,Double.parseDouble(revenue));
        bundle.putString(FirebaseAnalytics.Param.CURRENCY,"USD");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, bundle);
    }

    public static void incentLevelComplete(String adjustToken, String timestamp) {
        // Fires the fixed event at most once per token, through the preference guard in
        // triggerAdjustCustomEvent.
        triggerAdjustCustomEvent(adjustToken, "4rptc7", timestamp);
    }

    public static void triggerAdsAdjustEvents(String adjustToken) {
        String GAME_ID = "14";
        // Here the argument is the Adjust event token itself, with no refid or timestamp attached.
        AdjustEvent event = new AdjustEvent(adjustToken);
        event.addPartnerParameter("gid", GAME_ID);
        event.addPartnerParameter("cli", "0");
        event.addPartnerParameter("b", "" + PSUtil.getVersionCode());
        Adjust.trackEvent(event);
    }
    public static void sendPurchaseVerificationEvents(String purchaseToken, boolean verified, double price, String currency) {
        AdjustEvent event = new AdjustEvent(purchaseToken);
        // Revenue is attached only for verified purchases; an unverified one still sends the
        // event, without revenue.
        if (verified) {
            event.setRevenue(price, currency); //price:- double.
        }
        Adjust.trackEvent(event);
    }

    public static void triggerAdjustCustomEvent(String adjuestToken, String name, String timestamp) {
        SharedPreferences pref = activity.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
        // One flag per name and token pair: name "n" with token "t" uses key "n_t", so the event
        // fires only the first time for that pair.
        String key = name + "_" + adjuestToken;

        if (pref != null) {
            boolean sent = pref.getBoolean(key, false);
            if (!sent) {
                // The flag is set only after triggerAdjustEvent returns, so an exception there
                // leaves the pair unmarked.
                triggerAdjustEvent(adjuestToken, name, timestamp);

                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(key, true);
                editor.apply();
            }
        }
    }

    public static void triggerAdjustEvent(String adjuestToken, String name, String timestamp) {
        String GAME_ID = "14";
        // The name parameter is the Adjust event token, and the adjuestToken value travels as the
        // refid partner parameter.
        AdjustEvent event = new AdjustEvent(name);
        event.addPartnerParameter("refid", adjuestToken);
        event.addPartnerParameter("gid", GAME_ID);
        event.addPartnerParameter("cli", "0");
        event.addPartnerParameter("b", "" + PSUtil.getVersionCode());
        event.addCallbackParameter("ts", timestamp);
        // The timestamp goes out both as a callback parameter and as a partner parameter.
        event.addPartnerParameter("ts", timestamp);

        Adjust.trackEvent(event);

        Log.i("WordBliss", "firing adjust event with refid::" + adjuestToken);
    }

    public static void bannerEventFor(String status) {
        Bundle params = new Bundle();
        params.putString("status", status);
        mFirebaseAnalytics.logEvent("BannerAds", params);
    }

    public static void triggerFacebookEvent(String revenue) {
        Log.d("WordBliss", "adrevClient: facebook call received java side with val " + revenue);
        AppEventsLogger logger = AppEventsLogger.newLogger(activity);
        Bundle parameters = new Bundle();
        parameters.putString("fb_currency", "USD");
        // The revenue string is parsed to a double and logged as a purchase in USD; text that does
        // not parse throws NumberFormatException.
        logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, Double.parseDouble(revenue), parameters);
    }

    public static void triggerCustomFacebookEvent(String eventName){
        try{
            // Any exception, including one from a null activity, is ignored.
            AppEventsLogger.newLogger(activity).logEvent(eventName);
        }catch (Exception ex){
            //ignore
        }
    }

    public static void interstitialEventFor(String status) {
        Bundle params = new Bundle();
        params.putString("status", status);
        mFirebaseAnalytics.logEvent("interstitialAds", params);
    }

    public static void videoEventFor(String status) {
        Bundle params = new Bundle();
        params.putString("status", status);
        mFirebaseAnalytics.logEvent("videoAds", params);
    }

    public static void setFirebaseAnalyticsUserId(String userId){
        // No null guard: calling this before init throws.
        mFirebaseAnalytics.setUserId(userId);
    }

    public static void setFirebaseAppInstanceId(String appInstanceId) {
        firebaseAppInstanceId = appInstanceId;
        // The id is also pushed to the script side through the userObj callback.
        Util.sendJSCallBack("userObj.setFirebaseAppInstanceId", appInstanceId);
        Log.d("WordBliss","Checking Firebase id setted -"+firebaseAppInstanceId);
    }

    public static void getFirebaseAppInstanceId() {
        // Returns nothing; it only starts the asynchronous fetch, whose result arrives through
        // setFirebaseAppInstanceId.
        fetchFirebaseAppInstanceId();
    }

    public static void userSyncStart(boolean tokenReady) {
        Bundle bundle = new Bundle();
        // The tokenReady flag is logged under the "hasRefId" key.
        bundle.putBoolean("hasRefId", tokenReady);
        mFirebaseAnalytics.logEvent("SyncStartUser", bundle);
    }

    public static void userSyncEnd(boolean userReady, String action, boolean verification) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("hasRefId", userReady);
        bundle.putString("action", action);
        // The verification result is logged as "success", next to the action and the "hasRefId"
        // flag.
        bundle.putBoolean("success", verification);
        mFirebaseAnalytics.logEvent("SyncEndUser", bundle);
    }
}
