/*
 * Holds native-side flags in one lazily created instance that is saved as JSON in Cocos2d-x local
 * storage. get refuses to work until setContext has been called, creates the instance once and
 * reloads it from storage on every call, so a value set but not saved is overwritten by the stored
 * one on the next get. Only some fields are saved; showScreen, showScreenQuestId and
 * friendsFetched live only in memory, and load leaves them alone.
 */
package in.mellavo;

import android.content.Context;
import android.util.Log;

import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

public class Flags {
    private static Flags flags = null;
    /**
     * Only checked for null in get; it must be set before any flags are read.
     */
    private static Context context = null;

    public static void setContext(Context context) {
        Flags.context = context;
    }

    private int showScreen = -1;
    private long lastWrite = 0;
    private long lastProcessing = 0;
    private long lastDailyNotif = 0;
    private long lastEventNotif = 0;
    private String tryReferrer = "";
    private String showScreenQuestId = "";
    private int lastCpuUsage = 0;
    private String wInfo = null;

    private boolean friendsFetched = false;

    private Flags() {

    }

    /**
     * Throws when the context is unset; a failed load is ignored and the current in-memory values
     * are returned.
     */
    public static Flags get() throws Exception {
        if (context == null) {
            throw new Exception("Flags context must be initialized before asking for flags object.");
        }

        if (flags == null) {
            flags = new Flags();
        }

        flags.load();

        return flags;
    }

    public long getLastDailyNotif() {
        return lastDailyNotif;
    }

    public long getLastEventNotif() {
        return lastEventNotif;
    }

    public int getShowScreen() {
        return showScreen;
    }

    public String getShowScreenQuestId() {
        return showScreenQuestId;
    }

    /**
     * Every key is required, because getLong, getString and getInt throw on a missing key; one
     * absent key makes the load return false, and fields read before it have already been
     * replaced.
     */
    public boolean load() {
        String flagsStr = "";

        try {
            flagsStr = Cocos2dxLocalStorage.getItem("bliss_native_flags.json");
            Log.i("WordBliss", flagsStr);

            JSONObject fs = new JSONObject(flagsStr);
            lastDailyNotif = fs.getLong("lastDailyNotif");
            lastProcessing = fs.getLong("lastProcessing");
            lastWrite = fs.getLong("lastWrite");
            tryReferrer = fs.getString("tryReferrer");
            lastCpuUsage = fs.getInt("lastCpuUsage");
            lastEventNotif = fs.getLong("lastEventNotif");
            wInfo = fs.getString("wInfo");
            Log.i("WordBliss", "Last daily notif loaded as:" + lastDailyNotif);
        } catch (Exception e) {
            Log.e("WordBliss", "No data for flags yet." + flagsStr);
            return false;
        }

        return true;
    }

    /**
     * Writes the saved fields with wInfo taken from the argument, not from the field, and stamps
     * lastWrite with the current time in milliseconds just before writing. A debug counter is
     * tracked before storage is written; on any exception it is logged and false is returned.
     */
    public boolean save(String wInfo) {
        JSONObject fs = new JSONObject();

        try {
            fs.put("lastDailyNotif", getLastDailyNotif());
            fs.put("lastProcessing", lastProcessing);
            fs.put("tryReferrer", tryReferrer);
            fs.put("lastCpuUsage", lastCpuUsage);
            fs.put("lastEventNotif", lastEventNotif);
            fs.put("wInfo", wInfo);

            lastWrite = Util.getCurrentTimestampMs();
            fs.put("lastWrite", lastWrite);

            Track.trackCounter("debug", "nf", "write", wInfo, "", "", "", "", "");

            Cocos2dxLocalStorage.setItem("bliss_native_flags.json", fs.toString());
            Log.i("WordBliss", "Saved flags as:" + fs.toString() + "; by: " + wInfo);
        }  catch (Exception e) {
            Analytics.logException(e);
            Log.i("WordBliss", "Exception when saving flags");
            return false;
        }
        return true;
    }

    public void setFriendsFetched(boolean setValue) {
        this.friendsFetched = setValue;
    }

    public void setLastDailyNotif(long lastDailyNotif) {
        this.lastDailyNotif = lastDailyNotif;
    }

    public void setLastEventNotif(long lastEventNotif) {
        this.lastEventNotif = lastEventNotif;
    }

    public void setShowScreen(int showScreen) {
        Log.i("WordBliss", "showScreen  = " + showScreen);
        this.showScreen = showScreen;
    }

    public void setShowScreenQuestId(String questId) {
        this.showScreenQuestId = questId;
    }

    public void setTryReferrer(String tryReferrer) {
        this.tryReferrer = tryReferrer;
    }

    /**
     * Reloads first, so the save below writes back the stored values plus the new reading rather
     * than older in-memory ones. The reading is kept as a rounded percentage: 0.237 becomes 24.
     * The save result is ignored.
     */
    public void updateCpuUsage() {
        load();
        float usage = Util.readCpuUsage();
        lastCpuUsage = Math.round(usage * 100);

        Log.i("WordBliss", "Got CPU usage as:" + usage + ";" + lastCpuUsage);

        save("flags");
    }
}
