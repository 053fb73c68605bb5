/*
 * Reads the "internal_flow_wc" section into three maps, one per ad format. Each map goes from an
 * ad unit name to its list of placements. Each top-level key names a format, its object maps unit
 * names to arrays of placement strings, and each string becomes a PlacementInfo.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.config;

import android.util.Log;

import in.mellavo.common.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InternalFlowWCConfig {
    private final Map<String, List<PlacementInfo>> bannerConfig;
    private final Map<String, List<PlacementInfo>> interstitialConfig;
    private final Map<String, List<PlacementInfo>> videoConfig;

    InternalFlowWCConfig(JSONObject configObject) {

        // The maps are created before parsing, so the getters never return null, even when
        // configObject is null or parsing fails. A failure keeps the entries stored before it.
        this.bannerConfig = new HashMap<>();
        this.interstitialConfig = new HashMap<>();
        this.videoConfig = new HashMap<>();

        try {
            Iterator<String> configParent = configObject.keys();
            while(configParent.hasNext()){
                String adTypeName = configParent.next();
                Object adTypeObject = configObject.get(adTypeName);
                // A format whose value is not a JSON object is skipped entirely, with no log.
                if(adTypeObject instanceof JSONObject) {
                    JSONObject adTypeJSONObject = (JSONObject) (adTypeObject);
                    Iterator<String> adTypeJSONObjectKeys = adTypeJSONObject.keys();
                    while (adTypeJSONObjectKeys.hasNext()) {
                        String PSAdUnitName = adTypeJSONObjectKeys.next();
                        Object value = adTypeJSONObject.get(PSAdUnitName);
                        // A unit whose value is not an array is still stored, with an empty list.
                        List<PlacementInfo> placements = new ArrayList<>();
                        if (value instanceof JSONArray) {
                            JSONArray valueJSONArray = (JSONArray) (value);
                            for (int i = 0; i < valueJSONArray.length(); i++) {
                                placements.add(new PlacementInfo(valueJSONArray.getString(i)));
                            }
                        }

                        // For example, {"banner":{"unitA":["net::p1::1.5"]}} stores unitA in
                        // bannerConfig with one placement.
                        switch (adTypeName) {
                            case "banner": {
                                // Keys of one JSON object are unique, so each unit name is stored
                                // once per format.
                                this.bannerConfig.putIfAbsent(PSAdUnitName, placements);
                                break;
                            }
                            case "interstitial": {
                                this.interstitialConfig.putIfAbsent(PSAdUnitName, placements);
                                break;
                            }
                            case "video": {
                                this.videoConfig.putIfAbsent(PSAdUnitName, placements);
                                break;
                            }
                            // For an unknown format, the placements are parsed and then dropped,
                            // and this is logged once per unit.
                            default: {
                                Log.d("admon", "mediation log: max: customAdapter: internal_flow_wc config: no matching config name found for: " + adTypeName);
                                break;
                            }
                        }
                        Log.d("admon", "mediation log: max: customAdapter: internal_flow_wc config: data read for: " + adTypeName + " with PSId: " + PSAdUnitName + " is " + placements);
                    }
                }
            }
        }
        catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: internal_flow_wc config: error in parsing the config: " + e));
        }
    }


    /**
     * The getters return the live maps, so a caller's changes affect this config.
     */
    public Map<String, List<PlacementInfo>> getBannerConfig() {
        return bannerConfig;
    }

    public Map<String, List<PlacementInfo>> getInterstitialConfig() {
        return interstitialConfig;
    }

    public Map<String, List<PlacementInfo>> getVideoConfig() {
        return videoConfig;
    }
}
