/*
 * Decides which MAX ad unit ids get initialized when the selective-init experiment is on. Ids live
 * in four static per-format lists that start from built-in placeholders, so every instance shares
 * them along with the static eligibility flag. updateAdUnitsData replaces the lists from a JSON
 * map, getAdUnitIdsData drops blank entries and merges the rest into this instance's
 * finalAdUnitIdsData, and checkAndVerifyAdUnit tests ids against that merged list. While eligible,
 * an id is accepted only after getAdUnitIdsData has added it to the merged list.
 */
package in.mellavo.admon.src.admonNetwork.max.features.selectiveInit;

import android.util.Log;

import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class SelectiveInit {

    private final Mediation mediation;
    private final MaxAds maxAds;

    private static List<String> bannerAdUnitIdsData = new ArrayList<>(BannerAdUnitIdListFactory.toList("BANNER_AD_UNIT_ID"));
    private static List<String> interstitialAdUnitIdsData = new ArrayList<>(InterstitialAdUnitIdListFactory.toList("INTERSTITIAL_AD_UNIT_ID"));
    /**
     * The blank entry is only a slot; sanitizeAdUnitsData removes it before merging, so the
     * defaults contribute three video ids.
     */
    private static final List<String> videoAdUnitIdsData = new ArrayList<>(Arrays.asList("VIDEO_1_AD_UNIT_ID",
            "VIDEO_2_AD_UNIT_ID",
            "",
            "RV_BACKFILL_AD_UNIT_ID"));
    private static List<String> appOpenAdUnitIdsData = new ArrayList<>(AppOpenAdUnitIdListFactory.toList(""));
    List<String> finalAdUnitIdsData = new ArrayList<>();
    /**
     * Static and only ever set to true in this class, so once init enables it every instance stays
     * in selective mode.
     */
    private static boolean featureEligibility = false;

    public SelectiveInit(Mediation med, MaxAds maxAdrefs ) {
        mediation = med;
        maxAds = maxAdrefs;
    }

    /**
     * Runs before new ad unit data is parsed, so slots missing from the JSON end up empty instead
     * of keeping the built-in defaults.
     */
    private void clearExistingData() {
        bannerAdUnitIdsData.clear();
        interstitialAdUnitIdsData.clear();
        videoAdUnitIdsData.clear();
        appOpenAdUnitIdsData.clear();
    }

    private void sanitizeAdUnitsData() {
        bannerAdUnitIdsData.removeIf(i -> i.trim().isEmpty());
        interstitialAdUnitIdsData.removeIf(i -> i.trim().isEmpty());
        videoAdUnitIdsData.removeIf(i -> i.trim().isEmpty());
        appOpenAdUnitIdsData.removeIf(i -> i.trim().isEmpty());
    }


    /**
     * Replaces the contents of dataRef with the values of a JSON object of ids that pass
     * isAdUnitIdDataValid; input failing that check returns the list untouched. The list is
     * cleared before parsing, so malformed JSON leaves it empty and the exception is only logged.
     * The same list object is returned.
     */
    private List<String> updateCachingData(List<String> dataRef, String incomingData) {
        if (!MediationUtil.isAdUnitIdDataValid(incomingData))
            return dataRef;

        try {
            dataRef.clear();
            JSONObject data = new JSONObject(incomingData);
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (MediationUtil.isAdUnitIdDataValid(data.getString(key)))
                    dataRef.add(data.getString(key));
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return dataRef;
    }

    /**
     * Returns true for every id while the feature is off. When on, an id passes only if it is in
     * finalAdUnitIdsData; a rejected id is counted under ad_tracking_debug as a skip.
     */
    public boolean checkAndVerifyAdUnit(String adUnitId) {
        if (!featureEligibility)
            return true;
        boolean isPresent = finalAdUnitIdsData.contains(adUnitId);
        if (!isPresent)
            Track.trackCounter("ad_tracking_debug", "selective_init", "skip", adUnitId, "", "", "", "", "");

        return isPresent;
    }

    /**
     * Sanitizes the shared lists, then appends banner, interstitial and video ids, in that order,
     * to whatever finalAdUnitIdsData already holds, and returns that same list object.
     */
    public List<String> getAdUnitIdsData() {

        sanitizeAdUnitsData();
        if(!bannerAdUnitIdsData.isEmpty())
            finalAdUnitIdsData.addAll(bannerAdUnitIdsData);
        if(!interstitialAdUnitIdsData.isEmpty())
            finalAdUnitIdsData.addAll(interstitialAdUnitIdsData);
        if(!videoAdUnitIdsData.isEmpty())
            finalAdUnitIdsData.addAll(videoAdUnitIdsData);
        // App-open ids are merged only when getAppOpenExpEligible or getStaEligibility is true;
        // otherwise they stay out even if configured.
        if(!appOpenAdUnitIdsData.isEmpty() && (mediation.getMediationAoHandler().getAppOpenExpEligible() || mediation.getFeatureController().getAdsSdk().getStaEligibility()))
            finalAdUnitIdsData.addAll(appOpenAdUnitIdsData);

        Log.d("WordBliss", "mediation log: max: feature: selectiveInit: finalAdUnitIdsData to be initialized " + finalAdUnitIdsData);
        return finalAdUnitIdsData;
    }

    public boolean getSelectiveInitFeatureEligibility() {
        return featureEligibility;
    }

    /**
     * Eligibility turns on only when the game callback exists, has the feature enabled and assigns
     * a non-zero variant of admon_selective_init_new; variant 0 leaves the flag as it was.
     */
    public void init() {
        if (mediation.gameSpecificAdmonCallback != null && mediation.gameSpecificAdmonCallback.getIsSelectiveInitFeatureEnabled()) {
            if (mediation.gameSpecificAdmonCallback.getExperimentVariant("admon_selective_init_new") == 0)
                return;
            featureEligibility = true;
            Log.d("WordBliss", "mediation log: max: feature: selectiveInit: feature enable");
        }
    }

    /**
     * Reports selective or normal init with each format's ids joined by @, so banner ids a and b
     * become a@b. Sent whenever the game's feature switch is on, eligible or not; app-open ids are
     * sent only under the condition that lets them into the merged list.
     */
    public void sendTracking() {
        if (mediation.gameSpecificAdmonCallback == null || !mediation.gameSpecificAdmonCallback.getIsSelectiveInitFeatureEnabled())
            return;
        try {
            Track.trackCounter("ad_tracking_max", "selective_init", featureEligibility ? "selective_init" : "normal_init",
                    String.join("@", bannerAdUnitIdsData), String.join("@", interstitialAdUnitIdsData), String.join("@", videoAdUnitIdsData),
                    (mediation.getMediationAoHandler().getAppOpenExpEligible() || mediation.getFeatureController().getAdsSdk().getStaEligibility()) ? String.join("@", appOpenAdUnitIdsData) : "", "", "");
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Input rejected by isStringValid or equal to {} keeps the current lists. Otherwise all four
     * lists are cleared, each known key adds one id and unknown keys are ignored; VIDEO_1,
     * VIDEO_2, VIDEO_3 and RV_BACKFILL all go into the video list.
     */
    public void updateAdUnitsData(String data) {
        if (!MediationUtil.isStringValid(data) || data.equals("{}"))
            return;
        try {
            clearExistingData();
            JSONObject adUnitsData = new JSONObject(data);
            Iterator<String> keys = adUnitsData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String adUnitId = adUnitsData.getString(key);
                // Invalid ids fall back to the built-in default for that slot
                switch (key) {
                    case "BANNER":
                        bannerAdUnitIdsData.add(MediationUtil.isAdUnitIdDataValid(adUnitId) ? adUnitId : "BANNER_AD_UNIT_ID");
                        break;
                    case "INTERSTITIAL":
                        interstitialAdUnitIdsData.add(MediationUtil.isAdUnitIdDataValid(adUnitId) ? adUnitId : "INTERSTITIAL_AD_UNIT_ID");
                        break;
                    case "RV_BACKFILL":
                        videoAdUnitIdsData.add(MediationUtil.isAdUnitIdDataValid(adUnitId) ? adUnitId : "RV_BACKFILL_AD_UNIT_ID");
                        break;
                    case "VIDEO_1":
                        videoAdUnitIdsData.add(MediationUtil.isAdUnitIdDataValid(adUnitId) ? adUnitId : "VIDEO_1_AD_UNIT_ID");
                        break;
                    case "VIDEO_2":
                        videoAdUnitIdsData.add(MediationUtil.isAdUnitIdDataValid(adUnitId) ? adUnitId : "VIDEO_2_AD_UNIT_ID");
                        break;
                    case "VIDEO_3":
                        videoAdUnitIdsData.add(MediationUtil.isAdUnitIdDataValid(adUnitId) ? adUnitId : "");
                        break;
                    case "APP_OPEN":
                        appOpenAdUnitIdsData.add(MediationUtil.isAdUnitIdDataValid(adUnitId) ? adUnitId : "");
                        break;
                    default:
                        break;
                }
            }

            // When the handler's multiple-caching flag is on, a MULTIPLE_* JSON string of ids
            // replaces the single id added above for that format.
            if (maxAds.getMaxMediationBannerHandler().isMultipleBannerCachingOn()) {
                if (adUnitsData.has("MULTIPLE_BANNER"))
                    bannerAdUnitIdsData = updateCachingData(bannerAdUnitIdsData, adUnitsData.getString("MULTIPLE_BANNER"));
            }
            if (maxAds.getMaxMediationInterstitialHandler().isCachingMultipleInterstitialsOn()) {
                if (adUnitsData.has("MULTIPLE_INTERSTITIAL"))
                    interstitialAdUnitIdsData = updateCachingData(interstitialAdUnitIdsData, adUnitsData.getString("MULTIPLE_INTERSTITIAL"));
            }
            if (maxAds.isMultipleAppOpenCachingOn()) {
                if (adUnitsData.has("MULTIPLE_APPOPEN"))
                    appOpenAdUnitIdsData = updateCachingData(appOpenAdUnitIdsData, adUnitsData.getString("MULTIPLE_APPOPEN"));
            }
        } catch (Exception e) {
            Analytics.logException(e);
            Log.i("WordBliss", "mediation log: max: feature: selectiveInit: - Unable to parse as json - " + e.getMessage());
        }
    }
}
