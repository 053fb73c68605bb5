/*
 * Reads the "app_id" section of the custom adapter config into one app id string per mediated
 * network. Each recognised key fills one field, and the getters expose the fields. A field stays
 * null when its key is absent, is not a string, or comes after the point where parsing failed.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.config;

import android.util.Log;

import in.mellavo.common.Analytics;

import java.util.Iterator;

import org.json.JSONObject;

public class AppIdConfig {
    private String inMobiAppId;
    private String vungleAppId;
    private String unityAppId;
    private String fyberAppId;
    private String ironSourceAppId;
    private String chartboostAppId;
    private String verveAppId;
    private String gamAppId;
    private String bidMachineSourceId;

    /**
     * Built only from CustomAdapterConfig in this package. Keys are handled in whatever order the
     * JSONObject iterator yields them, and each key fills at most one field.
     */
    AppIdConfig(JSONObject appIdObject){
        try {
            Iterator<String> itr = appIdObject.keys();
            while(itr.hasNext()){
                String key = itr.next();
                Object value = appIdObject.get(key);
                // Non-string values are skipped without a log. For example,
                // {"inmobi":"abc","unity":5} sets inMobiAppId to "abc" and leaves unityAppId null,
                // because 5 is a number.
                if(value instanceof String){
                    String appId = value.toString();
                    switch (key){
                        case "inmobi":{
                            this.inMobiAppId = appId;
                            break;
                        }
                        case "vungle":{
                            this.vungleAppId = appId;
                            break;
                        }
                        case "unity":{
                            this.unityAppId = appId;
                            break;
                        }
                        case "fyber":{
                            this.fyberAppId = appId;
                            break;
                        }
                        case "ironsource": {
                            this.ironSourceAppId = appId;
                            break;
                        }
                        case "chartboost": {
                            this.chartboostAppId = appId;
                            break;
                        }
                        case "verve": {
                            this.verveAppId = appId;
                            break;
                        }
                        case "gam": {
                            this.gamAppId = appId;
                            break;
                        }
                        // The "bidmachine" key fills a source id, not an app id, and
                        // getBidMachineSourceId returns it.
                        case "bidmachine": {
                            this.bidMachineSourceId = appId;
                            break;
                        }
                        default:{
                            Log.d("admon", "mediation log: max: customAdapter: app_id config: no matching network name found for: "+key);
                            break;
                        }
                    }
                    // This log also runs for unknown keys, so an unmatched name shows both the
                    // no-match line and a data-read line.
                    Log.d("admon", "mediation log: max: customAdapter: app_id config: data read for: " + key + " is " + appId);
                }
            }
        }
        catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: app_id config: error in parsing the config: " + e));
        }
    }

    public String getBidMachineSourceId() {
        return bidMachineSourceId;
    }

    public String getChartboostAppId() {
        return chartboostAppId;
    }

    public String getFyberAppId() {
        return fyberAppId;
    }

    public String getGamAppId() {
        return gamAppId;
    }

    public String getInMobiAppId() {
        return inMobiAppId;
    }

    public String getIronSourceAppId() {
        return ironSourceAppId;
    }

    public String getUnityAppId() {
        return unityAppId;
    }

    public String getVerveAppId() {
        return verveAppId;
    }

    public String getVungleAppId() {
        return vungleAppId;
    }
}
