/*
 * Decides whether the limited-ad-types start-up applies to this user, and creates only the MAX ad
 * units named in a JSON map. The on/off answer joins the game's feature switch with a runtime
 * string chosen by experiment variant, and that string must pass a shape check.
 * isLimitedAdTypesInitFeatureOnForUser keeps a yes in limitedAdTypesInitEnabled. Settings sent
 * from the Dart side over a MethodCall give a banner refresh interval and a user phase; the phase
 * is saved to shared preferences and passed to the ads SDK. The same switch and runtime string are
 * copied into session data.
 */
package in.mellavo.admon.src.feature.limitedAdTypesInit;

import android.util.Log;

import in.mellavo.admon.model.adUnitModel.AdUnitBanner;
import in.mellavo.admon.model.adUnitModel.AdUnitIt;
import in.mellavo.admon.model.adUnitModel.AdUnitRv;
import in.mellavo.admon.src.admonNetwork.max.model.appOpen.singleAdUnit.MaxMediationAppOpen;
import in.mellavo.admon.src.admonNetwork.max.model.banners.singleAdUnit.MaxMediationBanners;
import in.mellavo.admon.src.admonNetwork.max.model.interstitials.singleAdUnit.MaxMediationInterstitials;
import in.mellavo.admon.src.admonNetwork.max.model.videos.MaxMediationRewardedVideos;
import in.mellavo.admon.src.controller.GameSpecificAdmonCallback;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.model.FileManager;
import in.mellavo.common.Analytics;

import io.flutter.plugin.common.MethodCall;

import java.util.Iterator;

import org.json.JSONObject;

public class LimitedAdTypesInit {
    /**
     * Stays false until isLimitedAdTypesInitFeatureOnForUser finds the feature on or the setter is
     * called. Only the setter can set it back to false.
     */
    private boolean limitedAdTypesInitEnabled = false;
    /**
     * -1 means no interval has been received through setLimitedAdTypesInitData.
     */
    private int bannerRefreshInterval = -1;
    private final Mediation mediation = Mediation.getInstance();

    /**
     * Returns true when the runtime is unusable: either it is empty, or some "##"-separated
     * segment has fewer than 8 "_"-separated fields. For "a_b_c_d_e_f_g_h##x_y" the first segment
     * has 8 fields but the second has 2, so the result is true. Only the field count is checked,
     * not the values.
     */
    private boolean areRuntimesInCorrect(String runtimes) {
        if (runtimes.isEmpty()) {
            return true;
        }
        String[] split1 = runtimes.split("##");
        for (String split2 : split1) {
            if (split2.split("_").length < 8) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps each key of the JSON object to a format code, then hands the ad unit id to the matching
     * MAX single-unit object. Keys outside the six known names keep code -1, match no case and are
     * skipped. The literal string "null" or an empty id is replaced by a fixed placeholder id, or
     * by an empty string for APP_OPEN. Because the try wraps the whole loop, one failing entry
     * stops every key after it.
     */
    public void createAdUnitObjectForRequiredAdType(JSONObject adUnitsId) {
        try {
            for (Iterator<String> key = adUnitsId.keys(); key.hasNext();) {
                String adTypeAndVariant = key.next();                 // Ex. INTERSTITIAL and VIDEO_1
                if (adUnitsId.has(adTypeAndVariant)) {
                    String adUnitId = adUnitsId.getString(adTypeAndVariant);
                    // 0 banner, 1 interstitial, 2 rv backfill, 3 video 1, 4 video 2, 5 app open
                    int adFormatType = -1;
                    switch (adTypeAndVariant) {
                        case "BANNER":
                            adFormatType = 0;
                            break;
                        case "INTERSTITIAL":
                            adFormatType = 1;
                            break;
                        case "RV_BACKFILL":
                            adFormatType = 2;
                            break;
                        case "VIDEO_1":
                            adFormatType = 3;
                            break;
                        case "VIDEO_2":
                            adFormatType = 4;
                            break;
                        case "APP_OPEN":
                            adFormatType = 5;
                            break;
                    }
                    // Interstitial and RV backfill units both go to the interstitial object, and
                    // both video variants go to the rewarded video object.
                    switch (adFormatType) {
                        case 0:
                            if (adUnitId.equals("null") || adUnitId.isEmpty()) {
                                adUnitId = "MAX_BANNER_AD_UNIT_ID";
                            }
                            Log.d("WordBliss", "mediation log: max: limitedAdTypesInit: creating banner adUnit " + adUnitId);
                            MaxMediationBanners.maxBNObj.initAdUnit(new AdUnitBanner(3, "BANNER", 2, adUnitId, "banner", "max_banner", 2, 1));
                            break;
                        case 1:
                            if (adUnitId.equals("null") || adUnitId.isEmpty()) {
                                adUnitId = "MAX_INTERSTITIAL_AD_UNIT_ID";
                            }
                            Log.d("WordBliss", "mediation log: max: limitedAdTypesInit: creating interstitial adUnit " + adUnitId);
                            MaxMediationInterstitials.maxITObj.initAdUnit(new AdUnitIt(1, "INTERSTITIAL", 1, adUnitId, "interstitial", "max_vi", 1, 1));
                            break;
                        case 2:
                            if (adUnitId.equals("null") || adUnitId.isEmpty()) {
                                adUnitId = "MAX_RV_BACKFILL_AD_UNIT_ID";
                            }
                            Log.d("WordBliss", "mediation log: max: limitedAdTypesInit: creating rvBackfill adUnit " + adUnitId);
                            MaxMediationInterstitials.maxITObj.initAdUnit(new AdUnitIt(2, "RV_BACKFILL", 1, adUnitId, "w2e", "max_rv_backfill", 3, 1));
                            break;
                        case 3:
                            if (adUnitId.equals("null") || adUnitId.isEmpty()) {
                                adUnitId = "MAX_VIDEO_1_AD_UNIT_ID";
                            }
                            Log.d("WordBliss", "mediation log: max: limitedAdTypesInit: creating video1 adUnit " + adUnitId);
                            MaxMediationRewardedVideos.maxRVObj.initAdUnit(new AdUnitRv(0, "VIDEO_1", 3, adUnitId, "w2e", "max_1", 3, 1));
                            break;
                        case 4:
                            if (adUnitId.equals("null") || adUnitId.isEmpty()) {
                                adUnitId = "MAX_VIDEO_2_AD_UNIT_ID";
                            }
                            Log.d("WordBliss", "mediation log: max: limitedAdTypesInit: creating video2 adUnit " + adUnitId);
                            MaxMediationRewardedVideos.maxRVObj.initAdUnit(new AdUnitRv(5, "VIDEO_2", 3, adUnitId, "w2e", "max_2", 3, 1));
                            break;
                        case 5:
                            if (adUnitId.equals("null") || adUnitId.isEmpty()) {
                                adUnitId = "";
                            }
                            Log.d("WordBliss", "mediation log: max: limitedAdTypesInit: creating appOpen adUnit " + adUnitId);
                            // App open only updates the id on the existing object instead of
                            // creating a new unit.
                            MaxMediationAppOpen.maxAppOpenObj.setUpdatedAdUnitId(adUnitId);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public int getLimitedAdTypesInitBannerRefreshInterval() {
        return bannerRefreshInterval;
    }

    public boolean getLimitedAdTypesInitEnabled() {
        return limitedAdTypesInitEnabled;
    }

    /**
     * Writes into the caller's object and returns it. The inner object is stored as a JSON string,
     * not as a nested object. On failure the entry is missing, but sessionData is still returned.
     */
    public JSONObject getSessionData(JSONObject sessionData) {
        try {
            JSONObject localJSONObject = new JSONObject();

            localJSONObject.put("initLimitedAdTypes", mediation.gameSpecificAdmonCallback.getIsLimitedAdTypesInitEnabled());
            localJSONObject.put("limitedAdTypesRuntime", loadAdmonLimitedAdTypesInitRuntime());

            sessionData.put("limitedAdTypesInitInfo", localJSONObject.toString());
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return sessionData;
    }

    /**
     * Returns false when the callback is not yet set. A true result also sets
     * limitedAdTypesInitEnabled, but a false result leaves an earlier true in place.
     */
    public boolean isLimitedAdTypesInitFeatureOnForUser() {
        GameSpecificAdmonCallback gameSpecificAdmonCallback = mediation.gameSpecificAdmonCallback;
        if (gameSpecificAdmonCallback == null) {
            return false;
        }

        boolean isFeatureOn = gameSpecificAdmonCallback.getIsLimitedAdTypesInitEnabled();
        String runtimes = loadAdmonLimitedAdTypesInitRuntime();

        if (isFeatureOn && !areRuntimesInCorrect(runtimes)) {
            limitedAdTypesInitEnabled = true;
            return true;
        }

        return false;
    }

    /**
     * Only variants 1 and 2 give a runtime. Any other variant, a missing base runtime or an
     * exception gives "", which areRuntimesInCorrect treats as unusable. When a country runtime is
     * present, it goes in front of the base one, joined by "##", so areRuntimesInCorrect checks
     * both segments.
     */
    public String loadAdmonLimitedAdTypesInitRuntime() {
        try {
            // Runtimes for each experiment variant
            String firstRuntime = mediation.gameSpecificAdmonCallback.getRuntimeData("admon_limited_ad_types_init_var1");
            String secondRuntime = mediation.gameSpecificAdmonCallback.getRuntimeData("admon_limited_ad_types_init_var2");

            // Country specific runtimes for each experiment variant
            String firstCountryRuntime = mediation.gameSpecificAdmonCallback.getRuntimeData("admon_limited_ad_types_init_country_var1");
            String secondCountryRuntime = mediation.gameSpecificAdmonCallback.getRuntimeData("admon_limited_ad_types_init_country_var2");

            // Get experiment variant
            int info = mediation.gameSpecificAdmonCallback.getExperimentVariant("admon_limited_ad_types_init");

            if (info == 1 && firstRuntime != null) {
                if (firstCountryRuntime != null) { // process for country specific
                    firstRuntime = firstCountryRuntime + "##" + firstRuntime;
                }
                return firstRuntime;
            } else if (info == 2 && secondRuntime != null) {
                if (secondCountryRuntime != null) { // process for country specific
                    secondRuntime = secondCountryRuntime + "##" + secondRuntime;
                }
                return secondRuntime;
            }

        } catch (Exception e) {
            Analytics.logException(e);
        }
        return "";
    }

    public void setLimitedAdTypesInitData(MethodCall runtimes) {
        Log.d("WordBliss", "mediation log: user Phase: limitedAdTypeData " + runtimes.arguments);
        // The interval changes only when the argument is present and non-null. Otherwise the
        // previous value stays, which is -1 by default.
        if (runtimes.hasArgument("bannerRefreshInterval")) {
            String intervalString = runtimes.argument("bannerRefreshInterval");
            if (intervalString != null) {
                this.bannerRefreshInterval = Integer.parseInt(intervalString);
            }
        }

        try {
            if (runtimes.hasArgument("phase")) {
                String phase = runtimes.argument("phase");
                if (phase != null) {
                    // The phase is saved before it is passed to the ads SDK, so a failure in that
                    // call still leaves the stored value. A non-numeric phase throws in
                    // Long.parseLong and changes neither.
                    long _cal = Long.parseLong(phase);
                    FileManager.saveLongDataInSharedPref("prefs_mediation", "limited_ads_user_phase", _cal);
                    Mediation.getInstance().getFeatureController().getAdsSdk().setUserPhaseForLimitedAdTypes(_cal);
                }
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public void setLimitedAdTypesInitEnabled(Boolean limitedAdTypesInitEnabled) {
        this.limitedAdTypesInitEnabled = limitedAdTypesInitEnabled;
    }
}
