/*
 * Holds the player's profile as read from local storage and shares it through a static singleton.
 * setContext must be called before get, which creates the instance once and reloads it from
 * storage on every call; getRefId also reloads while refId is still empty. The static helpers
 * getBaseMap and getPurchaseToken read the singleton field directly. updateNameEmail keeps the
 * chosen name and email in memory and forwards them to the JavaScript side.
 */
package in.mellavo;

import android.content.Context;
import android.util.Log;

import in.mellavo.common.FacebookWrapper;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

public class User {
    private static User user;
    private static Context context = null;
    private String refId = "";
    private String name = "";
    private String email = "";
    private String gender = "";
    private String fbid = "";
    private String curDevice = "";
    private String deviceHash = "";
    private String infoHash = "";
    private String created = "";
    private String chosenName = "";
    private String chosenEmail = "";
    private String isPayer = "";

    private User() {}

    /**
     * Reloads from storage on every call, not only when the instance is created. If a load fails
     * partway, fields read before the failure keep their new values and the rest keep their old
     * ones.
     */
    public static User get() throws Exception {
        if (context == null) {
            throw(new Exception("User context must be initialized before asking for user object."));
        } else if (user == null) {
            user = new User();
        }
        user.load();


        return user;
    }
    

    /**
     * Reads the static user directly rather than through get, so get must have succeeded at least
     * once first. Values reflect the most recent load.
     */
    public static HashMap<String, String> getBaseMap() {
        String fbAccessToken;
        HashMap<String, String> baseMap = new HashMap<>();

        fbAccessToken = FacebookWrapper.getAccessToken();

        baseMap.put("refId", user.getRefId());
        baseMap.put("name", user.getName());
        baseMap.put("email", user.getEmail());
        baseMap.put("gender", user.getGender());
        baseMap.put("fbid", user.getFbid());
        baseMap.put("fbAccessToken", fbAccessToken);
        baseMap.put("curDevice", user.getCurDevice());
        baseMap.put("infoHash", user.getInfoHash());
        baseMap.put("deviceHash", user.getDeviceHash());
        baseMap.put("createdAt", user.getCreated());

        return baseMap;
    }

    /**
     * Joins refId, item index and timestamp with underscores; for example refId 77 and item 3 give
     * "77_3_" followed by the timestamp. Before any get call the prefix is "unknown".
     */
    public static String getPurchaseToken(int itemIndex) {
        String orderPrefix = "unknown";

        if(user != null) {
            orderPrefix = user.getRefId();
        }

        return orderPrefix + "_" + itemIndex + "_" + Util.getCurrentTimestamp();
    }

    /**
     * The nine keys from refId to created are required. If any is missing, getString throws and
     * the method logs and returns false, while fields read before it keep their new values.
     * isPayer, chosenName and chosenEmail are read only when present.
     */
    private boolean load() {
        try {
            String userString = Cocos2dxLocalStorage.getItem("bliss_user.json");
            JSONObject userObj = new JSONObject(userString);
            this.refId = userObj.getString("refId");
            this.name = userObj.getString("name");
            this.email = userObj.getString("email");
            this.gender = userObj.getString("gender");
            this.fbid = userObj.getString("fbid");
            this.curDevice = userObj.getString("curDevice");
            this.deviceHash = userObj.getString("deviceHash");
            this.infoHash = userObj.getString("infoHash");
            this.created = userObj.getString("created");
            if(userObj.has("isPayer"))
                this.isPayer = userObj.getString("isPayer");
            if(userObj.has("chosenName"))
                this.chosenName = userObj.getString("chosenName");
            if(userObj.has("chosenEmail"))
                this.chosenEmail = userObj.getString("chosenEmail");
        } catch (Exception e) {
            Log.i("WordBliss", "No data for user yet.");
            return false;
        }

        return true;
    }

    public static void setContext(Context importContext) {
        context = importContext;
    }

    public String getChosenEmail() {
        return chosenEmail;
    }

    public String getChosenName() {
        return chosenName;
    }

    public String getCreated() {
        return created;
    }

    public String getCurDevice() {
        return curDevice;
    }

    public String getDeviceHash() {
        return deviceHash;
    }

    public String getEmail() {
        return email;
    }

    public String getFbid() {
        return fbid;
    }

    public String getGender() {
        return gender;
    }

    public String getInfoHash() {
        return infoHash;
    }

    public String getIsPayer(){
        return  isPayer;
    }

    public String getName() {
        return name;
    }

    public String getRefId() {
        // Reload from storage if there is no refId yet
        if(refId == null || refId.isEmpty())
            load();
        // May still be empty after the reload if storage holds no complete profile.
        return this.refId;
    }

    public void updateChosenCountry(String country) {
    }

    public void updateAgeRange(String minAge, String maxAge) {
    }

    /**
     * The chosen values live only in memory here. A later load replaces them with stored
     * chosenName and chosenEmail when those keys exist, and JS receives them under the cn and ce
     * keys.
     */
    public void updateNameEmail(String name, String email) {
        this.chosenName = name;
        this.chosenEmail = email;
        JSONObject data = new JSONObject();
        try {
            data.put("cn", this.chosenName);
            data.put("ce", this.chosenEmail);
        } catch(Exception e){

        }
        Util.sendJSCallBack("userObj.updateNameEmail", data.toString());
    }

    public void acceptPrivacyPolicy() {
    }
}
