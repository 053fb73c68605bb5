/*
 * Keeps per-ad-type state for banner, interstitial and "w2e" requests: a flow string, internal and
 * external tracking flags decided by sampling, and request counters kept both per type and per ad
 * unit. All methods share these fields. loadCustomAdapterUserData fills them from the app-private
 * file custom_adapter_user_data.json through readDataFromJson, and callers then read and bump
 * them. saveCustomAdapterUserDataToFile writes them back through getUserDataJSONObject. Nested
 * per-ad-unit maps are stored as JSON strings inside the top-level object and parsed back key by
 * key, and in-memory changes are lost unless a save follows them.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.config.userData;

import android.content.Context;
import android.util.Log;

import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no locks, and its HashMap fields are not thread-safe, so every method that reads or writes
 * them assumes one caller at a time.
 */
public class CustomAdapterUserData {
    /**
     * Flow strings start empty and are replaced only by the setters or by values found in the
     * saved file.
     */
    String customAdapterFlowForBanners = "";
    String customAdapterFlowForInterstitial = "";
    String customAdapterFlowForRewarded = "";
    boolean shouldTrackBannerInternalFlow = false;
    /**
     * The value -1 marks that no rate has been received yet. The first call to a sampling setter
     * with any rate other than -1 therefore passes the equality check and rolls the tracking flag.
     * The same holds for every sampling-rate field below.
     */
    double internalFlowBannerSamplingRate = -1;
    /**
     * Maps an ad unit id to its internal-flow request counter. The interstitial and rewarded maps
     * work the same way, and all three are emptied when a load runs with isFirstSessionOfDay true.
     */
    HashMap<String, Integer> internalFlowBannerRequestId = new HashMap<>();
    boolean shouldTrackInterstitialInternalFlow = false;
    double internalFlowInterstitialSamplingRate = -1;
    HashMap<String, Integer> internalFlowInterstitialRequestId = new HashMap<>();
    boolean shouldTrackRewardedInternalFlow = false;
    double internalFlowRewardedSamplingRate = -1;
    HashMap<String, Integer> internalFlowRewardedRequestId = new HashMap<>();
    boolean shouldTrackExternalFlowBanner = false;
    double externalFlowSamplingRateBanner = -1;
    /**
     * The per-type external counters start at 0 and grow only through
     * incrementExternalWFRequestIdForAdType. No daily reset touches them.
     */
    int externalWFBannerRequestId = 0;
    boolean shouldTrackExternalFlowInterstitial = false;
    double externalFlowSamplingRateInterstitial = -1;
    int externalWFInterstitialRequestId = 0;
    boolean shouldTrackExternalFlowRewarded = false;
    double externalFlowSamplingRateRewarded = -1;
    int externalWFRewardedRequestId = 0;
    /**
     * Per-ad-unit external counter. A missing key and a stored -1 both mean that no request has
     * been counted yet.
     */
    HashMap<String, Integer> externalFlowAdUnitRequestId = new HashMap<>();

    /**
     * Builds the persisted snapshot. Scalars go in directly, while each map is wrapped in a
     * JSONObject and stored as its string form, so the saved file holds JSON text inside string
     * values. If any put throws, the catch reports it, and the object is returned holding only the
     * keys written before the failure.
     */
    private JSONObject getUserDataJSONObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("bn_flow", customAdapterFlowForBanners);
            jsonObject.put("it_flow", customAdapterFlowForInterstitial);
            jsonObject.put("rv_flow", customAdapterFlowForRewarded);
            jsonObject.put("int_bn_track", shouldTrackBannerInternalFlow);
            jsonObject.put("int_bn_sample_rate", internalFlowBannerSamplingRate);
            jsonObject.put("int_bn_req_id", new JSONObject(internalFlowBannerRequestId).toString());
            jsonObject.put("int_it_track", shouldTrackInterstitialInternalFlow);
            jsonObject.put("int_it_sample_rate", internalFlowInterstitialSamplingRate);
            jsonObject.put("int_it_req_id", new JSONObject(internalFlowInterstitialRequestId).toString());
            jsonObject.put("int_rv_track", shouldTrackRewardedInternalFlow);
            jsonObject.put("int_rv_sample_rate", internalFlowRewardedSamplingRate);
            jsonObject.put("int_rv_req_id", new JSONObject(internalFlowRewardedRequestId).toString());
            jsonObject.put("ext_bn_track", shouldTrackExternalFlowBanner);
            jsonObject.put("ext_bn_sample_rate", externalFlowSamplingRateBanner);
            jsonObject.put("ext_bn_req_id", externalWFBannerRequestId);
            jsonObject.put("ext_it_track", shouldTrackExternalFlowInterstitial);
            jsonObject.put("ext_it_sample_rate", externalFlowSamplingRateInterstitial);
            jsonObject.put("ext_it_req_id", externalWFInterstitialRequestId);
            jsonObject.put("ext_rv_track", shouldTrackExternalFlowRewarded);
            jsonObject.put("ext_rv_sample_rate", externalFlowSamplingRateRewarded);
            jsonObject.put("ext_rv_req_id", externalWFRewardedRequestId);
            jsonObject.put("ext_ad_unit_req_id", new JSONObject(externalFlowAdUnitRequestId).toString());
            Log.d("admon", "mediation log: max: customAdapter: getUserDataJSONObject save user data: " + jsonObject);
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: getUserDataJSONObject: error in creating json object for the user data: " + e));
        }

        return jsonObject;
    }
    /**
     * Applies a snapshot onto the current fields. Every key is optional, so a missing key leaves
     * its field unchanged, and map entries are put on top of existing ones rather than replacing
     * the map. All reads sit in one try block, so one bad value, such as a non-numeric
     * "ext_bn_req_id", aborts everything after it: earlier fields are already updated while later
     * ones keep their old values.
     */
    private void readDataFromJson(JSONObject jsonObject, boolean isFirstSessionOfDay) {
        // A null object returns before the daily reset below, so that reset is skipped as well.
        if(jsonObject == null)return;
        try {
            if(jsonObject.has("bn_flow")) {
                this.customAdapterFlowForBanners = jsonObject.getString("bn_flow");
            }
            if(jsonObject.has("it_flow")) {
                this.customAdapterFlowForInterstitial = jsonObject.getString("it_flow");
            }
            if(jsonObject.has("rv_flow")) {
                this.customAdapterFlowForRewarded = jsonObject.getString("rv_flow");
            }
            if(jsonObject.has("int_bn_track")) {
                this.shouldTrackBannerInternalFlow = jsonObject.getBoolean("int_bn_track");
            }
            if(jsonObject.has("int_bn_sample_rate")) {
                this.internalFlowBannerSamplingRate = jsonObject.getDouble("int_bn_sample_rate");
            }
            if(jsonObject.has("int_bn_req_id")) {
                // The value is a JSON string written by getUserDataJSONObject, so it must be
                // parsed a second time. A non-integer entry makes getInt throw, which ends the
                // whole read.
                String datString = jsonObject.getString("int_bn_req_id");
                JSONObject jsonObj = new JSONObject(datString);
                Iterator<String> iterator = jsonObj.keys();
                while(iterator.hasNext()) {
                    String key = iterator.next();
                    this.internalFlowBannerRequestId.put(key, jsonObj.getInt(key));
                }
            }
            if(jsonObject.has("int_it_track")) {
                this.shouldTrackInterstitialInternalFlow = jsonObject.getBoolean("int_it_track");
            }
            if(jsonObject.has("int_it_sample_rate")) {
                this.internalFlowInterstitialSamplingRate = jsonObject.getDouble("int_it_sample_rate");
            }
            if(jsonObject.has("int_it_req_id")) {
                String datString = jsonObject.getString("int_it_req_id");
                JSONObject jsonObj = new JSONObject(datString);
                Iterator<String> iterator = jsonObj.keys();
                while(iterator.hasNext()) {
                    String key = iterator.next();
                    this.internalFlowInterstitialRequestId.put(key, jsonObj.getInt(key));
                }
            }
            if(jsonObject.has("int_rv_track")) {
                this.shouldTrackRewardedInternalFlow = jsonObject.getBoolean("int_rv_track");
            }
            if(jsonObject.has("int_rv_sample_rate")) {
                this.internalFlowRewardedSamplingRate = jsonObject.getDouble("int_rv_sample_rate");
            }
            if(jsonObject.has("int_rv_req_id")) {
                String datString = jsonObject.getString("int_rv_req_id");
                JSONObject jsonObj = new JSONObject(datString);
                Iterator<String> iterator = jsonObj.keys();
                while(iterator.hasNext()) {
                    String key = iterator.next();
                    this.internalFlowRewardedRequestId.put(key, jsonObj.getInt(key));
                }
            }
            if(jsonObject.has("ext_bn_track")) {
                this.shouldTrackExternalFlowBanner = jsonObject.getBoolean("ext_bn_track");
            }
            if(jsonObject.has("ext_bn_sample_rate")) {
                this.externalFlowSamplingRateBanner = jsonObject.getDouble("ext_bn_sample_rate");
            }
            if(jsonObject.has("ext_bn_req_id")) {
                this.externalWFBannerRequestId = jsonObject.getInt("ext_bn_req_id");
            }
            if(jsonObject.has("ext_it_track")) {
                this.shouldTrackExternalFlowInterstitial = jsonObject.getBoolean("ext_it_track");
            }
            if(jsonObject.has("ext_it_sample_rate")) {
                this.externalFlowSamplingRateInterstitial = jsonObject.getDouble("ext_it_sample_rate");
            }
            if(jsonObject.has("ext_it_req_id")) {
                this.externalWFInterstitialRequestId = jsonObject.getInt("ext_it_req_id");
            }
            if(jsonObject.has("ext_rv_track")) {
                this.shouldTrackExternalFlowRewarded = jsonObject.getBoolean("ext_rv_track");
            }
            if(jsonObject.has("ext_rv_sample_rate")){
                this.externalFlowSamplingRateRewarded = jsonObject.getDouble("ext_rv_sample_rate");
            }
            if(jsonObject.has("ext_rv_req_id")) {
                this.externalWFRewardedRequestId = jsonObject.getInt("ext_rv_req_id");
            }
            if(jsonObject.has("ext_ad_unit_req_id")) {
                String datString = jsonObject.getString("ext_ad_unit_req_id");
                JSONObject jsonObj = new JSONObject(datString);
                Iterator<String> iterator = jsonObj.keys();
                while(iterator.hasNext()) {
                    String key = iterator.next();
                    this.externalFlowAdUnitRequestId.put(key, jsonObj.getInt(key));
                }
            }
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: readDataFromJson: error in reading the user data: " + e));
        }
        // The daily reset runs after the read, even when the read failed, and clears only the
        // three internal-flow maps; external counters, flags and rates carry over. The maps are
        // replaced with new instances, so anything just loaded into them is discarded.
        if(isFirstSessionOfDay) {
            this.internalFlowBannerRequestId = new HashMap<>();
            this.internalFlowInterstitialRequestId = new HashMap<>();
            this.internalFlowRewardedRequestId = new HashMap<>();
        }

        // These logs show the internal maps as they stand after any reset, so on a first session
        // of the day they print nothing.
        Log.d("admon", "mediation log: max: customAdapter: load user data: isFirstSessionOfDay: " + isFirstSessionOfDay);
        for(Map.Entry<String, Integer> set: this.internalFlowBannerRequestId.entrySet()) {
            Log.d("admon", "mediation log: max: customAdapter: internalFlowBannerRequestId load data: " + set.getKey() + " " + set.getValue());
        }

        for(Map.Entry<String, Integer> set: this.internalFlowInterstitialRequestId.entrySet()) {
            Log.d("admon", "mediation log: max: customAdapter: internalFlowInterstitialRequestId load data: " + set.getKey() + " " + set.getValue());
        }

        for(Map.Entry<String, Integer> set: this.internalFlowRewardedRequestId.entrySet()) {
            Log.d("admon", "mediation log: max: customAdapter: internalFlowRewardedRequestId load data: " + set.getKey() + " " + set.getValue());
        }
    }

    public String getCustomAdapterFlowForBanners() {
        return this.customAdapterFlowForBanners;
    }

    public String getCustomAdapterFlowForInterstitial() {
        return this.customAdapterFlowForInterstitial;
    }

    public String getCustomAdapterFlowForRewarded() {
        return this.customAdapterFlowForRewarded;
    }

    /**
     * Looks up the per-unit external counter and passes its decimal string to
     * MediationUtil.getBase36EncodedString. It returns the literal "-1" when the unit has no entry
     * or maps to -1. The null check also covers a key that is present with a null value, which
     * getOrDefault returns as null.
     */
    public String getEncodedRequestIdForAdUnit(String adUnitId) {
        Integer reqId = this.externalFlowAdUnitRequestId.getOrDefault(adUnitId, -1);
        if(reqId == null || reqId == -1) {
            return "-1";
        } else {
            return MediationUtil.getBase36EncodedString(String.valueOf(reqId));
        }
    }

    /**
     * An unknown ad type only logs and returns 0, the same value as a type that was never
     * incremented.
     */
    public int getExternalWFRequestIdForAdType(String adType) {
        int reqId = 0;
        switch (adType) {
            case "banner":
                reqId = this.externalWFBannerRequestId; break;
            case "interstitial":
                reqId = this.externalWFInterstitialRequestId; break;
            case "w2e":
                reqId = this.externalWFRewardedRequestId; break;
            default:
                Log.d("admon", "mediation log: max: customAdapter: getExternalWFRequestIdForAdType: no match found for: " + adType);
        }
        return reqId;
    }

    /**
     * Returns the stored internal counter for the unit, or creates the entry and returns 1 when
     * none is found. For example, the first banner call for unit "A" finds nothing, so requestId
     * stays 0; incInternalFlowRequestIdForAdType then stores A=1, and 1 is returned. Later calls
     * return 1 without changing the map until something else increments it. A stored 0 is treated
     * the same as a missing entry.
     */
    public int getInternalFlowRequestIdForAdType(String adType, String adUnitId) {
        int requestId = 0;
        switch(adType) {
            case "banner":
                if(this.internalFlowBannerRequestId.containsKey(adUnitId)) {
                    Integer reqId = this.internalFlowBannerRequestId.get(adUnitId);
                    if(reqId != null) {
                        requestId = reqId;
                    }
                }
                break;
            case "interstitial":
                if(this.internalFlowInterstitialRequestId.containsKey(adUnitId)) {
                    Integer reqId = this.internalFlowInterstitialRequestId.get(adUnitId);
                    if(reqId != null) {
                        requestId = reqId;
                    }
                }
                break;
            case "w2e":
                if(this.internalFlowRewardedRequestId.containsKey(adUnitId)) {
                    Integer reqId = this.internalFlowRewardedRequestId.get(adUnitId);
                    if(reqId != null) {
                        requestId = reqId;
                    }
                }
                break;
            default:
                break;
        }
        /*
        If there is no entry found, then increase the request id
         */
        if(requestId == 0) {
            // At this point requestId is 0, so adding 1 matches the value that merge stores for an
            // absent key. For an unknown ad type the increment changes nothing, yet 1 is still
            // returned.
            this.incInternalFlowRequestIdForAdType(adType, adUnitId);
            requestId = requestId + 1;
        }
        return requestId;
    }

    /**
     * Any ad type other than the three known strings defaults to tracking and returns true.
     */
    public boolean getShouldTrackExternalFlow(String adType) {
        switch(adType) {
            case "banner":
                return this.shouldTrackExternalFlowBanner;
            case "interstitial":
                return this.shouldTrackExternalFlowInterstitial;
            case "w2e":
                return this.shouldTrackExternalFlowRewarded;
            default:
                return true;
        }
    }

    /**
     * Works like getShouldTrackExternalFlow but reads the internal-flow flags; any other type
     * string also yields true.
     */
    public boolean getShouldTrackInternalFlow(String adType){
        boolean shouldTrack = true;
        switch(adType) {
            case "banner":
                shouldTrack = this.shouldTrackBannerInternalFlow;
                break;
            case "interstitial":
                shouldTrack = this.shouldTrackInterstitialInternalFlow;
                break;
            case "w2e":
                shouldTrack = this.shouldTrackRewardedInternalFlow;
                break;
            default:
                break;
        }
        return shouldTrack;
    }

    /**
     * merge inserts 1 for an absent unit and otherwise adds 1 to the stored count. An unknown ad
     * type changes nothing, but all three maps are still logged.
     */
    public void incInternalFlowRequestIdForAdType(String adType, String adUnitId) {
        switch(adType) {
            case "banner":
                this.internalFlowBannerRequestId.merge(adUnitId, 1, Integer::sum);
                break;
            case "interstitial":
                this.internalFlowInterstitialRequestId.merge(adUnitId, 1, Integer::sum);
                break;
            case "w2e":
                this.internalFlowRewardedRequestId.merge(adUnitId, 1, Integer::sum);
                break;
            default:
                break;
        }
        for(Map.Entry<String, Integer> set: this.internalFlowBannerRequestId.entrySet()) {
            Log.d("admon", "mediation log: max: customAdapter: internalFlowBannerRequestId updated data: " + set.getKey() + " " + set.getValue());
        }

        for(Map.Entry<String, Integer> set: this.internalFlowInterstitialRequestId.entrySet()) {
            Log.d("admon", "mediation log: max: customAdapter: internalFlowInterstitialRequestId updated data: " + set.getKey() + " " + set.getValue());
        }

        for(Map.Entry<String, Integer> set: this.internalFlowRewardedRequestId.entrySet()) {
            Log.d("admon", "mediation log: max: customAdapter: internalFlowRewardedRequestId updated data: " + set.getKey() + " " + set.getValue());
        }
    }

    /**
     * An unknown type only logs. The new value reaches the file only when
     * saveCustomAdapterUserDataToFile runs.
     */
    public void incrementExternalWFRequestIdForAdType(String adType) {
        switch (adType) {
            case "banner":
                this.externalWFBannerRequestId = this.externalWFBannerRequestId + 1; break;
            case "interstitial":
                this.externalWFInterstitialRequestId = this.externalWFInterstitialRequestId + 1; break;
            case "w2e":
                this.externalWFRewardedRequestId = this.externalWFRewardedRequestId + 1; break;
            default:
                Log.d("admon", "mediation log: max: customAdapter: setExternalWFRequestIdForAdType: no match found for: " + adType);
        }
    }

    /**
     * Starts a unit at 1 when it is absent, null or -1, and otherwise adds one, so an absent unit
     * goes to 1, then 2, then 3. getEncodedRequestIdForAdUnit reports these values.
     */
    public void incrementRequestIdForAdUnit(String adUnitId) {
        Integer requestId = this.externalFlowAdUnitRequestId.getOrDefault(adUnitId, -1);
        if(requestId == null || requestId.intValue() == -1) {
            this.externalFlowAdUnitRequestId.put(adUnitId, 1);
        } else {
            this.externalFlowAdUnitRequestId.put(adUnitId, requestId + 1);
        }
    }

    /**
     * Reads the whole file into one string, adding a newline after each line, parses it and hands
     * it to readDataFromJson. A missing file, a read error or unparsable JSON is only logged. In
     * those cases readDataFromJson is not called, so the isFirstSessionOfDay reset does not run,
     * and the fields keep whatever values they already held.
     */
    public void loadCustomAdapterUserData(Context context, boolean isFirstSessionOfDay) {
        FileInputStream fis = null;

        try {
            fis = context.openFileInput("custom_adapter_user_data.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            StringBuilder jsonBuilder = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                jsonBuilder.append(line).append("\n");
            }

            reader.close();

            JSONObject jsonObject = new JSONObject(jsonBuilder.toString());
            this.readDataFromJson(jsonObject, isFirstSessionOfDay);
        } catch (FileNotFoundException e) {
            Log.d("admon", "mediation log: max: customAdapter: loadCustomAdapterUserData: file not found while reading: " + e.getMessage());
        } catch (IOException e) {
            Log.d("admon", "mediation log: max: customAdapter: loadCustomAdapterUserData: error in reading file from local: " + e.getMessage());
        } catch (JSONException e) {
            Log.d("admon", "mediation log: max: customAdapter: loadCustomAdapterUserData: error in parsing JSON file with error: " + e.getMessage());
        } finally {
            // The finally block closes fis even on paths where the reader was never created or an
            // exception came before reader.close.
            if(fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.d("admon", "mediation log: max: customAdapter: loadCustomAdapterUserData: error closing file input stream: " + e.getMessage());
                }
            }
        }
    }

    /**
     * MODE_PRIVATE replaces the file's whole content with the current snapshot on each call. Write
     * and close errors are only logged, so callers get no signal that the save failed.
     */
    public void saveCustomAdapterUserDataToFile(Context context) {
        FileOutputStream fos = null;

        try {
            fos = context.openFileOutput("custom_adapter_user_data.json", Context.MODE_PRIVATE);
            // The snapshot is taken at call time, so changes made after this point need another
            // save.
            JSONObject jsonObject = this.getUserDataJSONObject();
            fos.write(jsonObject.toString().getBytes());
            Log.d("admon", "mediation log: max: customAdapter: saveCustomAdapterUserDataToFile: JSON data saved to file: custom_adapter_user_data.json");
        } catch (IOException e) {
            Log.d("admon", "mediation log: max: customAdapter: saveCustomAdapterUserDataToFile: error in saving JSON data to file: " + e.getMessage());
        } finally {
            if(fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.d("admon", "mediation log: max: customAdapter: saveCustomAdapterUserDataToFile: error closing file output stream: " + e.getMessage());
                }
            }
        }

    }

    /**
     * Each flow setter stores its value as given, with no check, and the value is persisted on the
     * next save.
     */
    public void setCustomAdapterFlowForBanners(String customAdapterFlowForBanners) {
        this.customAdapterFlowForBanners = customAdapterFlowForBanners;
    }

    public void setCustomAdapterFlowForInterstitial(String customAdapterFlowForInterstitial) {
        this.customAdapterFlowForInterstitial = customAdapterFlowForInterstitial;
    }

    public void setCustomAdapterFlowForRewarded(String customAdapterFlowForRewarded) {
        this.customAdapterFlowForRewarded = customAdapterFlowForRewarded;
    }

    /**
     * Updates the external sampling rate for one ad type and rolls whether that type is tracked. A
     * rate equal to the stored one returns early, so the tracking decision is kept, and persisted
     * by a save, until a different rate arrives. It is not rerolled on each call. An unknown ad
     * type changes nothing.
     */
    public void setExternalFlowSamplingRate(double rate, String adType) {
        try {
            // nextDouble is in [0, 1); it is scaled by 100, rounded to a whole number and divided
            // back, so the sample runs from 0.00 to 1.00, with 0.996 rounding to 1.00. Tracking is
            // on when the sample is at most the rate. For example, rate 0.25 with nextDouble
            // 0.3712 gives 0.37, so tracking is off. Rate 1.0 always tracks, and rate 0 still
            // tracks when nextDouble is below 0.005.
            double samplingRate = Math.round(new Random().nextDouble() * 100.0) / 100.0;
            switch(adType) {
                case "banner":
                    if(this.externalFlowSamplingRateBanner == rate) return;
                    this.externalFlowSamplingRateBanner = rate;
                    this.shouldTrackExternalFlowBanner = samplingRate <= rate;
                    break;
                case "interstitial":
                    if(this.externalFlowSamplingRateInterstitial == rate) return;
                    this.externalFlowSamplingRateInterstitial = rate;
                    this.shouldTrackExternalFlowInterstitial = samplingRate <= rate;
                    break;
                case "w2e":
                    if(this.externalFlowSamplingRateRewarded == rate) return;
                    this.externalFlowSamplingRateRewarded = rate;
                    this.shouldTrackExternalFlowRewarded = samplingRate <= rate;
                    break;
            }
        } catch (Exception e){
            Analytics.logException(new Exception("mediation log: max: customAdapter: setExternalFlowSamplingRate: error in setting the sampling rate for external flow adType: " + adType + " and error is: " + e));
        }

    }

    /**
     * Uses the same early return and sampling rule as setExternalFlowSamplingRate, but applies
     * them to each type's internal-flow rate and flag.
     */
    public void setInternalFlowSamplingRate(double rate, String adType) {
        try {
            // The sample is rolled before the equality check, so a call that returns early still
            // draws a random number but discards it.
            double samplingRate = Math.round(new Random().nextDouble() * 100.0) / 100.0;
            switch(adType) {
                case "banner":
                    if(this.internalFlowBannerSamplingRate == rate) return;
                    this.internalFlowBannerSamplingRate = rate;
                    this.shouldTrackBannerInternalFlow = samplingRate <= rate;
                    break;
                case "interstitial":
                    if(this.internalFlowInterstitialSamplingRate == rate) return;
                    this.internalFlowInterstitialSamplingRate = rate;
                    this.shouldTrackInterstitialInternalFlow = samplingRate <= rate;
                    break;
                case "w2e":
                    if(this.internalFlowRewardedSamplingRate == rate) return;
                    this.internalFlowRewardedSamplingRate = rate;
                    this.shouldTrackRewardedInternalFlow = samplingRate <= rate;
                    break;
            }
        } catch (Exception e){
            Analytics.logException(new Exception("mediation log: max: customAdapter: setInternalFlowSamplingRate: error in setting the sampling rate for internal flow adType: " + adType + " and error is: " + e));
        }

    }
}
