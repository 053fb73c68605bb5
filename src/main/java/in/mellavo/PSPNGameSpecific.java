/*
 * Static facade for game-specific calls that forwards each request to the shared helpers, namely
 * Util, GameSpecific, XPromoUtil, PSUtil, Quests, FlutterBridge, Track and Analytics, without
 * keeping any state of its own. It also holds this game's fixed values: the names of three quest
 * JSON files, game id 14 and the log tag.
 */
package in.mellavo;

import android.content.Context;

import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.pspn.Quests;
import in.mellavo.pspn.XPromoUtil;

public class PSPNGameSpecific {
    /**
     * Names of the quest data files for the main, notification and come-back sets.
     */
    public static final String QUESTS_DATA = "bliss_quests.json";
    public static final String QUESTS_NOTIF_DATA = "notif_bliss_quests.json";
    public static final String QUESTS_COME_BACK_NOTIF = "come_back_notif_bliss_quests.json";
    public static final int GAME_ID = 14;
    public static final String TAG = "WordBliss";
    
    public static void saveFileAs(String filePath, byte[] data) {
        Util.saveFileAs(filePath, data);
        return;
    }
    
    public static void showMessage(String message) {
        Util.showMessage(message);
        return;
    }
    
    public static void sendJSCallBack(String key, String value) {
        Util.sendJSCallBack(key, value);
        return;
    }
    public static boolean areAnyOfTheAppsAvailable(String crossPromoId) {
        return XPromoUtil.areAnyOfTheAppsInstalled(crossPromoId);
    }
    /**
     * Forwards both strings unchanged to XPromoUtil.
     */
    public static  void gettingSharedData(String packageNames, String allXpromoIds) {
        XPromoUtil.gettingSharedData(packageNames, allXpromoIds);
        return;
    }
    
    public static String loadFromLocalStorage(String key) {
        return GameSpecific.loadFromLocalStorage(key);
    }
    
    public static boolean saveToLocalStorage(String key, String val) {
        return GameSpecific.saveToLocalStorage(key, val);
    }
    
    public static void shareDataBetweenGames(String allGamesData, String userMobile) {
        XPromoUtil.shareDataBetweenGames(allGamesData, userMobile);
        return;
    }
    
    public static long getCurrentServerTime() {
        return PSUtil.getCurrentServerTime();
    }
    
    /**
     * Passes type, override and save flags straight through to Quests.
     */
    public static void saveNotifData(int type, boolean override, boolean shouldSave) {
        Quests.saveNotifData(type, override, shouldSave);
    }


    public static void sendDataToFlutterModule(String key, boolean isAppGoingToBackground) {
        FlutterBridge.sendDataToFlutterModule(key, isAppGoingToBackground);
        return;
    }
    /**
     * Overload that also forwards the isSync flag; the two-argument form calls the FlutterBridge
     * method without it.
     */
    public static void sendDataToFlutterModule(String key,boolean isAppGoingToBackground, boolean isSync){
        FlutterBridge.sendDataToFlutterModule(key,isAppGoingToBackground,isSync);
    }
    
    /**
     * Only the tracking helper receives this context here.
     */
    public static void setContext(Context ctx) {
        in.mellavo.common.Track.setContext(ctx);
    }

    public static void logException(Exception e) {
        Analytics.logException(e);
    } 
}
