/*
 * Holds one user profile read from bliss_user.json in local storage and hands its ids to tracking,
 * purchases and request maps. get() requires setContext, creates the single instance on first use
 * and rereads storage on every call, and most id getters reread it again while their field is
 * unset. Ids missing from storage fall back to others: trackingRefId, syncId and xpromoId to
 * refId, and gpsid to trackingRefId. The update and privacy methods send small JSON objects to the
 * game or UI side rather than writing to storage.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import in.mellavo.GameSpecific;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;

import org.json.JSONObject;

public class User {
    private static User user = null;
    private String refId = "";
    private String syncId = "";
    private String trackingRefId = "";
    private String gpsid = "";
    private String xpromoId = "";
    private String name = "";
    private String email = "";
    private String gender = "";
    private String fbid = "";
    /**
     * Stays "0" when storage has no isPayer key.
     */
    private String isPayer = "0";
    private String curDevice = "";
    private String deviceId = "";
    private String deviceHash = "";
    private String infoHash = "";
    private String gameUserInfoHash = "";
    private String xpromoHash = "";
    private String created = "";
    private String chosenName = "";
    private String chosenEmail = "";
    private static Context context = null;

    /**
     * Set by load when storage returns no content; Track.gameLoadTracking reads it to send the
     * first-launch event. Nothing here resets it.
     */
    public static boolean isFirstLaunch = false;


    /**
     * Reads the static instance, so get() must already have created it. The refId key carries the
     * refId field through getPsId, and the id getters may reread storage while the map is built.
     */
    public static HashMap<String, String> getBaseMap() {
        HashMap<String, String> baseFields = new HashMap<String, String>();
        String fbAccessToken = FacebookWrapper.getAccessToken();

        baseFields.put("refId", user.getPsId());
        baseFields.put("syncId", user.getSyncId());
        baseFields.put("xpromoId", user.getXpromoId());
        baseFields.put("trackingRefId", user.getTrackingRefId());
        baseFields.put("name", user.getName());
        baseFields.put("email", user.getEmail());
        baseFields.put("gender", user.getGender());
        baseFields.put("fbid", user.getFbid());
        baseFields.put("fbAccessToken", fbAccessToken);
        baseFields.put("curDevice", user.getCurDevice());
        baseFields.put("deviceId",user.getDeviceId());
        baseFields.put("infoHash", user.getInfoHash());
        baseFields.put("deviceHash", user.getDeviceHash());
        baseFields.put("gi", user.getGameUserInfoHash());
        baseFields.put("xh", user.getXpromoHash());
        baseFields.put("createdAt", user.getCreated());
        return baseFields;
    }

    /**
     * Uses getRefId, which returns syncId, or "unknown" when no instance exists. Example: syncId
     * "abc", option 3 and timestamp 42 give "abc_3_42".
     */
    public static String getPurchaseToken(int storeOptionId) {
        String refId = "unknown";
        if (User.user != null) {
            refId = User.user.getRefId();
        }
        String purchaseToken = refId + "_" + storeOptionId + "_" + PSUtil.getCurrentTimestamp();
        return purchaseToken;
    }

    public static boolean isContextSet() {
        return User.context != null;
    }

    private boolean load() {
        try {
            String content = GameSpecific.loadFromLocalStorage("bliss_user.json");
            // A null read marks the first launch before parsing is attempted.
            if(content == null){
                isFirstLaunch = true;
            }
            JSONObject respObj = new JSONObject(content);
            // refId, name, email, gender, fbid, curDevice, deviceHash, infoHash and created are
            // required: if one is missing, getString throws, load returns false, and fields
            // assigned before it keep their new values.
            this.refId = respObj.getString("refId");
            this.name = respObj.getString("name");
            this.email = respObj.getString("email");
            this.gender = respObj.getString("gender");
            this.fbid = respObj.getString("fbid");
            this.curDevice = respObj.getString("curDevice");
            if(respObj.has("deviceId")){
                this.deviceId = respObj.getString("deviceId");
            }
            this.deviceHash = respObj.getString("deviceHash");
            this.infoHash = respObj.getString("infoHash");
            this.created = respObj.getString("created");
            if(respObj.has("gi")) {
                this.gameUserInfoHash = respObj.getString("gi");
            }
            if(respObj.has("xh")) {
                this.xpromoHash = respObj.getString("xh");
            }
            // The fallbacks run in order, so gpsid below can fall back to a trackingRefId that
            // itself came from refId.
            if (respObj.has("trackingRefId")) {
                this.trackingRefId = respObj.getString("trackingRefId");
            }
            else {
                this.trackingRefId = this.refId;
            }
            if (respObj.has("chosenName")) {
                this.chosenName = respObj.getString("chosenName");
            }
            if (respObj.has("chosenEmail")) {
                this.chosenEmail = respObj.getString("chosenEmail");
            }
            if (respObj.has("isPayer")) {
                this.isPayer = respObj.getString("isPayer");
            }

            if (respObj.has("syncId")) {
                this.syncId = respObj.getString("syncId");
            }
            else {
                this.syncId = this.refId;
            }
            if (respObj.has("xpromoId")) {
                this.xpromoId = respObj.getString("xpromoId");
            }
            else {
                this.xpromoId = this.refId; // Default xpromo Id
            }
            if (respObj.has("gpsid")) {
                this.gpsid = respObj.getString("gpsid");
            }
            else {
                this.gpsid = this.trackingRefId; // Default tracking id.
            }

            // Reached only after every required key has parsed.
            Analytics.setUserId(this.trackingRefId, this.refId );
            return true;
        }
        catch(Exception e) {
            Log.i("WordBliss", "No data for user yet.");
            return false;
        }
    }

    /**
     * Unlike Track.get, this rereads storage on every call, so in-memory values are overwritten
     * for each key present in the stored file.
     */
    public static User get() throws Exception {
        if (User.context == null) {
            throw new Exception("User context must be initialized before asking for user object.");
        }
        if (User.user == null) {
            User.user = new User();
        }

        User.user.load();
        return User.user;
    }

    public static void setContext(Context _context) {
        User.context = _context;
    }

    /**
     * Values are only forwarded: a put failure is ignored, and the callback still fires with
     * whatever was added.
     */
    public void updateAgeRange(String chosenMinAge, String chosenMaxAge) {
        JSONObject respObj = new JSONObject();
        try {
            respObj.put("cmin", chosenMinAge);
            respObj.put("cmax", chosenMaxAge);
        }
        catch (Exception e) {
        }
        GameSpecific.sendCallBack("userObj.updateAgeRange", respObj.toString());
    }

    /**
     * Sends an empty JSON object.
     */
    public void acceptPrivacyPolicy() {
        JSONObject respObj = new JSONObject();
        GameSpecific.sendCallBack("userObj.acceptPrivacyPolicy", respObj.toString());
    }

    public void updateNameEmail(String chosenName, String chosenEmail) {
        // Kept in memory only; a later load replaces them if the stored file has chosenName or
        // chosenEmail keys.
        this.chosenName = chosenName;
        this.chosenEmail = chosenEmail;
        JSONObject respObj = new JSONObject();
        try {
            respObj.put("cn", this.chosenName);
            respObj.put("ce", this.chosenEmail);
        }
        catch (Exception e) {
        }
        GameSpecific.sendCallBack("userObj.updateNameEmail", respObj.toString());
    }
    public void updateChosenCountry(String countryObj) {
        JSONObject respObj = new JSONObject();
        try {
            // countryObj is put as a plain string under cc, not as nested JSON.
            respObj.put("cc", countryObj);
        }
        catch (Exception e) {
        }
        GameSpecific.sendCallBack("userObj.updateChosenCountry", respObj.toString());
    }


    public static void showPrivacy(String title, String description, String acceptText, String location, String beforeMaxAge, String region) {
        JSONObject dataObj = new JSONObject();
        // The same game id as the gid field in Track.trackCounterImmediate; put failures are
        // ignored and the data is sent regardless.
        String gameId = "14";
        try {
            dataObj.put("route", "privacy");
            dataObj.put("theme", title);
            dataObj.put("r", description);
            dataObj.put("tr", acceptText);
            dataObj.put("g", gameId);
            dataObj.put("c", "0");
            dataObj.put("cc", location);
            dataObj.put("su", beforeMaxAge);
            dataObj.put("law", region);
        }
        catch (Exception e){

        }

        FlutterBridge.sendDataToFlutterModule(dataObj.toString(), true, true);    
    }
    /**
     * Private, so instances come only from get().
     */
    private User() {
    }

    public String getChosenEmail() {
        return this.chosenEmail;
    }

    public String getChosenName() {
        return this.chosenName;
    }


    public String getCreated() {
        return this.created;
    }

    public String getCurDevice() {
        return this.curDevice;
    }

    public String getDeviceHash() {
        return this.deviceHash;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getEmail() {
        return this.email;
    }

    public String getFbid() {
        return this.fbid;
    }

    public String getGameUserInfoHash() {
        return this.gameUserInfoHash;
    }
 
    public String getGender() {
        return this.gender;
    }

    public String getInfoHash() {
        return this.infoHash;
    }

    public String getIsPayer() {
        return this.isPayer;
    }

    public String getName() {
        return this.name;
    }

    public String getPsId() {
        // Rereads storage while refId is null or still the initial "" literal, then returns refId.
        if (this.refId == null || this.refId == "") { 
            this.load();
        } 
        return this.refId;
    }

    public String getRefId() {
        // Returns syncId, the same value as getSyncId, with the same reload while it is unset.
        if (this.syncId == null || this.syncId == "") { 
            this.load();
        } 
        return this.syncId;
    }

    public String getSyncId() {
        if (this.syncId == null || this.syncId == "") { 
            this.load();
        } 
        return this.syncId;
    }

    public String getTrackingRefId() {
        if (this.trackingRefId == null || this.trackingRefId == "") { 
            this.load();
        } 
        return this.trackingRefId;
    }

    public String getXpromoHash() {
        return this.xpromoHash;
    }

    public String getXpromoId() {
        if (this.xpromoId == null || this.xpromoId == "") { 
            this.load();
        } 
        return this.xpromoId;
    }

}
