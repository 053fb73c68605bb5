/*
 * Decides from an experiment variant whether banner surfacing is eligible, loads its start-puzzle
 * runtime when the variant is 1, and builds the JSON object reported for it. initialize must run
 * before isFeatureEligible can return true.
 */
package in.mellavo.admon.src.feature.adSurfacing.banner;

import android.util.Log;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.common.Analytics;

import org.json.JSONObject;

public class AdSurfacingBanner {
    private final AdSurfacingBannerRuntime adSurfacingBannerRuntime = new AdSurfacingBannerRuntime();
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
        String expName = "admon_banner_surfacing";
        String runtimeVar1 = "banner_surfacing_var1";

        // Fetched before the variant check, even though variant 0 leaves it unused.
        String var1 = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData(runtimeVar1);

        int expVariant = Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant(expName);

        if (expVariant == 0) {
            return false;
        } else if (expVariant == 1) {
            adSurfacingBannerRuntime.loadAdInfraBannerRuntime(var1);
        }

        return true;
    }


    public JSONObject getRuntimeJsonObject() {
        JSONObject bannerObj = new JSONObject();

        try {
            // Sends -1 when the runtime value was missing or did not parse.
            bannerObj.put("bsp", adSurfacingBannerRuntime.getBannerStartPuzzle());
        } catch (Exception e) {
            Log.d("WordBliss", "mediation log: adSurfacing: error while creating json object for banner " + e.getMessage());
            Analytics.logException(e);
        }

        return bannerObj;
    }
}
