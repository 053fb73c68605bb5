/*
 * Collects analytics events as nine ':'-separated fields and forwards them either to the game's
 * script side through GameSpecific.sendCallBack or, via trackCounterImmediate, straight to an HTTP
 * tracking endpoint. trackCounter, trackLatency and trackCounterImmediate share a static duplicate
 * map keyed by event and timestamp. The script-side paths wait 20 seconds when the platform has
 * not finished initializing. A lazily created singleton, which needs setContext first, keeps a
 * persisted queue of raw events with an install origin and a rolling index, read by load and
 * written by save to local storage. trackCounterCpp filters engine log lines before counting the
 * rest as errors.
 */
package in.mellavo.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import in.mellavo.GameSpecific;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Track {

    public static final String DATA = "data";
    public static final String TRACKID = "trackId";
    /**
     * Read through attemptSync and written only by the private setAttemptSync; it starts as false.
     */
    private static boolean attemptImmediateSync = false;
    /**
     * Set to 1 by trackCounterCpp the first time the depth-uniform warning passes its filter,
     * after which that warning is filtered out.
     */
    public static int uniformError = 0;
    /**
     * Replaced with a fresh Controller on every trackCounterImmediate call, so it holds the one
     * built for the latest HTTP event.
     */
    public static Controller trackController = null;
    /**
     * Must be set with setContext before get(), which throws otherwise; getVersionCode and
     * trackCounterImmediate also read it.
     */
    public static Context context;

    private static User user;
    /**
     * Last values read from bliss_track.json by loadJsTracking; they keep their previous values
     * when that file is missing or cannot be parsed.
     */
    static int lastNJSTrackingCount = 0;
    static String lastNJSTracking = "";
    /**
     * Static queue built by load, where each element wraps one stored event as {trackId, data};
     * save writes back only the data parts.
     */
    private static CopyOnWriteArrayList<JSONObject> trackingData;

    /**
     * Restored from the stored lastSync key by load and written back by save; nothing else in this
     * class changes it.
     */
    private long lastSync = 0;

    /**
     * Singleton created by get().
     */
    public static Track track = null;

    private int versionCode = 0; // Only getting from native platform when needed.

    /**
     * Rolling counter for trackId values; load replaces it with the stored value and save persists
     * it.
     */
    private static int trackingIndex = 0;

    // Complete random sequence to uniquely identify this install.
    private int origin = 0;

    /**
     * Duplicate guard shared by trackCounter, trackLatency and trackCounterImmediate. A key is the
     * event string plus the current timestamp, so the same event at the same timestamp value is
     * dropped. The map is cleared when the timestamp value changes.
     */
    private static HashMap<String,Boolean> trackingMap = new HashMap<String,Boolean>();
    /**
     * The one timestamp whose keys trackingMap currently holds.
     */
    private static long trackingMapTimestamp = 0;

    /**
     * Clears the map before returning a key for a new timestamp, so the map only holds keys of one
     * timestamp at a time. Example: event "a:b" at 42 gives key "a:b:42", and a later call at 43
     * empties the map first.
     */
    private static String dedupKey(String trackingString, long timestamp) {
        if (timestamp != trackingMapTimestamp) {
            trackingMap.clear();
            trackingMapTimestamp = timestamp;
        }
        return trackingString + ":" + timestamp;
    }

    private static int getNextTrackingIndex() {
        // Counts 1 to 9999 and then wraps to 0; for example, 9999 becomes (9999 + 1) % 10000 = 0.
        Track.trackingIndex = (Track.trackingIndex + 1) % 10000;
        return Track.trackingIndex;
    }

    public static boolean attemptSync() {
        return Track.attemptImmediateSync;
    }

    public static void loadJsTracking(){
        try{
            // A missing file or bad JSON throws into the catch, which only logs, so both static
            // values stay as they were.
            String content = GameSpecific.loadFromLocalStorage("bliss_track.json");
            JSONObject respObj = new JSONObject(content);

            if(respObj.has("lastNTracking")) {
                Track.lastNJSTracking = respObj.getString("lastNTracking");
            }
            if(respObj.has("lastNTrackingCount")) {
                Track.lastNJSTrackingCount = respObj.getInt("lastNTrackingCount");
            }
        }
        catch(Exception e){
            Log.i("WordBliss", "No tracking data yet - js.");
        }
    }

    /**
     * Sent only on first launch, and over HTTP, because the JS bridge may not exist yet. The
     * timestamp goes in the family slot and the OS version in the genus slot.
     */
    public static void gameLoadTracking() {
        if (User.isFirstLaunch) {
            trackCounterImmediate("first_launch", "screen_loaded", "", "", "" + PSUtil.getCurrentTimestamp(),
                    PSUtil.getOsVersion(), "", "", "");
        }
    }

    /**
     * Builds the instance once and loads the stored queue; later calls return the same object
     * without rereading storage. Throws when setContext has not run.
     */
    public static Track get() throws Exception {
        if (Track.context == null) {
            throw new Exception("Tracking context needs to be set before getting tracking object." );
        }
        if (Track.track == null) {
            Track.track = new Track();
            Track.track.load();
        }
        return Track.track;
    }

    /**
     * Rereads bliss_track.json on every call before returning the string.
     */
    public static String getLastNJsTracking() {
        Track.loadJsTracking();
        return Track.lastNJSTracking;
    }

    /**
     * Caches the User in the static field that trackCounterImmediate also sets; if User.get
     * throws, the failure is only logged and the field keeps its previous value.
     */
    private Track() {
        try {
            user = User.get();
        }
        catch(Exception e) {
            Log.i("WordBliss", "No tracking data yet" );        
        }
    }

    public long getLastSync() {
        return lastSync;
    }

    public int getNumEntries() {
        return trackingData.size();
    }

    public CopyOnWriteArrayList<JSONObject> getTrackingData() {
        return trackingData;
    }

    public int getVersionCode() {
        // Zero means not yet fetched, so a failed lookup stores 0 again and the next call retries.
        if (this.versionCode == 0) {
            try {
                PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                this.versionCode = pinfo.versionCode;
            }
            catch(Exception e) {
                this.versionCode = 0;
            }
        }
        return this.versionCode;
    }

    private void load() {
        try {
            // Storage holds a flat data array; in memory each entry is wrapped with a fresh
            // trackId, and save unwraps it again.
            String content = GameSpecific.loadFromLocalStorage("bliss_native_track.json");
            JSONObject respObj = new JSONObject(content);
            JSONArray tdata = respObj.getJSONArray(DATA);
            Track.trackingData = new CopyOnWriteArrayList<JSONObject>();

            // Entries are numbered from the in-memory index before the stored trackingIndex is
            // read below, which then replaces it. With the index at 0 and three stored events, the
            // ids are 1, 2 and 3.
            for (int i = 0; i < tdata.length(); i++) {
                JSONObject singleTrackingArr = new JSONObject();
                singleTrackingArr.put(TRACKID, "" + getNextTrackingIndex());
                singleTrackingArr.put(DATA, tdata.getJSONObject(i));
                Track.trackingData.add(singleTrackingArr);
            }

            // getLong throws when lastSync is absent and, like any failure in this block, sends
            // control to the catch, which discards the entries just read.
            this.lastSync = respObj.getLong("lastSync");

            if(respObj.has("origin")) {
                this.origin = respObj.getInt("origin");
            } else {
                // A new origin is drawn only when none is stored, so it stays fixed once saved.
                this.origin = PSUtil.getRandomIntInRange(1, 100000);
                Log.i("WordBliss", "Creating new origin:" + this.origin);
            }
            if(respObj.has("trackingIndex")) {
                Track.trackingIndex = respObj.getInt("trackingIndex");
            }

            // Fills the cached versionCode; the return value is not needed here.
            this.getVersionCode();
        }
        catch (Exception e) {
            Log.i("WordBliss", "No tracking data yet." );        
            // Any failure leaves an empty queue and a new random origin, so trackingData is never
            // null after load.
            Track.trackingData = new CopyOnWriteArrayList<JSONObject>();
            this.origin = PSUtil.getRandomIntInRange(1, 100000);
            Log.i("WordBliss", "Creating new origin:" + this.origin);
        }
    }

    public static void respHandler(String action, JSONObject data, boolean encodeEndcr) {
        // A sync response needs no handling; any other action is logged with its data.
        if(action.equals("sync")){}
        else {
            Log.i("WordBliss", "Unknown action received from server." + "Action:" + action + ";Data:" + data);
        }
    }

    /**
     * ':' separates fields in the tracking string, so it becomes '-' to keep the field count
     * fixed, and newlines are removed. For example, "a:b\nc" becomes "a-bc". kingdom is never
     * passed through here.
     */
    private static String sanitizeTrackingFields(String unsanitizedText) { 
        return unsanitizedText.replace(":","-").replace("\n","");
    }
    private static void setAttemptSync(boolean syncFlag) {
        Track.attemptImmediateSync = syncFlag;
    }

    public static void setContext(Context _context) {
        Track.context = _context;
    }

    public boolean save() {
        try {
            JSONObject tracking = new JSONObject();
            // The iterator walks a snapshot of the copy-on-write list, so changes made while
            // saving are not part of this write.
            Iterator<JSONObject> iter = Track.trackingData.iterator();
            JSONArray tdata = new JSONArray();
            while (iter.hasNext()) {
                tdata.put(iter.next().getJSONObject(DATA));
            }

            tracking.put(DATA, tdata);
            tracking.put("lastSync", lastSync);
            tracking.put("origin", origin);
            // The keys match the ones load reads, so a save followed by a load restores the queue,
            // lastSync, origin and index.
            tracking.put("trackingIndex", trackingIndex);
            GameSpecific.saveToLocalStorage("bliss_native_track.json", tracking.toString());

            return true;
        }
        catch (Exception e) {
            // Any failure, including one from saveToLocalStorage, is logged and reported as false.
            Analytics.logException(e);
            return false;
        }
    }

    public void syncTracking() {
        syncPendingTracking(false, false);
    }

    public void syncPendingTracking(boolean syncAll, boolean syncNow) {}

    /**
     * Does nothing when kingdom is null or empty. Null fields become "", except count,
     * which becomes "0". The result is nine ':'-separated fields, with kingdom first and
     * unsanitized.
     */
    public static void trackCounter(String kingdom, String phylum, String cls, String order, String family, String genus, String species, String count, String app) {


        if(null != kingdom && !kingdom.isEmpty()) {
            try {

                // The defaults keep the field count at nine, and count defaults to "0" rather than
                // "". Example: kingdom "level", phylum "a:b" and all others null give
                // "level:a-b::::::0:".
                cls       = cls == null ? "" : cls;
                order    = order == null ? "" : order;
                family   = family == null ? "" : family;
                genus   = genus == null ? "" : genus;
                species     = species == null ? "" : species;
                count = count == null ? "0" : count;
                app  = app == null ? "" : app;
                phylum = phylum == null ? "" : phylum;

                String trackingString =
                        "" +
                                kingdom + ":" +
                                sanitizeTrackingFields(phylum) + ":" +
                                sanitizeTrackingFields(cls) + ":" +
                                sanitizeTrackingFields(order) + ":" +
                                sanitizeTrackingFields(family) + ":" +
                                sanitizeTrackingFields(genus) + ":" +
                                sanitizeTrackingFields(species) + ":" +
                                sanitizeTrackingFields(count) + ":" +
                                sanitizeTrackingFields(app);

                // The key is recorded before sending, so a repeat with the same string and
                // timestamp is dropped even while the first is still waiting on its timer.
                String trackingHash = dedupKey(trackingString, PSUtil.getCurrentTimestamp());
                if(Track.trackingMap.get(trackingHash) != null) {
                    Log.i("WordBliss", "Not Sending back:" + trackingString);
                    return;
                }
                else {
                    Track.trackingMap.put(trackingHash,true);
                }

                Log.i("WordBliss", "Sending back:" + trackingString);
                String finalTrackingString = trackingString;
                if(!GameSpecific.platformInitCompleted()) {
                    // If the platform is not ready, send tracking only after 20s.
                    Timer deferredTrack = new Timer();
                    deferredTrack.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            GameSpecific.sendCallBack("trackObj.processNativeTracking", finalTrackingString);
                            // Each deferred event gets its own Timer thread; cancelling it inside
                            // run lets that thread end after its single task.
                            deferredTrack.cancel();
                        }
                    }, 20000);
                }
                else {
                    GameSpecific.sendCallBack("trackObj.processNativeTracking", trackingString);
                }
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
    }

    public static void trackCounterNative(String kingdom, String phylum, String cls, String order, String family, String genus, String species, String count, String app) {


        Log.i("WordBliss", "this is force update tracking "+kingdom+" "+phylum+" "+cls+" "+order+" "+family+" "+ genus+" "+ species+" "+ count+" "+ app);
        // Once the platform is ready, the event goes through the script side with defaults and
        // sanitizing. Before that, it goes straight over HTTP through trackCounterImmediate, which
        // neither defaults nor sanitizes fields.
        if(GameSpecific.platformInitCompleted()) {
            trackCounter(kingdom, phylum, cls, order, family, genus, species, count, app);
        }else{
            trackCounterImmediate(kingdom, phylum, cls, order, family, genus, species, count, app);
        }
    }

    /**
     * Filters engine log noise by prefix before it is counted as an error. cls must be non-null,
     * because startsWith is called on it first.
     */
    public static void trackCounterCpp(String kingdom, String phylum, String cls, String order, String family, String genus, String species, String count, String app) {
        // Matching lines are dropped without being counted. The depth-uniform warning is dropped
        // only once uniformError is 1, so its first occurrence is counted and later ones are not.
        if (cls.startsWith("cocos2d: fullPathForFilename:") ||
                cls.startsWith("DEBUG::") ||
                cls.startsWith("TRACE::") ||
                cls.startsWith("INFO::") ||
                cls.startsWith("WARNING::") ||
                cls.startsWith("ERROR::") ||
                cls.startsWith("\n") ||
            cls.startsWith("Inner ") ||
            cls.startsWith("Evaluating ")
            || cls.startsWith("offest ")
            || cls.startsWith("ScriptingCore:: evaluateScript fail:")
            || cls.startsWith("In the constructor of")
            || cls.startsWith("Number of")
            || cls.startsWith("cocos2d: SpriteBatchNode:")
            || cls.startsWith("jsbindings: finalizing JS")
            || cls.startsWith("debug info:")
            || cls.startsWith("basic_object_finalize")
            || cls.startsWith("[WebSocket::init]")
            || cls.startsWith("In the")
            || cls.startsWith("create rendererRecreatedListener for GLProgramState")
            || (cls.startsWith("cocos2d: warning: Uniform not found: depth") && uniformError==1)
            || cls.startsWith("cocos2d: ERROR: Failed to link program")
            || cls.startsWith("cocos2d: QuadCommand: resizing index")
            || cls.startsWith("Cocos2d-JS v3.")
            || cls.startsWith("JS: <no filename=\"filename\">")
            || cls.startsWith("reload all texture")
            || cls.startsWith("Dirty Uniform and Attributes of GLProgramState")
            || cls.startsWith("Response failed, error buffer")
            || cls.startsWith("if the index doesn")
            || cls.startsWith("touchesBegan")
            || cls.startsWith("touchesEnded")
            || cls.startsWith("OpenGL")
            || cls.startsWith("debug server")
            || cls.startsWith("cocos_audioengine_focus_change")
            || cls.startsWith("cocos2d: SpriteFrameCache:")
            || cls.startsWith("touchesMoved")
            || cls.startsWith("cocos2d: unsupported image format!")
            ) {
            // Among dropped lines, only this one has a side effect: it asks the script side to
            // stop its syncs.
            if (cls.startsWith("Response failed, error buffer")) {
                // We are not able to send tracking now. 
                GameSpecific.sendCallBack("utilObj.stopSyncs", "");
            }
        }
        else {
            if(cls.startsWith("cocos2d: warning: Uniform not found: depth")){
                uniformError = 1;
            }
            // Keeps the text after the first "assets/" (7 characters). Example:
            // "x/assets/src/app.js:9 bad" becomes "src/app.js:9 bad", which trackCounter then
            // sanitizes to "src/app.js-9 bad".
            int index = cls.indexOf("assets/");
            if (index != -1) {
                cls = cls.substring(index + 7);
            }

            Track.trackCounter(kingdom, phylum, cls, order, family, genus, species, count, app);

            // Even version codes report under jsError and odd ones under jsErrorStaging; for
            // example, 40 gives jsError and 41 gives jsErrorStaging.
            if(PSUtil.getVersionCode()%2 == 0) {
                Analytics.syncFirebaseEvent("jsError", PSUtil.getBuildVersion() + " " + cls);
            }
            else {
                Analytics.syncFirebaseEvent("jsErrorStaging", PSUtil.getBuildVersion() + " " + cls);
            }
            try {

                    // The alert shows only when the flag is exactly 1, and any exception from the
                    // check or the alert is ignored.
                    if(GameSpecific.shouldShowJSErrorAlert() == 1){
                        PSUtil.showAlert("JS Error", cls);
                    }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Unlike trackCounter, fields are neither defaulted nor sanitized, so a null field becomes
     * "null". A null kingdom throws at equals and is only logged. The key is also checked in the
     * shared duplicate map.
     */
    public static void trackCounterImmediate(String kingdom, String phylum, String cls, String order, String family, String genus, String species, String count, String app) {


        try {
            String trackingString =
                    "" +
                            kingdom + ":" +
                            phylum + ":" +
                            cls + ":" +
                            order + ":" +
                            family + ":" +
                            genus + ":" +
                            species + ":" +
                            count + ":" +
                            app;

            // One timestamp feeds both the duplicate key and the wire string, so the two agree.
            long timeCurrent = PSUtil.getCurrentTimestamp();
            String trackingHash = dedupKey(trackingString, timeCurrent);
            if(Track.trackingMap.get(trackingHash) != null) {
                Log.i("WordBliss", "Not Sending back:" + trackingString);
                return;
            }
            else {
                Track.trackingMap.put(trackingHash,true);
            }


            HashMap<String, String> params = new HashMap<String, String>();
            String train_flag_string = "";
            JSONObject trainParam = new JSONObject();
            trainParam.put("c", "track");
            trainParam.put("a", "sync");


            JSONObject data = new JSONObject();
            String refid = "";
            String psId = "";
            try{
                // User.get rereads storage; if it throws, refid and psId stay empty.
                user = User.get();
                refid = user.getTrackingRefId()+"";
                psId = user.getPsId()+"";
            }catch (Exception e){
                e.printStackTrace();
            }
            // Only first_launch may go out without a tracking id, and it uses a placeholder. Any
            // other event without one is dropped after its key was already recorded in the
            // duplicate map, so the same event at the same timestamp is not retried.
            if(kingdom.equals("first_launch")&& refid.isEmpty()){
                refid= "dummy_refid";
            }else{
                if(refid.isEmpty())
                    return;
            }
            String version = PSUtil.getVersionCode()+"";

            // These constant fields go with every request, while rid and gps carry the ids read
            // above.
            data.put("tid", "1");
            data.put("gid", "14");
            data.put("cli", "0");
            data.put("or", "1");
            data.put("rid",refid);
            data.put("gps",psId);
            // The wire order differs from trackingString. It runs refid, kingdom, phylum, cls,
            // order, family, genus, species, version, timestamp, app,
            // count, then ":^".
            train_flag_string = refid+":"+kingdom+":"+phylum+":"+cls+":"+order+":"+family+":"+genus+":"+species+":"+version+":"+timeCurrent+":"+app+":"+count+":^";
            // Example: refid "r", fields k, p, c, o, f, g and s, count "1", app "x", version 7 and
            // time 42 give "r:k:p:c:o:f:g:s:7:42:x:1:^".
            data.put("tr", train_flag_string);

            // The request body is {"c":"track","a":"sync","d":data}, serialized under the data
            // parameter.
            trainParam.put("d", data);
            params.put("data",trainParam.toString());
            // A new Controller is built for each event and replaces the static one; its context is
            // set before the request is sent.
            trackController = new Controller("https://tracking-service.example/tracking/rest");
            Controller.setContext(context);


            trackController.sendHttpRequest("track", "sync", params);


        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Uses the same defaulting, sanitizing, duplicate check and 20-second deferral as
     * trackCounter, but delivers to the latency handler on the script side. The duplicate map is
     * shared, so a string already sent by trackCounter at the same timestamp is dropped here too.
     */
    public static void trackLatency(String kingdom, String phylum, String cls, String order, String family, String genus, String species, String count, String app) {


        if(null != kingdom && !kingdom.isEmpty()) {
            try {

                cls       = cls == null ? "" : cls;
                order    = order == null ? "" : order;
                family   = family == null ? "" : family;
                genus   = genus == null ? "" : genus;
                species     = species == null ? "" : species;
                count = count == null ? "0" : count;
                app  = app == null ? "" : app;
                phylum = phylum == null ? "" : phylum;

                String trackingString =
                        "" +
                                kingdom + ":" +
                                sanitizeTrackingFields(phylum) + ":" +
                                sanitizeTrackingFields(cls) + ":" +
                                sanitizeTrackingFields(order) + ":" +
                                sanitizeTrackingFields(family) + ":" +
                                sanitizeTrackingFields(genus) + ":" +
                                sanitizeTrackingFields(species) + ":" +
                                sanitizeTrackingFields(count) + ":" +
                                sanitizeTrackingFields(app);

                String trackingHash = dedupKey(trackingString, PSUtil.getCurrentTimestamp());
                if(Track.trackingMap.get(trackingHash) != null) {
                    Log.i("WordBliss", "Not Sending back:" + trackingString);
                    return;
                }
                else {
                    Track.trackingMap.put(trackingHash,true);
                }

                Log.i("WordBliss", "Sending back:" + trackingString);
                String finalTrackingString = trackingString;
                if(!GameSpecific.platformInitCompleted()) {
                    // If the platform is not ready, send tracking only after 20s.
                    Timer deferredTrack = new Timer();
                    deferredTrack.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            GameSpecific.sendCallBack("trackObj.processNativeLatencyTracking", finalTrackingString);
                            deferredTrack.cancel();
                        }
                    }, 20000);
                }
                else {
                    GameSpecific.sendCallBack("trackObj.processNativeLatencyTracking", trackingString);
                }
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
    }
}
