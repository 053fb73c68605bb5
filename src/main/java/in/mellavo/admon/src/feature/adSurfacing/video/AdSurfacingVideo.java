/*
 * Decides whether the video ad-surfacing feature is eligible. It picks one of two runtime strings
 * by experiment variant and hands it to AdSurfacingVideoRuntime to parse. initialize must run
 * first: isFeatureEligible stays false until a load succeeds, and getRuntimeJsonObject exposes
 * whatever values the runtime parsed.
 */
package in.mellavo.admon.src.feature.adSurfacing.video;

import in.mellavo.admon.src.controller.Mediation;

import org.json.JSONObject;

public class AdSurfacingVideo {

    private final AdSurfacingVideoRuntime adSurfacingVideoRuntime = new AdSurfacingVideoRuntime();
    private boolean featureEligibility = false;

    private boolean loadRuntime() {
        String runtime1 = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("w2e_surfacing_var1");
        String runtime2 = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("w2e_surfacing_var2");
        int variant = Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant("admon_w2e_surfacing");
        if (variant == 0) {
            return false;
        }
        // Any non-zero variant other than 1 uses the second string, so variant 3 also reads
        // w2e_surfacing_var2.
        String runtimeData = (variant == 1) ? runtime1 : runtime2;
        return adSurfacingVideoRuntime.loadAdInfraVideoRuntime(runtimeData);
    }

    public JSONObject getRuntimeJsonObject() {
        return adSurfacingVideoRuntime.getRuntimeJSONObject();
    }

    public void initialize() {
        if (!loadRuntime()) {
            return;
        }
        featureEligibility = true;
    }

    public boolean isFeatureEligible() {
        return featureEligibility;
    }
}
