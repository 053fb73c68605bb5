/*
 * Estimates the current server time without a network call by pairing the last server timestamp
 * with the device's monotonic clock reading taken when it arrived. fetchServerTime sends a
 * "user"/"ping" request, and its handler stores both values in memory and in shared preferences.
 * getCurrentTime lazily reloads them from preferences and discards them if the stored reading is
 * ahead of the current one. It then adds the elapsed whole seconds to the stored timestamp. init
 * must run first, because the preference reads and the request both use the stored context.
 */
package in.mellavo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

public class PSServerTime {
    private static Context context;
    /**
     * -1 means "not yet read from preferences". 0 means "no usable sync", and getCurrentTime then
     * falls back to the local timestamp.
     */
    private static long lastServerSyncTime = -1;
    private static long lastSyncedElapseTime = -1;
    /**
     * Set only by a successful response, so each fetchServerTime call sends a new ping until one
     * succeeds.
     */
    private static boolean fetched = false;

    static Context getContext() {
        return context;
    }

    static long getLastServerSyncTime() {
        return lastServerSyncTime;
    }

    static long getLastSyncedElapseTime() {
        return lastSyncedElapseTime;
    }

    static void setFetched(boolean value) {
        fetched = value;
    }

    static void setLastServerSyncTime(long lst) {
        lastServerSyncTime = lst;
    }

    static void setLastSyncedElapseTime(long lse) {
        lastSyncedElapseTime = lse;
    }

    public static void fetchServerTime() {
        if (!fetched) {
            try {
                HashMap<String, String> params = new HashMap<>();
                JSONObject json = new JSONObject();
                json.put("c", "user");
                json.put("a", "ping");
                params.put("data", json.toString());
                Controller controller = new Controller("https://prod.game-server.example/login/rest");
                Controller.setContext(context);
                controller.setServerRespHandlerObject(new PSServerTimeResponseHandler());
                controller.sendHttpRequest("user", "ping", params);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("WordBliss", "Server Time Error Logs: " + e.toString());
            }
        }
    }

    /**
     * Example: a stored server time of 1000, a stored reading of 5000 ms and a current reading of
     * 65999 ms give 1000 + (65 - 5) = 1060. Both readings are truncated to whole seconds before
     * subtracting.
     */
    public static long getCurrentTime() {
        if (PSServerTime.lastServerSyncTime == -1 || lastSyncedElapseTime == -1) {
            SharedPreferences prefs = context.getSharedPreferences("in.WordSearch.WordBliss.serverTimePrefs", 0);
            PSServerTime.lastServerSyncTime = prefs.getLong("last_synced_server_time", 0);
            lastSyncedElapseTime = prefs.getLong("last_synced_elapsed_time", 0);
            // elapsedRealtime restarts from zero on reboot, so a stored reading larger than the
            // current one cannot be compared and is reset to 0.
            sanitizeServerTime();
        }
        if (PSServerTime.lastServerSyncTime == 0) {
            return PSUtil.getCurrentTimestamp();
        } else {
            long elapsedSystemTime = SystemClock.elapsedRealtime();
            return PSServerTime.lastServerSyncTime + ((elapsedSystemTime / 1000) - (lastSyncedElapseTime / 1000));
        }
    }

    public static void init(Context ctx) {
        context = ctx;
    }

    /**
     * Zero rather than -1 is stored, so getCurrentTime skips its lazy reload and uses the
     * local-time fallback.
     */
    public static void resetTime() {
        lastServerSyncTime = 0;
        lastSyncedElapseTime = 0;
        SharedPreferences prefs = context.getSharedPreferences("in.WordSearch.WordBliss.serverTimePrefs", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.putLong("last_synced_server_time", lastServerSyncTime);
        editor.putLong("last_synced_elapsed_time", lastSyncedElapseTime);
        editor.apply();
    }

    private static void sanitizeServerTime() {
        if (lastServerSyncTime != -1 && lastSyncedElapseTime != -1 && lastSyncedElapseTime > SystemClock.elapsedRealtime()) {
            resetTime();
        }
    }

    public static class PSServerTimeResponseHandler extends Controller.ServerResponseHandler {

        @Override
        void onSuccess(String response) {
            try {
                JSONObject answerObj = new JSONObject(response);
                // A missing or non-numeric "ts" throws before any field changes, so the previous
                // sync and the fetched flag stay as they were.
                PSServerTime.setLastServerSyncTime(Long.parseLong(answerObj.getString("ts")));
                // Paired with the server timestamp, so later calls measure the time elapsed since
                // this response was handled.
                PSServerTime.setLastSyncedElapseTime(SystemClock.elapsedRealtime());
                SharedPreferences settings = PSServerTime.getContext().getSharedPreferences("in.WordSearch.WordBliss.serverTimePrefs", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.clear();
                editor.putLong("last_synced_server_time", PSServerTime.getLastServerSyncTime());
                editor.putLong("last_synced_elapsed_time", PSServerTime.getLastSyncedElapseTime());
                editor.apply();
                PSServerTime.setFetched(true);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("WordBliss", "Server Time Error Logs: " + e.toString());
            }
        }

        @Override
        void onFailure(VolleyError e) {

        }
    }
}
