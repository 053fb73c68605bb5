/*
 * Picks one of two runtime strings by experiment variant, hands it to
 * AdSurfacingInterstitialRuntime, and marks interstitial surfacing eligible only when that parse
 * succeeds. The parsed values are then reported as a JSON object. Variant 0, or any variant other
 * than 1 or 2, leaves it ineligible.
 */
package in.mellavo.admon.src.feature.adSurfacing.interstitial;

import android.util.Log;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.common.Analytics;

import org.json.JSONObject;

public class AdSurfacingInterstitial {
    private final AdSurfacingInterstitialRuntime adSurfacingInterstitialRuntime = new AdSurfacingInterstitialRuntime();
    private boolean featureEligibility = false;

    public boolean isFeatureEligible() {
        return featureEligibility;
    }

    public void initialize() {
        if (!loadRuntime()) {
            return;
        }

        featureEligibility = true;
    }

    private boolean loadRuntime() {
        String expName = "admon_inter_surfacing";
        String runtimeVar1 = "interstitial_surfacing_var1";
        String runtimeVar2 = "interstitial_surfacing_var2";

        // Both strings are fetched up front, though at most one is parsed.
        String var1 = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData(runtimeVar1);
        String var2 = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData(runtimeVar2);

        int expVariant = Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant(expName);

        if (expVariant == 0) {
            return false;
        } else if (expVariant == 1) {
            // Variant 1 parses var1 and variant 2 parses var2; the result of that parse becomes
            // the eligibility.
            return adSurfacingInterstitialRuntime.loadAdInfraInterstitialRuntime(var1);
        } else if (expVariant == 2) {
            return adSurfacingInterstitialRuntime.loadAdInfraInterstitialRuntime(var2);
        }

        return false;
    }

    public JSONObject getRuntimeJsonObject() {
        JSONObject interstitialObj = new JSONObject();

        try {
            // Android's JSONObject.put drops the key when given a null value, so itpb, itf or itcd
            // are absent if never loaded, while itsp always appears and defaults to 0.
            interstitialObj.put("itsp", adSurfacingInterstitialRuntime.getInterstitialStartPuzzle());
            interstitialObj.put("itpb", adSurfacingInterstitialRuntime.getInterstitialPuzzleBucket());
            interstitialObj.put("itf", adSurfacingInterstitialRuntime.getInterstitialFrequency());
            interstitialObj.put("itcd", adSurfacingInterstitialRuntime.getInterstitialCooldown());
        } catch (Exception e) {
            Log.d("WordBliss", "mediation log: adSurfacing: error while creating json object for interstitial " + e.getMessage());
            Analytics.logException(e);
        }

        return interstitialObj;
    }
}
