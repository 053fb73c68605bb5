/*
 * Picks, for each of banner, interstitial and video, the placement list that applies to the
 * caller's numeric ad type. Each format's value is an object whose keys are underscore-joined
 * lists of ad type numbers, and whose values are arrays of placement strings. The first key, in
 * iterator order, that lists the ad type wins.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.config;

import android.util.Log;

import in.mellavo.common.Analytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExternalFlowWCConfig {
    private List<PlacementInfo> bannerConfig;
    private List<PlacementInfo> interstitialConfig;
    private List<PlacementInfo> videoConfig;

    /**
     * A format whose key is absent in configObject leaves its field null. A format that is present
     * but has no match gets an empty list.
     */
    ExternalFlowWCConfig(JSONObject configObject, int bannerAdType, int interstitialAdType, int videoAdType){
        try {
            Iterator<String> itr = configObject.keys();
            while(itr.hasNext()){
                String key = itr.next();
                Object value = configObject.get(key);

                switch (key) {
                    case "banner": {
                        this.bannerConfig = this.checkAndLoadAdTypeConfig(value, bannerAdType, key);
                        break;
                    }
                    case "interstitial": {
                        this.interstitialConfig = this.checkAndLoadAdTypeConfig(value, interstitialAdType, key);
                        break;
                    }
                    case "video": {
                        this.videoConfig = this.checkAndLoadAdTypeConfig(value, videoAdType, key);
                        break;
                    }
                    default: {
                        Log.d("admon", "mediation log: max: customAdapter: external_flow_wc config: no matching config name found for: " + key);
                        break;
                    }
                }
            }
        }
        catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: external_flow_wc config: error in parsing the config: " + e));
        }
    }

    /**
     * Keys are split on "_" and compared as whole strings. For example, with adType 2, the key
     * "1_2_5" becomes ["1","2","5"], which contains "2" and matches; "12" does not match. When
     * there is no match, the method falls through to the final return and gives an empty list.
     */
    private List<PlacementInfo> checkAndLoadAdTypeConfig(Object adTypeObject, int adType, String adTypeKeyName){
        try {
            String adTypeString = String.valueOf(adType);
            // The value is rebuilt from its string form. A value that is not a JSON object makes
            // this throw, and the catch returns an empty list.
            JSONObject adTypeJSONObject = new JSONObject(String.valueOf(adTypeObject));
            Iterator<String> adTypeJSONObjectKeys = adTypeJSONObject.keys();
            while(adTypeJSONObjectKeys.hasNext()){
                String adTypeJSONObjectKey = adTypeJSONObjectKeys.next();
                List<String> sources = Arrays.asList(adTypeJSONObjectKey.split("_"));
                if(sources.contains(adTypeString)){
                    List<PlacementInfo> placements = new ArrayList<>();
                    Object value = adTypeJSONObject.get(adTypeJSONObjectKey);
                    // A matching key whose value is not an array yields an empty list. The search
                    // does not go on to later keys.
                    if(value instanceof JSONArray){
                        JSONArray valueJSONArray = (JSONArray)(value);
                        for(int i=0;i<valueJSONArray.length();i++){
                            placements.add(new PlacementInfo(valueJSONArray.getString(i)));
                        }
                    }
                    return placements;
                }
            }
        }
        catch (Exception e){
            // On any error, the error is logged and an empty list is returned instead of a partial
            // one.
            Analytics.logException(new Exception("mediation log: max: customAdapter: checkAndLoadAdTypeConfig: " + adTypeKeyName + ": error: " + e));
            return new ArrayList<>();
        }
        return new ArrayList<>();
    }

    public List<PlacementInfo> getBannerConfig() {
        return bannerConfig;
    }

    public List<PlacementInfo> getInterstitialConfig() {
        return interstitialConfig;
    }

    public List<PlacementInfo> getVideoConfig() {
        return videoConfig;
    }
}
