/*
 * Holds daily-quest and cross-promotion notification settings read from JSON files in local
 * storage, through one lazily created shared instance. setContext must run before get(), which
 * otherwise throws. get() reloads the files on every call, so callers see the latest saved data.
 * saveNotifData and saveXpromoNotifData write the files that load() reads back, and
 * setUpXpromoNotifInformation parses the cross-promotion section into the fields that the getters
 * expose. The index-based getters return defaults instead of failing when the index is past the
 * end of their list.
 */
package in.mellavo.pspn;

import android.content.Context;
import android.util.Log;

import in.mellavo.PSPNGameSpecific;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Quests {

    private static Quests quests;
    private static Context context;

    private boolean shouldShowDailyQuestNotif;
    private boolean isDailyQuestCompleted;
    private long dailyQuestUnlockTime;

    private JSONObject xpromoNotifInformation;
    private JSONArray xpromoNotifAlarmsInformation;
    private boolean shouldObeyGlobalNotifCap;
    private int xpromoNotifCap;
    private boolean shouldSetXpromoAlarm;

    private ArrayList<String> xpromoNotifStrings;
    private ArrayList<Double> xpromoNotifRewards;
    private ArrayList<Integer> xpromoNotifRewardType;

    /**
     * Defaults used until a load succeeds. Obeying the global notification cap defaults to true,
     * and every other flag defaults to false, zero or empty.
     */
    private Quests() {
        shouldShowDailyQuestNotif = false;
        isDailyQuestCompleted = false;
        dailyQuestUnlockTime = 0;

        shouldObeyGlobalNotifCap = true;
        xpromoNotifCap =0;
        xpromoNotifInformation = new JSONObject();
        xpromoNotifAlarmsInformation = new JSONArray();
        shouldSetXpromoAlarm = false;

        xpromoNotifStrings = new ArrayList<String>();
        xpromoNotifRewards = new ArrayList<Double>();
        xpromoNotifRewardType = new ArrayList<Integer>();
    }

    // Loads the quest notification data from local storage.
    private boolean load() {
        try {
            // prefer the notif-only file, fall back to the full quests file
            String raw = PSPNGameSpecific.loadFromLocalStorage("notif_bliss_quests.json");
            // An empty notif file is treated like a missing one. An empty fallback file is not
            // returned early; it makes the JSONObject constructor throw, and that exception is
            // caught below.
            if (raw == null || raw.equals("")) {
                raw = PSPNGameSpecific.loadFromLocalStorage("bliss_quests.json");
                if (raw == null) {
                    return false;
                }
            }

            JSONObject data = new JSONObject(raw);

            // Set up section for base notifications
            if (!data.isNull("shouldShowDailyQuestNotif")) {
                shouldShowDailyQuestNotif = data.getBoolean("shouldShowDailyQuestNotif");
            }

            if (!data.isNull("isDailyQuestCompleted")) {
                isDailyQuestCompleted = data.getBoolean("isDailyQuestCompleted");
            }

            if (!data.isNull("dailyQuestUnlockTime")) {
                dailyQuestUnlockTime = data.getLong("dailyQuestUnlockTime");
            }

            // Section for xpromo information
            raw = PSPNGameSpecific.loadFromLocalStorage("come_back_notif_bliss_quests.json");
            // A non-empty come-back file takes priority for the cross-promotion settings.
            // Otherwise they are read from the same object as the daily-quest fields.
            if (raw !=null && !raw.equals("")){
                setUpXpromoNotifInformation(new JSONObject(raw));
            }else{
                 setUpXpromoNotifInformation(data);
            }

        } catch (Exception ex) {
            // Any parse or read failure ends the load here. Fields already set before the failure
            // keep their new values.
            PSPNGameSpecific.logException(ex);
            Log.i("WordBliss","No data for quest yet.");
            return false;
        }
        return true;
    }

    public static boolean isContextSet() {
        return context != null;
    }

    public static Quests get() throws Exception {
        // context is only checked for null here, so setContext(null) puts get() back into the
        // throwing state.
        if (context == null) {
            throw new Exception("Quest context must be initialized before asking for game object.");
        }

        if (quests == null) {
            quests = new Quests();
        }

        // The boolean from load() is ignored. On failure the caller still gets the instance, with
        // its previous values or constructor defaults.
        quests.load();
        return quests;
    }

    /**
     * unlockTime is written as an int and later read back with getLong. The whole notif file is
     * replaced, so all three keys are always rewritten together.
     */
    public static void saveNotifData(int unlockTime, boolean shouldShowNotif, boolean isCompleted) {
        try {
            JSONObject data = new JSONObject();
            data.put("shouldShowDailyQuestNotif", shouldShowNotif);
            data.put("isDailyQuestCompleted", isCompleted);
            data.put("dailyQuestUnlockTime",unlockTime);

            PSPNGameSpecific.saveToLocalStorage("notif_bliss_quests.json", data.toString());
        } catch (Exception ex) {
            PSPNGameSpecific.logException(ex);
        }
    }

    public static void saveXpromoNotifData(String notifData){
        try{
            // Parsing first means invalid JSON is logged and nothing is saved. Valid input is
            // re-serialised by toString before storage.
            JSONObject data = new JSONObject(notifData);
            PSPNGameSpecific.saveToLocalStorage("come_back_notif_bliss_quests.json",data.toString());
        } catch (Exception ex) {
            PSPNGameSpecific.logException(ex);
        }
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }

    /*
     * get Values for xpromo notifs
    */

    public long getDailyQuestUnlockTime(){
        return dailyQuestUnlockTime;
    }

    public boolean getIsDailyQuestCompleted(){
        return isDailyQuestCompleted;
    }

    /**
     * unlockOrder must be non-negative, because only the upper bound is checked. For example, with
     * rewards [5.0, 10.0], index 1 gives 10.0 and index 2 gives 0.
     */
    public double getNotifRewardForType(int unlockOrder){
        if (unlockOrder < xpromoNotifRewards.size()){
            return xpromoNotifRewards.get(unlockOrder);
        }
        return 0;
    }

    public int getNotifRewardType(int unlockOrder){
        if (unlockOrder < xpromoNotifRewardType.size()){
            return xpromoNotifRewardType.get(unlockOrder);
        }
        return 0;
    }

    public String getNotifStringForType(int unlockOrder){
        if (unlockOrder < xpromoNotifStrings.size()){
            return xpromoNotifStrings.get(unlockOrder);
        }
        return "";
    }

    public boolean getShouldObeyGlobalNotifCap(){
        return shouldObeyGlobalNotifCap;
    }

    public boolean getShouldShowDailyQuestNotif(){
        return shouldShowDailyQuestNotif;
    }

    /**
     * The internal array is returned itself, so changes made by a caller alter this instance's
     * state until the next load.
     */
    public JSONArray getXpromoNotifAlarmsInformation(){
        return xpromoNotifAlarmsInformation;
    }

    public int getXpromoNotifCap(){
        return xpromoNotifCap;
    }

    public boolean isShouldSetXpromoAlarm(){
        return shouldSetXpromoAlarm;
    }

    /**
     * Each of the three lists is cleared and refilled when its key is present, so it holds only the
     * latest entries. Any exception stops parsing silently and keeps what was read so far.
     */
    public void setUpXpromoNotifInformation(JSONObject data){
        try {
            if (!data.isNull("xpromoNotifs")) {
                // Keys are handled in the order below. A type error on one key, such as a
                // non-numeric xpromoNotifCap, leaves every later key unapplied.
                xpromoNotifInformation = data.getJSONObject("xpromoNotifs");

                if (!xpromoNotifInformation.isNull("xpromoNotfInformation")){
                    xpromoNotifAlarmsInformation = xpromoNotifInformation.getJSONArray("xpromoNotfInformation");
                }

                if (!xpromoNotifInformation.isNull("xpromoNotifCap")){
                    xpromoNotifCap = xpromoNotifInformation.getInt("xpromoNotifCap");
                }

                if (!xpromoNotifInformation.isNull("globalNotifCap")){
                    // The cap flag is accepted as an integer or a boolean. For example, 1 gives
                    // true, 0 gives false, and a string such as "yes" is logged and treated as
                    // false.
                    Object notifCap = xpromoNotifInformation.get("globalNotifCap");
                    Boolean shouldObeyCap;
                    try {
                        if (notifCap instanceof Integer) {
                            shouldObeyCap = xpromoNotifInformation.getInt("globalNotifCap") == 1;
                        } else if (notifCap instanceof Boolean) {
                            shouldObeyCap = xpromoNotifInformation.getBoolean("globalNotifCap");
                        } else {
                            throw new Exception("XpromoNotifs globalNotifCap exception " + notifCap.toString());
                        }
                    } catch (Exception ex) {
                        PSPNGameSpecific.logException(ex);
                        // assume false
                        shouldObeyCap = false;
                    }

                    // This is reached only when the key is present, so an absent key keeps the
                    // previous or default value.
                    shouldObeyGlobalNotifCap = shouldObeyCap;
                }

                if (!xpromoNotifInformation.isNull("shouldSetXpromoAlarm")){
                    shouldSetXpromoAlarm = xpromoNotifInformation.getBoolean("shouldSetXpromoAlarm");
                }

                if (!xpromoNotifInformation.isNull("notifString")){
                    JSONArray notifStrings = xpromoNotifInformation.getJSONArray("notifString");
                    // The list is cleared only after getJSONArray succeeds, so a value that is not
                    // an array leaves the old list intact.
                    xpromoNotifStrings.clear();
                    for (int q = 0; q < notifStrings.length();q++){
                        xpromoNotifStrings.add(notifStrings.getString(q));
                    }
                }

                if (!xpromoNotifInformation.isNull("notifRewards")){
                    JSONArray notifRewards = xpromoNotifInformation.getJSONArray("notifRewards");
                    xpromoNotifRewards.clear();
                    for (int i = 0; i < notifRewards.length();i++){
                        xpromoNotifRewards.add(notifRewards.getDouble(i));
                    }
                }

                if (!xpromoNotifInformation.isNull("notifRewardType")){
                    JSONArray notifRewardType = xpromoNotifInformation.getJSONArray("notifRewardType");
                    xpromoNotifRewardType.clear();
                    for (int i = 0; i < notifRewardType.length();i++){
                        xpromoNotifRewardType.add(notifRewardType.getInt(i));
                    }
                }
            }
        }catch (Exception ex){
        }
    }


}
