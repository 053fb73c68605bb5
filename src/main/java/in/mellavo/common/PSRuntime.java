/*
 * Holds a JSON object of runtime values loaded from local storage and serves typed lookups from
 * it. init stores the context and then calls load, which replaces the held object with the
 * "rawRuntime" entry of the stored document. Until a load succeeds, the getters read the initial
 * empty object and so return their defaults.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import in.mellavo.GameSpecific;

import org.json.JSONObject;

public class PSRuntime {
    private static Context context;
    /**
     * Starts empty rather than null, so lookups made before load return 0 or null instead of
     * failing.
     */
    private static JSONObject rawRuntime = new JSONObject();

    /**
     * Returns 0 both for a missing key and for a value getInt cannot read as an int; the second
     * case is also reported to Analytics.logException.
     */
    public static int getRawRuntimeInt(String key) {
        Log.d("WordBliss", "calling getRawRuntime PSRuntime" + key);
        if (rawRuntime == null) {
            return 0;
        }
        int value = 0;
        try {
            if (rawRuntime.has(key)) {
                value = rawRuntime.getInt(key);
            }
            Log.d("WordBliss", "value getRawRuntime PSRuntime" + value);
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return value;

    }

    /**
     * Returns null for a missing key, and also when the read throws, after reporting the exception
     * to Analytics.
     */
    public static String getRawRuntimeString(String key) {
        Log.d("WordBliss", "calling getRawRuntime PSRuntime" + key);
        Log.d("WordBliss", "Teams: Push Notifs: coming to read runtime");
        if (rawRuntime == null) {
            Log.d("WordBliss", "Teams: Push Notifs: coming to read runtime but not able to read");
            return null;
        }
        String value = null;
        try {
            if (rawRuntime.has(key)) {
                Log.d("WordBliss", "Teams: Push Notifs: coming to read runtime and  able to read");
                value = rawRuntime.getString(key);
            }
            Log.d("WordBliss", "value getRawRuntime PSRuntime" + value);
        } catch (Exception e) {
            Log.d("WordBliss", "Teams: Push Notifs: coming to read runtime but went into exception");
            Analytics.logException(e);
        }
        return value;
    }

    public static void init(Context ctx) {
        setContext(ctx);
        load();
    }

    /**
     * Returns false when nothing is stored or the text is not valid JSON, and the previous values
     * stay in place. A document without a "rawRuntime" key still returns true but changes nothing.
     */
    public static boolean load() {
        try {

            String prefString = GameSpecific.loadFromLocalStorage("bliss_runtime.json");
            if (prefString == null) {
                return false;
            }
            JSONObject jsonObject = new JSONObject(prefString);

            if (jsonObject.has("rawRuntime")) {
                PSRuntime.rawRuntime = jsonObject.getJSONObject("rawRuntime");
                Log.d("WordBliss", "PSRuntime: " + PSRuntime.rawRuntime.toString());
                Log.d("WordBliss", "Teams: Push Notifs: coming to load rutnimes from cocos");
            }
        } catch (Exception e) {
            Log.i("WordBliss", "No data for PSRuntime yet.");
            Log.d("WordBliss", "Teams: Push Notifs: coming to load rutnimes from cocos but going in exception");
            Analytics.logException(e);
            return false;
        }
        return true;
    }


    public static void setContext(Context ctx) {
        context = ctx;
    }
}
