/*
 * Connects the native Android side of a Cocos2d-x game to its JavaScript scene, its Flutter
 * screens and platform services, all through static methods. Most methods pass events on as named
 * JavaScript callbacks through Util, or build the JSON those callbacks carry: store package lists,
 * purchase results, consent state and minigame data from Dart. setContext and setActivity must run
 * first, because they fill the static context and activity fields and hand them to helper
 * singletons that later methods read. onStop records a background timestamp, which
 * shouldGameRestart and restartGame compare against the current time to decide whether to restart
 * the process.
 */
package in.mellavo;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.applovin.mediation.ads.MaxAdView;
import com.google.firebase.messaging.NotificationParams;
import com.google.firebase.messaging.RemoteMessage;
import com.jakewharton.processphoenix.ProcessPhoenix;

import in.WordSearch.WordBliss.AppResources;
import in.mellavo.common.Analytics;
import in.mellavo.common.Controller;
import in.mellavo.common.Experiment;
import in.mellavo.common.GameApplication;
import in.mellavo.common.PSFirebaseMessagingService;
import in.mellavo.common.PSUtil;
import in.mellavo.common.flutter.FlutterBaseActivity;
import in.mellavo.common.payments.Payments;
import in.mellavo.common.PSDTIgniteSdkWrapper;
import in.mellavo.crux.Crux;
import in.mellavo.pspn.XPromoUtil;

import io.flutter.plugin.common.MethodCall;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

//game specific code for WordBliss
public class GameSpecific {
    /**
     * Set by setActivity and returned by getActivity, so the banner helper can only work after
     * setActivity has run.
     */
    private static AppActivity activity;
    /**
     * Set by setContext; onStart, onStop, onCreate and handleFirebasePropertyNotif pass it on, so
     * they see null until setContext has run.
     */
    private static Context context;
    /**
     * Filled from Payments.get() inside setActivity; it stays null if User.get or Game.get throws
     * first in that block.
     */
    private static Payments payments;

    /**
     * These constants name JavaScript functions; the purchase, subscription, SKU and verification
     * helpers below call them through Util with the response string unchanged.
     */
    private static final String CALLBACK_FUNCTION = "paymentsObj.grantItem";
    public static final String PURCHASE_FAIL_CALLBACK_FUNCTION = "paymentsObj.purchaseFailed";
    private static final String SUBSCRIPTIONS_CALLBACK_FUNCTION = "subscriptionsObj.checkAndGrantItems";
    private static final String SUBSCRIPTIONS_MISSING_CALLBACK = "subscriptionsObj.clientSubscriptionInactive";
    private static final String SKU_INITIALIZATION_CALLBACK = "paymentsObj.setSkuDetails";
    private static final String GPP_PURCHASE_GRANT_FUNCTION = "paymentsObj.grantGppItems";
    /**
     * Returned as is by getGoogleSignInClient.
     */
    private static final String GOOGLE_OAUTH_CLIENT_ID = "YOUR_GOOGLE_OAUTH_CLIENT_ID.apps.googleusercontent.com";
    private static final String PURCHASE_VERIFICATION_CALLBACK = "paymentsObj.sendPurchaseVerificationTracking";

    //for in-app purchase
    public static final String[] subscriptionsInfo = {
            "in.wordsearch.wordbliss.subscription.bursthint5:4.99:$",
            "in.wordsearch.wordbliss.subscription.bursthint3:2.99:$",
            "in.wordsearch.wordbliss.subscription.bursthint_monthly_12:11.99:$",

            "in.wordsearch.wordbliss.subscription.puz_monthly_12:11.99:$",
            "in.wordsearch.wordbliss.subscription.puz_yearly_52:49.99:$",

            "in.wordsearch.wordbliss.subscription.puz_weekly_5:4.99:$",
            "in.wordsearch.wordbliss.subscription.puz_weekly_6flc:4.99:$",
            "in.wordsearch.wordbliss.subscription.puz_weekly_8flc:4.99:$",
            "in.wordsearch.wordbliss.subscription.puz_monthly_6flc:11.99:$",
            "in.wordsearch.wordbliss.subscription.puz_monthly_8flc:11.99:$",
            "in.wordsearch.wordbliss.subscription.puz_yearly_6flc:49.99:$",
            "in.wordsearch.wordbliss.subscription.puz_yearly_8flc:49.99:$"
    };

    /**
     * Each entry is six colon-separated fields, starting with a product name and ending with a
     * price and a currency symbol.
     */
    public final static String[] pkgInfo = {
            "coins_bubblepop:0:1:250:0.99:$",
            "spins_60:0:2:60:1.99:$",
            "no_ads:0:3:1:1.99:$",
            "no_ads_1:0:3:1:1.49:$",
            "no_ads_2:0:3:1:0.99:$",
            "piggy_regular:0:1:800:1.99:$",
            "piggy_bronze:0:1:1600:3.99:$",
            "piggy_silver:0:1:4100:6.99:$",
            "piggy_gold:0:1:10000:14.99:$",
            "piggy_crystal:0:1:25000:29.99:$",
            "bundle_1:0:11:1:5.99:$",
            "bundle_2:0:11:1:11.99:$",
            "bundle_3:0:11:1:24.99:$",
            "bundle_4:0:11:1:39.99:$",
            "bundle_5:0:11:1:5.99:$",
            "bundle_6:0:11:1:11.99:$",
            "bundle_7:0:11:1:24.99:$",
            "bundle_8:0:11:1:39.99:$",
            "coins_200_v1:0:1:200:0.99:$",
            "coins_500_v1:0:1:500:1.99:$",
            "coins_800_v1:0:1:800:2.99:$",
            "coins_1600_v1:0:1:1600:4.99:$",
            "coins_4100_v1:0:1:4100:9.99:$",
            "coins_10000_v1:0:1:10000:19.99:$",
            "bundle_5_v1:0:11:1:5.99:$",
            "bundle_6_v1:0:11:1:11.99:$",
            "bundle_7_v1:0:11:1:24.99:$",
            "bundle_8_v1:0:11:1:39.99:$",
            "bundle_7_lb_v1:0:11:1:24.99:$",
            "bundle_8_lb_v1:0:11:1:39.99:$",
            "no_ads_weekly:0:12:30:1.99:$",
            "no_ads_yearly:0:12:300:9.99:$",
            "coins_400_gpp_v1.rew:0:13:500:3.00:$",
            "bundle_12_v1.rew:0:13:1:12.00:$",
            "bundle_40_v1.rew:0:13:1:40.00:$",
            "lb_20_v1:0:15:500:2.99:$",
            "noadsforever_1_v1:0:16:1:9.99:$",
            "noadsforever_2_v1:0:16:100:7.99:$",
            "noadsforever_3_v1:0:16:300:5.99:$"};

    public static final String SUPPORT_BOT_VERSION = "";



    public static int getRemoteConfigsXMLDefaults() {
        return AppResources.xml.remote_config_defaults;
    }

    /**
     * Builds a new empty map on every call, so no defaults are supplied in map form.
     */
    public static Map<String, Object> getRemoteConfigsMapDefaults() {
        return new HashMap<String, Object>();
    }

    public static boolean isAdjustPurchaseVerificationEnabled() {
        return true ;
    }

    public static void initializePubnativeSDK(GameApplication instance) {
    }

    public static String getPushNotifChannelName() {
        return "";
    }


    /**
     * Collapsed and expanded notifications use different layouts; getPushNotifImage should get the
     * same flag so that the image view id belongs to the chosen layout.
     */
    public static int getPushNotifLayout(boolean isCollapsed) {
        if (isCollapsed)
            return AppResources.layout.push_notif_small;
        else
            return AppResources.layout.push_notif_format;
    }

    public static int getPushNotifIcon() {
        return AppResources.mipmap.icon_notif;
    }

    public static int getPushNotifImage(boolean isCollapsed) {
        if (isCollapsed)
            return AppResources.id.push_img_small;
        else
            return AppResources.id.push_img;
    }

    /**
     * Only the exact string "2" resumes the main scene flow, and the call uses the path meant for
     * calls before JS init; a null argument throws from equals.
     */
    public static void checkAndResumeGameFlow(String remoteConfigFetchedTimeString) {
        if (remoteConfigFetchedTimeString.equals("2"))
            Util.sendJSCallbackBeforeJSInit("psUpdateInfraObj.resumeMainSceneFlow", "");
    }

    /**
     * Reads Util.initJSComplete, the same flag that handleNotifClick waits on before it tracks a
     * click.
     */
    public static boolean platformInitCompleted() {
        return Util.initJSComplete;
    }

    public static void remoteConfigFetchOnFailure() {
    }

    /**
     * Returns false for every request code and response, so no activity result is handled here.
     */
    public static boolean onActivityResult(int requestCode, int responseCode, Intent data) {
        return false;
    }

    public static void setupDailyAlarm() {
        Util.setupDailyAlarm();
    }

    public static void onBackPressed() {

    }

    public static JSONObject getForceUpdateString() {
        return new JSONObject();
    }

    /**
     * Wraps the token as {"token": ...} for gameObj.setParseId; if building the JSON fails, an
     * empty string is sent instead, so the callback fires either way.
     */
    public static void saveUpdatedFirebaseToken(String token) {
        JSONObject data = new JSONObject();
        String dataString;
        try {
            data.put("token", token);
            dataString = data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            dataString = "";
        }

        Util.sendJSCallBack("gameObj.setParseId", dataString);
    }

    /**
     * Returns true even when the write throws; the failure is only logged, so callers can't detect
     * it from the result.
     */
    public static boolean saveToLocalStorage(String key, String value) {
        try {
            Cocos2dxLocalStorage.setItem(key, value);
        } catch (Exception e) {
            Analytics.logException(e);
            Log.i("WordBliss", "Error in saving data.");
        }
        return true;
    }

    public static JSONObject sanitizeForCashPackages(String allPackages)
    {
        // If Game.get throws or returns null, an empty JSON object is returned and no package is
        // listed.
        Game game = null;
        try {
            game = Game.get();
        } catch (Exception e) {
            Analytics.logException(e);
        }
        if (game == null)
            return new JSONObject();

        // The input is a list of ';'-separated package strings; each one's ':'-separated fields
        // are read as name, type, quantity, price and numeric price.
        String[] allPackagesArr = allPackages.split(";");
        Log.i("WordBliss", "Store-screen package info allPackagesArr"+allPackagesArr+" "+allPackages);
        int purchasePackage1Tag = 0;
        JSONObject packagesJSON = new JSONObject();
        JSONObject cashPackageCoins = new JSONObject();
        int[] cashPackages = new int[allPackagesArr.length];
        // These label arrays are indexed by the position among the packages shown; packages past
        // the seventh take the last label.
        String[] packageOffers = new String[]{"", "", "", "24% more", "59% more", "108% more", "172% more"};
        String[] cashPackageQuantityFontSize = new String[]{"40", "40", "60", "60", "60", "60", "60"};
        String[] cashPackagePriceFontSize = new String[]{"32", "32", "35", "35", "35", "35", "35"};
        // This is the threshold for the purchase tag, and it never drops below 250, so after a
        // last purchase of 0 a 250-coin pack does not qualify but the next larger one does.
        int lastPackagePurchase = Math.max(250, game.getLastPackagePurchase());
        try {
            for (int j = 0; j < allPackagesArr.length; j++) {
                Log.i("WordBliss", "Store-screen package info packageCoins "+j);
                String[] packageInfo = allPackagesArr[j].split(":");
                // Maps each quantity, as a string key, to the whole package string, so the sorted
                // quantities can be turned back into packages; for two packages with the same
                // quantity, only the later one is kept.
                cashPackageCoins.put(packageInfo[2], allPackagesArr[j]);
                cashPackages[j]=Integer.parseInt(packageInfo[2]);
            }

            // Sorting puts the packs in order from smallest to largest quantity, and the label
            // arrays follow that same order.
            Arrays.sort(cashPackages);
            for (int j = 0; j < cashPackages.length; j++) {
                Log.i("WordBliss", "Store-screen package info sortedPackages "+j+" "+cashPackages.length);
                // Looks up the package by its quantity key; with duplicate quantities, the same
                // stored package is found again and written again under its name.
                String packageInfo = cashPackageCoins.get(cashPackages[j]+"").toString();
                String[] pd = packageInfo.split(":");
                String packageName = "in.wordsearch.wordbliss." + pd[0];
                Log.i("WordBliss", "Store-screen package info single package"+packageName+" "+pd[1]+" "+pd[1].compareTo("1"));
                // Type "1" packages are always listed; type "3" packages are listed only when
                // isAdsFreeExperienceActive returns true for this game.
                if (pd[1].compareTo("1") == 0 || (pd[1].compareTo("3") == 0 && isAdsFreeExperienceActive(game))) {
                    Log.i("WordBliss", "Store-screen package info single package inside "+packageName+" "+pd[1]);
                    String isPurchasePackage1 = "0";
                    // Only the first listed package whose quantity is above the threshold gets
                    // purchaseTag "1"; if none is above it, the last sorted package gets the tag
                    // when it is listed. Example: quantities 200, 500 and 800 with a last purchase
                    // below 250 give a threshold of 250, so 500 is tagged.
                    if (purchasePackage1Tag == 0 && (Integer.parseInt(pd[2]) > lastPackagePurchase || j == cashPackages.length-1)) {
                        isPurchasePackage1 = "1";
                        purchasePackage1Tag = 1;
                    }
                    JSONObject genPackage = new JSONObject();
                    // Example: with three packs already added, shown is 3, which gives the label
                    // "24% more" and font sizes 60 and 35.
                    int shown = Math.min(packagesJSON.length(), packageOffers.length - 1);

                    //for ads free type packages
                    String isAdsFreeActive = "0", isOfferPackage = "0";
                    if (pd[1].compareTo("3") == 0) {
                        // Ads-removal packs show text in place of a quantity; the numeric value
                        // was already used for the tag check above.
                        pd[2] = "Remove ADS";
                        String[] prefix = pd[0].split("_");
                        // The number after the last underscore picks the duration label: suffix 1
                        // uses the package-2 hours and marks an offer, and suffix 2 uses the
                        // package-1 hours. A non-numeric suffix throws, and the outer catch then
                        // stops the loop.
                        switch(Integer.parseInt(prefix[prefix.length-1])) {
                            case 1:
                                // Writes into the shared label array, so the duration text
                                // replaces the percentage label in that slot.
                                packageOffers[shown] = sanitizePriceTag(game.getAdsFreeExperiencePackage2Hours());
                                isOfferPackage = "1";
                                break;
                            case 2:
                                packageOffers[shown] = sanitizePriceTag(game.getAdsFreeExperiencePackage1Hours());
                                break;
                        }
                        isAdsFreeActive = game.getPurchaseByPackage()+"";
                    }

                    genPackage.put("name", packageName);
                    genPackage.put("type", pd[1]);
                    genPackage.put("typeStr", "cash");
                    genPackage.put("qty", pd[2]);
                    genPackage.put("price", pd[3]);
                    genPackage.put("priceNumeric", pd[4]);
                    genPackage.put("trackName", pd[0]);
                    genPackage.put("packDescription", packageOffers[shown]);
                    genPackage.put("purchaseTag", isPurchasePackage1);
                    genPackage.put("qtyLabelSize", cashPackageQuantityFontSize[shown]);
                    genPackage.put("packLabelSize", cashPackagePriceFontSize[shown]);
                    genPackage.put("imageUrl", "https://assets.example/store/14/images/coins/"+pd[0]+".png");
                    genPackage.put("isAdsFreeActive", isAdsFreeActive);
                    genPackage.put("isOfferPackage", isOfferPackage);
                    // Keyed by the full product name, so a later entry with the same name replaces
                    // the earlier one.
                    packagesJSON.put(packageName, genPackage);
                }
            }
        } catch (Exception e) {
            // Any parse or JSON error ends the loop here, and the packages built so far are still
            // returned.
            Log.i("WordBliss", "Store-screen package info throwing exp "+e.toString());
        }
        Log.i("WordBliss", "Store-screen package info cash packages "+packagesJSON.toString());
        return packagesJSON;
    }

    public static boolean handleDartCall(MethodCall call) {
        // Argument "a" selects the JavaScript target; it must be present, because a switch on a
        // null String throws NullPointerException.
        String jsCallName = call.argument("a");
        JSONObject data = new JSONObject();
        try {
            // Only the optional keys present in the call are copied, so the JSON sent to JS
            // carries just those fields; if copying fails partway, the object stays partly filled
            // and dispatch still goes ahead.
            if(call.hasArgument("puzzles")) {
                data.put("puzzles", call.argument("puzzles"));
            }
            if(call.hasArgument("spellBinderStatus")) {
                data.put("spellBinderStatus", call.argument("spellBinderStatus"));
            }
            if(call.hasArgument("triviaStatus")) {
                data.put("triviaStatus", call.argument("triviaStatus"));
            }
            if(call.hasArgument("reward")) {
                data.put("reward", call.argument("reward"));
            }
            if(call.hasArgument("updateRuntimes")) {
                data.put("updateRuntimes", call.argument("updateRuntimes"));
            }
            if(call.hasArgument("isActive")) {
                data.put("isActive", call.argument("isActive"));
            }
            if(call.hasArgument("miniGameType")) {
                data.put("miniGameType", call.argument("miniGameType"));
            }
        }
        catch (Exception e){

        }
        Log.d("WordBliss", "minigames Arcade log: data coming from flutter" + jsCallName);

        // Each known name maps to one minigamesArcadeObj function; unknown names send nothing, and
        // the method returns true either way.
        switch(jsCallName){
            case "minigame_data_update":
                boolean result = sendCallBack("minigamesArcadeObj.minigamesArcadeDataFromFlutter", data.toString());
                break;
            case "assetsDownloaded":
                result = sendCallBack("minigamesArcadeObj.minigamesArcadeAssetsDownloaded", data.toString());
                break;
            case "initComplete":
                result = sendCallBack("minigamesArcadeObj.minigamesArcadeInitCompleted", data.toString());
                break;
            case "arcade_play_video":
                result = sendCallBack("minigamesArcadeObj.startRewardedVideo", data.toString());
                break;
            case "minigame_active":
                result = sendCallBack("minigamesArcadeObj.markMinigameActive", data.toString());
                break;
        }

        return true;
    }

    /**
     * Whole days are shown only above one day: 48 gives "For 2 Days", while 24 and 36 give "For 24
     * HRS" and "For 36 HRS".
     */
    public static String sanitizePriceTag(int hours)
    {
        if (hours > 24 && hours % 24 == 0)
            return "For "+(hours/24)+" Days";
        else
            return "For "+hours+" HRS";
    }

    public static void onStart() {
        PSDTIgniteSdkWrapper.onStart(context);
    }


    /**
     * The activity goes to every helper first so that the getters below can load with it; failures
     * there are printed, and Game.init and the start time are still set afterwards.
     */
    public static void setActivity(AppActivity activity) {
        GameSpecific.activity = activity;
        XPromoUtil.setActivity(activity);
        Flags.setContext(activity);
        Game.setContext(activity);
        in.mellavo.common.User.setContext(activity);
        Payments.setActivity(activity);
        Util.setActivity(activity);
        Util.isPingWorking();
        AlarmReceiver.setAppLive(true);
        Controller.setContext(activity);
        PushNotification.setContext(activity);
        Crux.setActivity(activity);
        Crux.setContext(activity);
        // If User.get or Game.get throws, the remaining getters are skipped, including the one
        // that fills payments.
        try {
            in.mellavo.common.User.get();
            Game.get();
            payments = Payments.get();
            Flags.get();
            Util.getFileList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Game.init();
        Util.setAppStartTime();
    }

    /**
     * Also stores the context that the lifecycle hooks and push handling pass on, so it has to run
     * before them.
     */
    public static void setContext(Context cont) {
        Game.setContext(cont);
        Util.setContext(cont);
        context = cont;
    }

    /**
     * The timestamp lives on AppActivity and is shared by shouldGameRestart and restartGame.
     */
    public static void setActivityBackgroundTime(long time) {
        AppActivity.setBackGroundTime(time);
    }

    public static long getActivityBackgroundTime() {
        return AppActivity.getBackGroundTime();
    }

    /**
     * A value of zero means no background time has been recorded, and then no restart is
     * requested. Example: backgrounded at 1000, a current time of 1301 gives 301, which is above
     * 300, so it returns true; at 1300 it returns false.
     */
    public static boolean shouldGameRestart() {
        long currentTime = Util.getCurrentTimestamp();
        long lastTime = getActivityBackgroundTime();
        if (lastTime != 0 && currentTime - lastTime > 5 * 60) //greater than five minutes
            return true;
        return false;
    }

    /**
     * Expects an object with the keys "s", "c", "a" and "d"; a missing key or malformed JSON
     * throws, the exception is logged, and nothing is dispatched.
     */
    public static void processResponse(String response) {
        try {
            Log.i("WordBliss", "Got response:" + response);
            JSONObject responseJSON = new JSONObject(response);
            boolean status = responseJSON.getBoolean("s");
            String controller = responseJSON.getString("c");
            String action = responseJSON.getString("a");
            JSONObject data = responseJSON.getJSONObject("d");
            // "track" responses are accepted with no further handling; only "events" and "leagues"
            // reach the Event handlers.
            if (controller.equals("track")) {

            } else if (controller.equals("events")) {
                Event.respHandler(action, data, status);
            } else if (controller.equals("leagues")) {
                Event.respHandlerLeagues(action, data, status);
            } else {
                Log.i("WordBliss", "Unknown controller received from server:" + response);
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Does nothing unless more than SECONDS_THRESHOLD has passed since the background time
     * recorded in onStop; past that point it reports any pending notification clicks and then
     * restarts the process.
     */
    public static void restartGame(Context context) {
        Log.d("WordBliss", "activity- restartGame Call");
        final int SECONDS_THRESHOLD = 300;
        if (Util.getCurrentTimestamp() - AppActivity.getBackGroundTime() > SECONDS_THRESHOLD) {
            Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());


            // The three bundles are checked independently, so one restart can report clicks for a
            // Firebase push, an alarm notification and a local push together.
            if (PSFirebaseMessagingService.lastNotifBundle != null) {
                NotificationParams lastNotifBundle = PSFirebaseMessagingService.lastNotifBundle;
                String notif_date = lastNotifBundle.getString("day");
                String notif_name = lastNotifBundle.getString("notifName");
                String alarm_no = lastNotifBundle.getString("alarmNo");
                String text_or_image = lastNotifBundle.getString("textOrImage");
                String reward_day_type = lastNotifBundle.getString("dayType");
                // Firebase push clicks use the immediate tracking call, with the source fixed as
                // "push".
                in.mellavo.common.Track.trackCounterImmediate("push", "click", notif_date, notif_name, alarm_no, text_or_image, reward_day_type, "1", "");
            }

            if (AlarmReceiver.lastNotifBundle != null) {
                BaseBundle notifInfo = AlarmReceiver.lastNotifBundle;
                String notif_from = notifInfo.getString("from");
                String notif_date = notifInfo.getString("day");
                String notif_name = notifInfo.getString("notifName");
                String alarm_no = notifInfo.getString("alarmNo");
                String text_or_image = notifInfo.getString("textOrImage");
                String reward_day_type = notifInfo.getString("dayType");
                Log.i("WordBliss", "Click tracking:" + notif_name);
                in.mellavo.common.Track.trackCounter(notif_from, "click", notif_date, notif_name, alarm_no, text_or_image, reward_day_type, "1", "");
                // Names containing "daily_puzzle" mark the bee notification as clicked, and names
                // with "vip_ns_" or "vip_s_" mark the VIP one; other names set no flag.
                if(notif_name!=null && !notif_name.isEmpty()) {
                    if(notif_name.contains("daily_puzzle")) {
                        String notification = "bee_notification";
                        Util.setNotifTriggeredOrClicked("notification", true, notification, context);
                    }else if (notif_name.contains("vip_ns_") || notif_name.contains("vip_s_")){
                        String notification = "vip_notification";
                        Util.setNotifTriggeredOrClicked("notification", true, notification, context);
                    }
                }
            }

            if (PushNotification.lastPushNotifBundle != null) {
                BaseBundle lastPushNotifBundle = PushNotification.lastPushNotifBundle;
                String notif_from = lastPushNotifBundle.getString("from");
                String notif_date = lastPushNotifBundle.getString("day");
                String notif_name = lastPushNotifBundle.getString("notifName");
                String alarm_no = lastPushNotifBundle.getString("alarmNo");
                String text_or_image = lastPushNotifBundle.getString("textOrImage");
                String reward_day_type = lastPushNotifBundle.getString("dayType");
                Log.i("WordBliss", "Click tracking:" + notif_name);
                // Local push clicks are reported with the source "local" and with the alarm number
                // and day type left empty.
                in.mellavo.common.Track.trackCounter("local", "click", notif_date, notif_name, "", text_or_image, "", "1", "");

            }

            Log.d("WordBliss", "activity- restartGame Start");
            try {
                // If triggerRebirth throws, an alarm relaunches the launch activity about 100 ms
                // later instead; System.exit then ends this process on both paths.
                ProcessPhoenix.triggerRebirth(context, mStartActivity);

            } catch (Exception e) {
                PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, mStartActivity, PendingIntent.FLAG_IMMUTABLE);
                AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, Util.getCurrentTimestampMs() + 100, mPendingIntent);
                Analytics.logException(e);
            }
            System.exit(0);
        }
    }

    public static String loadFromLocalStorage(String key) {
        return Cocos2dxLocalStorage.getItem(key);
    }

    /**
     * Must run before loadFromLocalStorage or saveToLocalStorage, since it gives the Cocos2d-x
     * storage its context and points it at the "jsb.sqlite" database and "data" table; returns the
     * result of init.
     */
    public static boolean initLocalStorage(Context context) {
        Cocos2dxLocalStorage.setContext(context);
        return Cocos2dxLocalStorage.init("jsb.sqlite", "data");
    }

    /**
     * When leaving for a Flutter screen, the music is paused here; onStop on that same path
     * resumes it.
     */
    public static void onPause() {
        if (FlutterBaseActivity.getIsMovingToFlutter()) {
            Cocos2dxHelper.pauseBackgroundMusic();
        }
    }

    /**
     * When isOnAnyAppActivity reports false, the background time is recorded for the restart
     * checks, and the game and the alarm receiver are marked paused; otherwise, while moving to
     * Flutter, the music paused in onPause resumes.
     */
    public static void onStop() {
        PSDTIgniteSdkWrapper.onStop(context);
        if (!PSUtil.isOnAnyAppActivity()) {
            setActivityBackgroundTime(Util.getCurrentTimestamp());
            Game.onPause();
            AlarmReceiver.setAppPaused(true);

        } else if (FlutterBaseActivity.getIsMovingToFlutter()) {
            Cocos2dxHelper.resumeBackgroundMusic();
        }
    }

    public static void onCreate() {
        PSDTIgniteSdkWrapper.onCreate(context);
    }

    public static void onRestart(Context context) {

    }

    public static void remoteConfigFetchOnSuccess() {

    }

    public static int getBuildNum() {
        return PSUtil.getVersionCode();
    }

    public static void onDestroy() {
        PSDTIgniteSdkWrapper.onDestroy();
    }

    /**
     * Clears the paused flag that onStop set and notifies JS; a single 10-second timer then calls
     * Payments.tryToConsume from onFinish, while its tick does nothing.
     */
    public static void onResume() {
        AlarmReceiver.setAppPaused(false);
        Util.fetchAdvertiserDetails();
        callJSGameSpecificOnResume();
        new CountDownTimer(10000, 10000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                Payments.tryToConsume();
            }
        }.start();
    }

    /**
     * Refreshes PushNotification's context from the stored field before handling, so setContext
     * must have run.
     */
    public static void handleFirebasePropertyNotif(RemoteMessage data, NotificationManager mNotificationManager) {
        PushNotification.setContext(context);
        PushNotification.handlePushNotifications(data, mNotificationManager);
    }

    public static void handleNotifClick(Bundle notif_info) {
        if (notif_info == null) {
            return;
        }
        final String notif_from = notif_info.getString("from");
        final String notif_date = notif_info.getString("day");
        final String notif_name = notif_info.getString("notifName");
        final String alarm_no = notif_info.getString("alarmNo");
        final String text_or_image = notif_info.getString("textOrImage");
        final String reward_day_type = notif_info.getString("dayType");
        // Only bundles with a "from" value are tracked or flagged as clicked.
        if (notif_from != null) {
            // Ticks about every 10 seconds for 30 seconds; tracking waits for Util.initJSComplete
            // and happens at most once, so no click is tracked if JS is not ready by the end.
            new CountDownTimer(30000, 10000) {
                boolean trackingDone = false;

                private void tryToTrack() {
                    if (!trackingDone && Util.initJSComplete) {
                        Log.i("WordBliss", "Tracking notif click:" + notif_name);
                        in.mellavo.common.Track.trackCounter(notif_from, "click", notif_date, notif_name, alarm_no, text_or_image, reward_day_type, "1", "");
                        trackingDone = true;
                        Util.setIsNotifClicked(true);
                    }
                }

                public void onTick(long millisUntilFinished) {
                    tryToTrack();
                }

                public void onFinish() {
                    tryToTrack();
                }
            }.start();
            // The clicked flag is set right away, so readers see it even while tracking is still
            // waiting on JS.
            Util.setIsNotifClicked(true);
        }
    }

    public static String getGoogleSignInClient() {
        return GOOGLE_OAUTH_CLIENT_ID;
    }

    /**
     * Returns whatever Util.sendJSCallBack reports for the given function and data.
     */
    public static boolean sendCallBack(String function, String data) {
        return Util.sendJSCallBack(function, data);
    }

    public static void sendPurchaseCallback(String response) {
        Util.sendJSCallBack(CALLBACK_FUNCTION, response);
    }

    public static void sendGppPurchaseCallback(String response) {
        Util.sendJSCallBack(GPP_PURCHASE_GRANT_FUNCTION, response);
    }

    public static void handlePurchaseFailCallback(String response) {
        Util.sendJSCallBack(PURCHASE_FAIL_CALLBACK_FUNCTION, response);
    }

    public static void sendPurchaseSubscriptionCallback(String response) {
        Util.sendJSCallBack(SUBSCRIPTIONS_CALLBACK_FUNCTION, response);
    }

    public static void sendSubscriptionMissingCallback(String response) {
        Util.sendJSCallBack(SUBSCRIPTIONS_MISSING_CALLBACK, response);
    }

    public static void sendPurchaseVerificationTracking(String data) {
        Util.sendJSCallBack(PURCHASE_VERIFICATION_CALLBACK, data);
    }

    /**
     * Sends {"val": true} or {"val": false} to paymentsObj.setSkuDetails through
     * sendJSCallbackBeforeJSInit.
     */
    public static void setInitilizationOfSku(boolean val){
        JSONObject response = new JSONObject();
        try {
            response.put("val", val);
        } catch (Exception e) {

        }
        Util.sendJSCallbackBeforeJSInit(SKU_INITIALIZATION_CALLBACK, response.toString());
    }

    public static AppActivity getActivity() {
        return activity;
    }

    public static void showVideo() {

    }

    /**
     * Returns null for null input; otherwise it adds initTeams as the string "false" to the same
     * object and returns that object.
     */
    public static JSONObject setConfigForFlutter(JSONObject data) {
        if (data == null) return null;
        try {

            data.put("initTeams", "false");
        } catch (Exception exec) {
            Analytics.logException(exec);
        }
        return data;
    }

    /**
     * Both JavaScript objects get the same value: grantedValue when permissionStatus is true,
     * deniedValue otherwise. A null Boolean throws on unboxing and is logged, so neither callback
     * is sent.
     */
    public static void callBackOnRequestPermissionResult(Boolean permissionStatus, String grantedValue, String deniedValue) {
        try {
            String[] jsGameObjVal = {"notifPermAndroidGameObj.callBackOnRequestPermissionResult", permissionStatus ? grantedValue : deniedValue};
            String[] jsInitSceneObjVal = {"notifPermOnLaunchObj.callBackOnRequestPermissionResult", !permissionStatus ? deniedValue : grantedValue};

            Util.sendJSCallbackBeforeJSInit(jsGameObjVal[0], jsGameObjVal[1]);
            Util.sendJSCallbackBeforeJSInit(jsInitSceneObjVal[0], jsInitSceneObjVal[1]);
        } catch (Exception exec) {
            Analytics.logException(exec);
        }
    }

    /**
     * setContext runs first so the stored context matches this one; a null NotificationManager
     * returns silently, and any exception along the way is logged.
     */
    public static void setupLocalBuildUpdateNotification(Context context) {
        setContext(context);
        try {
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager == null) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create the NotificationChannel, but only on API 26+ because
                // the NotificationChannel class is new and not in the support library
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL, getPushNotifChannelName(), importance);
                mNotificationManager.createNotificationChannel(mChannel);
            }
            String name = context.getResources().getString(AppResources.string.game_name);
            String text = context.getResources().getString(AppResources.string.dt_auto_update);
            String notif_name = "dt_auto_update";

            sendLocalBuildUpdateNotification(mNotificationManager, context, name, text, notif_name);
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * The extras use the keys that handleNotifClick and restartGame read, with "from" set to
     * "dt_update"; "day" is never put, so readers get null for it.
     */
    public static void sendLocalBuildUpdateNotification(NotificationManager mNotificationManager, Context context,
                                                        String name, String text, String notif_name) {
        Intent i = new Intent(context, AppActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("from", "dt_update");
        bundle.putString("notifName", notif_name);
        bundle.putString("alarmNo", "");
        bundle.putString("textOrImage", "text");
        bundle.putString("dayType", "");
        i.putExtras(bundle);
        PendingIntent intent = PendingIntent
                .getActivity(context, (int) Util.getCurrentTimestamp(), i, PendingIntent.FLAG_IMMUTABLE);

        Notification notification = null;
        notification = new NotificationCompat.Builder(context, Constants.NOTIFICATION_CHANNEL)
                .setContentTitle(name)
                .setContentText(text)
                .setContentIntent(intent)
                .setSmallIcon(getPushNotifIcon())
                .setOnlyAlertOnce(true)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .build();

        if (notification != null) {
            // The fixed id 12009 means a newer update notification replaces an earlier one instead
            // of stacking; the "sent" counter is tracked after posting.
            mNotificationManager.notify(12009, notification);
            in.mellavo.common.Track.trackCounterNative("local", "sent", "", notif_name, "", "text", "", "1", "");
        }
    }

    public static void downloadFile(String downloadURL, String downloadStorage, String fileName, String fileSize,
                                    String fileMD5) {

        Util.downloadFile(downloadURL, downloadStorage, fileName, fileSize, fileMD5);
    }

    /**
     * The result decides whether sanitizeForCashPackages lists type "3" packages.
     */
    public static boolean isAdsFreeExperienceActive(Game game) {
        return false;
    }

    public static void storeInitDone() {
    }

    public static void updateCurrentConsentStatusToGame(boolean hasActiveConsent) {
        Log.d("WordBliss", "CCPA: DATA_PRIVACY: CONSENT: sending consent status to game"+hasActiveConsent);
        // Sends "1" for active consent and "0" otherwise.
        Util.sendJSCallBack("psPrivacyObj.setCurrentConsentStatus", hasActiveConsent?1+"":0+"");
    }

    //For CCPA dialog
    public static void updateUserChosenConsentStatusToGame(boolean hasClickedOnDialog, String dialogPurpose) {
        Log.d("WordBliss", "CCPA: DATA_PRIVACY: CONSENT: sending consent data to game "+hasClickedOnDialog+":"+dialogPurpose);
        // Sends the click flag and the purpose joined by a colon; for example, true with purpose p
        // gives "1:p".
        Util.sendJSCallBack("psPrivacyObj.updateUserChosenConsentStatusToGame", (hasClickedOnDialog?1:0)+":"+dialogPurpose);
    }

    public static void updateUserPrivacyDataFromDart(String data){
        Util.sendJSCallBack("psPrivacyObj.updateUserPrivacyDataFromDart", data);
    }

    public static void callJSGameSpecificOnResume(){
        Util.sendJSCallBack("gameSpecificObj.onResume", "");
    }

    /**
     * Uses the stored activity's resources, so setActivity must have run first.
     */
    public static void setFlutterBannerBackgroundColor(MaxAdView adView) {
        adView.setBackgroundColor(getActivity().getResources().getColor(AppResources.color.transparent));
    }

    public static void setAdjustThirdPartySharingFlag(boolean consent) {
        Adjust.trackThirdPartySharing(new AdjustThirdPartySharing(consent));
    }

    /**
     * Returns the numeric variant chosen for "showJSPopup"; a missing or non-numeric variant, or
     * any failure while loading experiments, gives 0.
     */
    public static int shouldShowJSErrorAlert() {
        try {
            Experiment.get();
            String result = Experiment.getChosenVariant("showJSPopup");
            return Integer.parseInt(result);
        }catch (Exception exec) {
            exec.printStackTrace();
            return 0;
        }
    }
}
