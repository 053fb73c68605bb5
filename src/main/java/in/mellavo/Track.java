/*
 * Collects game tracking events as colon-joined messages and routes them either to the JavaScript
 * layer or straight to a tracking server over HTTP. A lazily created singleton loads pending
 * entries, a last-sync time, an origin and a rolling index from local storage, and save writes
 * them back in the same shape. setContext must be called before get, or get throws. trackCounter
 * dedups messages per timestamp through a shared static map and defers delivery by 20 seconds
 * while JS is still starting. trackCounterNative picks between that path and the direct HTTP path
 * in trackCounterImmediate depending on whether JS init has finished, and trackCounterCpp filters
 * engine log lines before reporting them.
 */
package in.mellavo;

import android.content.Context;
import android.util.Log;

import in.mellavo.common.Analytics;
import in.mellavo.common.Controller;
import in.mellavo.common.Experiment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONObject;

public class Track {
    public static final String TRACKID = "trackId";
    public static final String DATA = "data";

    /**
     * Read by attemptSync and written only through setAttemptSync; it starts false.
     */
    private static boolean attemptImmediateSync = false;
    private static User user;
    /**
     * Dedup keys (message plus timestamp) seen for the current timestamp value. Both trackCounter
     * and trackCounterImmediate add to it, but only trackCounter clears it when the timestamp
     * changes.
     */
    private static HashMap<String, Boolean> trackingMap = new HashMap<>();
    /**
     * Timestamp that the keys in trackingMap belong to; it is 0 until the first trackCounter call.
     */
    private static long trackingMapTimestamp = 0;
    // Thread-safe list of pending tracking entries
    private static CopyOnWriteArrayList<JSONObject> trackingData;
    public static Track track = null;
    public static Context context = null;
    public static Controller trackController = null;
    private long lastSync;
    private int origin;
    private int versionCode;
    /**
     * Rolling counter kept in 0..9999. load restores it from storage and save persists it;
     * getNextTrackingIndex pre-increments it, so starting from 0 the first id issued is 1.
     */
    private static int trackingIndex = 0;
    public static int uniformError = 0; // Get only one uniform error for track

    /**
     * All numeric fields start at zero. If User has no context yet, the lookup throws, which is
     * only logged and leaves the static user unchanged.
     */
    private Track() {
        lastSync = 0;
        versionCode = 0;
        origin = 0;
        try {
            user = User.get();
        } catch (Exception e) {
            Log.i("WordBliss", "No tracking data yet");
        }
    }

    public static boolean attemptSync() {
        return attemptImmediateSync;
    }

    /**
     * The singleton is built and loaded on the first successful call only. Later calls return the
     * same instance without checking context again.
     */
    public static Track get() throws Exception {
        if (context == null) {
            throw(new Exception("Tracking context needs to be set before getting tracking object."));
        } else if (track == null) {
            track = new Track();
            track.load();
        }

        return track;
    }

    private static int getNextTrackingIndex() {
        // Wraps modulo 10000, so from 9999 the next value is (9999+1)%10000 = 0.
        trackingIndex = (trackingIndex + 1) % 10000;
        return trackingIndex;
    }

    /**
     * Reads the JSON stored under the native tracking key. Any failure (missing item, bad JSON,
     * missing data array or lastSync) drops to the catch, which starts an empty list and a new
     * random origin while lastSync stays 0.
     */
    private void load() {
        try {
            JSONArray allData;
            int index;

            String trackingString = Cocos2dxLocalStorage.getItem("bliss_native_track.json");
            JSONObject trackingObj = new JSONObject(trackingString);
            JSONObject curData;
            JSONArray data = trackingObj.getJSONArray(DATA);
            trackingData = new CopyOnWriteArrayList<>();

            for (index = 0; index < data.length(); index++) {
                curData = new JSONObject();
                // Ids are reassigned on every load rather than read back, because save writes only
                // the DATA payloads.
                curData.put(TRACKID, getNextTrackingIndex() + "");
                curData.put(DATA, data.getJSONObject(index));
                trackingData.add(curData);
            }

            // lastSync is a required key. If it is absent, getLong throws and the catch replaces
            // the entries already read with an empty list and picks a fresh origin.
            this.lastSync = trackingObj.getLong("lastSync");

            // New installs don't have an origin. Give them a random one
            // already.
            if (trackingObj.has("origin")) {
                this.origin = trackingObj.getInt("origin");
            } else {
                this.origin = Util.getRandomIntInRange(1, 1000 * 100);
                Log.i("WordBliss", "Creating new origin:" + this.origin);
            }

            // Restore the saved tracking index.
            if (trackingObj.has("trackingIndex")) {
                trackingIndex = trackingObj.getInt("trackingIndex");
            }

            // Cache the current version code.
            this.getVersionCode();
        } catch (Exception e) {
            Log.i("WordBliss", "No tracking data yet.");
            // Default tracking when no prior record exists
            trackingData = new CopyOnWriteArrayList<>();
            this.origin = Util.getRandomIntInRange(1, 1000 * 100);
            Log.i("WordBliss", "Creating new origin:" + this.origin);
        }
    }

    public long getLastSync() {
        return this.lastSync;
    }

    public int getNumEntries() {
        return trackingData.size();
    }

    /**
     * Only non-sync actions produce a log line; a sync action does nothing. Any exception, such as
     * one from a null action, is swallowed.
     */
    public static void respHandler(String action, JSONObject data,
            boolean cached) {
        try {
            if (action.equals("sync")) {
            } else {
                // If this is some other action, just log a message
                Log.i("WordBliss", "Unknown action received from server." +
                        "Action:" + action + ";Data:" + data);
            }
        } catch (Exception e) {
        }
    }

    public CopyOnWriteArrayList<JSONObject> getTrackingData() {
        return trackingData;
    }

    /**
     * Caches the package version code after the first successful read. A failed lookup leaves 0,
     * so the next call tries again.
     */
    public int getVersionCode() {
        if (this.versionCode == 0) {
            try {
                this.versionCode = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (Exception e) {
                this.versionCode = 0;
            }
        }

        return this.versionCode;
    }

    private static String sanitizeTrackingFields(String field) {
        // Fields are joined with colons, so a colon inside a field becomes a dash and newlines are
        // dropped. For example "a:b\nc" becomes "a-bc".
        return field.replace(":", "-").replace("\n", "");
    }

    private static void setAttemptSync(boolean syncStatus) {
        attemptImmediateSync = syncStatus;
    }

    public static void setContext(Context importContext) {
        context = importContext;
    }

    /**
     * Builds a nine-part colon message, dedups it per timestamp and hands it to the JS function
     * trackObj.processNativeTracking. A null or empty category sends nothing.
     */
    public static void trackCounter(String category, String key,
                                    String field1, String field2, String field3, String field4,
                                    String field5, String field6, String field7) {
        try {
            if (category == null || category.isEmpty()) {
                // No outgoing tracking without a category
                return;
            }

            final String forField1 = field1 == null ? "" : field1;
            final String forField2 = field2 == null ? "" : field2;
            final String forField3 = field3 == null ? "" : field3;
            final String forField4 = field4 == null ? "" : field4;
            final String forField5 = field5 == null ? "" : field5;
            // Unlike the other fields, a null field6 becomes "0", so that slot is not blank when
            // the caller omits it.
            String forField6 = field6 == null ? "0" : field6;
            final String forField7 = field7 == null ? "" : field7;
            final String validKey = key == null ? "" : key;

            // The category is joined as given; only the key and fields are sanitized. For example,
            // category "game", key "x:y", field1 "a" and the rest null give "game:x-y:a:::::0:".
            final String message = category + ":" +
                    sanitizeTrackingFields(validKey) + ":" +
                    sanitizeTrackingFields(forField1) + ":" +
                    sanitizeTrackingFields(forField2) + ":" +
                    sanitizeTrackingFields(forField3) + ":" +
                    sanitizeTrackingFields(forField4) + ":" +
                    sanitizeTrackingFields(forField5) + ":" +
                    sanitizeTrackingFields(forField6) + ":" +
                    sanitizeTrackingFields(forField7);
            // Dedupping
            long timestamp = Util.getCurrentTimestamp();
            // When the clock value moves on, every earlier key is dropped, so the map only holds
            // keys for the current timestamp.
            if (timestamp != trackingMapTimestamp) {
                trackingMap.clear();
                trackingMapTimestamp = timestamp;
            }
            String dedupMessage = message + ":" + timestamp;

            // Send back the tracking update
            if (trackingMap.get(dedupMessage) == null) {
                // The dedup key includes the current timestamp, so the same message is sent once
                // per timestamp value. The map is cleared when the timestamp value changes.
                trackingMap.put(dedupMessage, true);
                Log.i("WordBliss", "Sending back:" + message);
                // Before JS init completes, each message gets its own one-shot Timer that sends
                // after 20 seconds and then cancels itself.
                if (Util.initJSComplete == false) {
                    Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        public void run() {
                            Util.sendJSCallBack("trackObj.processNativeTracking", message);
                            timer.cancel();
                        }
                    };
                    // JS is not up yet, so send after 20 secs
                    timer.schedule(task, 20000L);
                } else
                    Util.sendJSCallBack("trackObj.processNativeTracking", message);
            } else
                Log.i("WordBliss", "Not Sending back:" + message);

        } catch (Exception e) {
            // Exceptions raised while building or sending synchronously are reported instead of
            // rethrown. Failures inside the deferred timer task happen on the timer thread and are
            // not caught here.
            Analytics.logException(e);
        }

    }

    // Skip known engine log noise and track the remaining JS errors
    public static void trackCounterCpp(String category, String key,
                                       String field1, String field2, String field3, String field4,
                                       String field5, String field6, String field7) {
        // field1 must be non-null, because startsWith is called on it before any check. The
        // depth-uniform warning passes this filter only while uniformError is still 0.
        if (!field1.startsWith("cocos2d: fullPathForFilename:") &&
                !field1.startsWith("DEBUG::") &&
                !field1.startsWith("TRACE::") &&
                !field1.startsWith("INFO::") &&
                !field1.startsWith("WARNING::") &&
                !field1.startsWith("ERROR::") &&
                !field1.startsWith("\n") &&
                !field1.startsWith("Inner ") &&
                !field1.startsWith("Evaluating ") &&
                !field1.startsWith("offest ") &&
                !field1.startsWith("ScriptingCore:: evaluateScript fail:") &&
                !field1.startsWith("In the constructor of") &&
                !field1.startsWith("Number of") &&
                !field1.startsWith("cocos2d: SpriteBatchNode:") &&
                !field1.startsWith("jsbindings: finalizing JS") &&
                !field1.startsWith("debug info:") &&
                !field1.startsWith("basic_object_finalize") &&
                !field1.startsWith("[WebSocket::init]") &&
                !field1.startsWith("In the") &&
                !field1.startsWith("create rendererRecreatedListener for GLProgramState") &&
                !(field1.startsWith("cocos2d: warning: Uniform not found: depth") && uniformError == 1) &&
                !field1.startsWith("cocos2d: ERROR: Failed to link program") &&
                !field1.startsWith("cocos2d: QuadCommand: resizing index") &&
                !field1.startsWith("Cocos2d-JS v3.") &&
                !field1.startsWith("JS: <no filename=\"filename\">") &&
                !field1.startsWith("reload all texture") &&
                !field1.startsWith("Dirty Uniform and Attributes of GLProgramState") &&
                !field1.startsWith("Response failed, error buffer") &&
                !field1.startsWith("if the index doesn") &&
                !field1.startsWith("touchesBegan") &&
                !field1.startsWith("touchesEnded") &&
                !field1.startsWith("OpenGL") &&
                !field1.startsWith("debug server") &&
                !field1.startsWith("cocos_audioengine_focus_change") &&
                !field1.startsWith("cocos2d: SpriteFrameCache:") &&
                !field1.startsWith("touchesMoved") &&
                !field1.startsWith("cocos2d: unsupported image format!") &&
                !field1.startsWith("FrameBuffer Status Error") &&
                !field1.startsWith("Assert failed: Node still marked as running on node")) {
            // Setting the flag makes the uniform-not-found exclusion above apply to every later
            // call, so that warning is reported once per process.
            if(field1.startsWith("cocos2d: warning: Uniform not found: depth")) {
                uniformError = 1;
            }
            String outputLog = field1;

            // Look for the pattern "assets/" and substitute from there on
            int arrayIndex = outputLog.indexOf("assets/");
            // Keeps only what follows the first "assets/" (7 characters). For example "err at
            // /data/assets/src/a.js:3" becomes "src/a.js:3".
            if (arrayIndex != -1)
                outputLog = outputLog.substring(arrayIndex + 7);

            trackCounter(category, key, outputLog, field2, field3,
                    field4, field5, field6, field7);

            // Even version codes go to the jsError event and odd ones to jsErrorStaging; for
            // example 42 maps to jsError and 43 to jsErrorStaging.
            if(Util.getVersionCode() % 2 == 0) {
                Analytics.syncFabricEvent("jsError", Util.getBuildVersion() + " " + outputLog);
            } else {
                Analytics.syncFabricEvent("jsErrorStaging", Util.getBuildVersion() + " " + outputLog);
            }

            try {
                // A missing or non-numeric variant throws and is swallowed, so no alert is shown.
                // Only a parsed value of exactly 1 shows the alert.
                int hasJSPopup = Integer.parseInt(Experiment.getChosenVariant("showJSPopup"));
                Log.d("WordBliss", "JS Error alert: " + hasJSPopup);

                if(hasJSPopup == 1) {
                    Util.showAlert("JS Error", outputLog);
                }
            } catch(Exception e) {

            }
         } else if (field1.startsWith("Response failed, error buffer")) {
            // Stop syncing after a failed response.
            Util.sendJSCallBack("utilObj.stopSyncs", "");
        }

    }

    /**
     * Bypasses the JS layer and posts the event directly as a track/sync request. Unlike
     * trackCounter, fields are joined without null defaults or sanitizing, and the dedup map is
     * never cleared here, so keys added by this method stay until trackCounter sees a new
     * timestamp.
     */
    public static void trackCounterImmediate(String category, String key,
                                             String field1, String field2, String field3, String field4,
                                             String field5, String field6, String field7) {
        try {

            final String message = category + ":" + key + ":" + field1 + ":"
                    + field2 + ":" + field3 + ":" + field4 + ":" + field5 + ":"
                    + field6 + ":" + field7;
            long timestamp = Util.getCurrentTimestamp();
            String dedupMessage = message + ":" + timestamp;

            if (trackingMap.get(dedupMessage) == null) { // sending only once.

                trackingMap.put(dedupMessage, true);

                HashMap<String, String> args = new HashMap<String, String>();
                JSONObject message_obj = new JSONObject();
                message_obj.put("c", "track");
                message_obj.put("a", "sync");
                JSONObject data = new JSONObject();
                String refId = "";
                try {
                    // Refreshes the cached user. If User has no context, the exception is printed
                    // and refId stays empty.
                    user = User.get();
                    refId = user.getRefId() + "";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A first_launch event is still sent with a placeholder refId when none is stored.
                // Any other category without a refId is dropped, although its dedup key has
                // already been recorded.
                if (category.equals("first_launch") && refId.isEmpty())
                    refId = "dummy_refid";
                else if (refId.isEmpty())
                    return;

                data.put("tid", "1");
                data.put("gid", "14");
                data.put("cli", "0");
                data.put("or", "1");
                data.put("rid", refId);

                // The tr record is refId, category, key and field1 to field5, then the version
                // code and timestamp, then field7 before field6, ending with ":^".
                String tr = refId + ":" + category + ":" + key + ":"
                        + field1 + ":" + field2 + ":" + field3 + ":" + field4 + ":" + field5 + ":"
                        + Util.getVersionCode() + ":" + timestamp + ":" + field7 + ":" + field6 + ":^";
                data.put("tr", tr);

                message_obj.put("d", data);
                args.put("data", message_obj.toString());
                // A new Controller is created and stored in the static trackController on every
                // send, and its context is set before the request.
                trackController = new Controller("https://track.example:11014/rest");
                Controller.setContext(context);
                trackController.sendHttpRequest("track", "sync", args);

            } else
                Log.i("WordBliss", "Not Sending back:" + message);

        } catch (Exception e) {
            Analytics.logException(e);
        }

    }

    /**
     * Routes through JS once initialization is done. Otherwise it sends directly over HTTP instead
     * of waiting for the 20-second deferral, which needs a stored refId unless the category is
     * first_launch.
     */
    public static void trackCounterNative(String category, String key,
                                          String field1, String field2, String field3, String field4,
                                          String field5, String field6, String field7) {

        if (Util.initJSComplete == true) {
            trackCounter(category, key, field1, field2, field3, field4,
                    field5, field6, field7);
            return;
        } else {


            trackCounterImmediate(category, key, field1, field2, field3, field4,
                    field5, field6, field7);
        }

    }


    /**
     * Fires only on first launch, putting the current timestamp in field3 and the OS version in
     * field4, and sends straight to the server.
     */
    public static void gameLoadTracking() {
        if (Game.isFirstlaunch)
            trackCounterImmediate("first_launch", "screen_loaded", "", "", Util.getCurrentTimestamp() + "", Util.getOsVersion(), "", "", "");
    }

    public void syncPendingTracking(boolean force, boolean immediate) {

    }

    public void syncTracking() {
        syncPendingTracking(false, false);
    }

    /**
     * Writes only each entry's DATA payload, dropping TRACKID, so load assigns new ids. On any
     * serialization or storage failure it reports the exception and returns false.
     */
    public boolean save() {
        try {
            // Encapsulate the tracking data into a data object
            JSONObject trackingObj = new JSONObject();
            // Iterating a CopyOnWriteArrayList walks a snapshot, so entries added while saving are
            // left out of this write.
            Iterator<JSONObject> it = trackingData.iterator();

            JSONArray data = new JSONArray();
            while (it.hasNext()) {
                JSONObject curData = it.next();
                data.put(curData.getJSONObject(DATA));
            }
            trackingObj.put(DATA, data);
            // Add tracking metadata
            trackingObj.put("lastSync", this.lastSync);
            trackingObj.put("origin", this.origin);

            // Add trackingIndex
            trackingObj.put("trackingIndex", trackingIndex);

            // Write the tracking object to storage
            Cocos2dxLocalStorage.setItem("bliss_native_track.json", trackingObj.toString());
        } catch (Exception e) {
            Analytics.logException(e);
            return false;
        }

        return true;
    }
}
