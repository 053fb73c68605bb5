/*
 * Reads the ads-loading-nudge runtime chosen by the experiment variant. When the user's cohort and
 * payer status qualify, it reports four on/off switches to the game callback as a JSON string.
 * initialize drives the flow, and a zero variant, an unparseable runtime or a failed eligibility
 * check ends it with no callback.
 */
package in.mellavo.admon.src.feature.adsLoadingNudge;

import android.util.Log;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsLoadingNudge {
    private final AdsLoadingNudgeRuntime _adsLoadingNudgeRuntime = new AdsLoadingNudgeRuntime();

    private void checkFeatureEligibility(int userCohort, boolean isPayer) {
        if (!MediationUtil.isUserCohortEligible(_adsLoadingNudgeRuntime.getMinCohort(), userCohort)) {
            return;
        }
        if (!MediationUtil.getPayerFlagEligibility(_adsLoadingNudgeRuntime.getPnpFlag(), isPayer)) {
            return;
        }
        Log.d("WordBliss", "mediation log: max: adsLoadingNudge: checkFeatureEligibility: " + userCohort + " " + isPayer);
        JSONObject configObj = new JSONObject();
        try {
            // Each switch is true only for the exact value 1, so any other number, such as 2,
            // gives false.
            configObj.put("itSwitch", _adsLoadingNudgeRuntime.getItSwitch() == 1 ? true : false);
            configObj.put("rvSwitch", _adsLoadingNudgeRuntime.getRvSwitch() == 1 ? true : false);
            configObj.put("itDelay", _adsLoadingNudgeRuntime.getItShowDelaySwitch() == 1 ? true : false);
            configObj.put("rvDelay", _adsLoadingNudgeRuntime.getRvShowDelaySwitch() == 1 ? true : false);
        } catch (JSONException e) {
            Analytics.logException(e);
        }
        // Runs even after a JSON error, so the callback may receive a partial object string.
        Mediation.getInstance().gameSpecificAdmonCallback.setFeatureEligibilityForAdLoadingNudge(configObj.toString());
    }

    public void initialize(int userCohort, boolean isPayer) {
        int variant = Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant("admon_ads_loading_nudge");
        if (variant == 0) {
            return;
        }
        String runtime1 = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_ads_loading_nudge_var1");
        // Variant 2 selects the second runtime, and every other non-zero variant, such as 1 or 3,
        // uses the first.
        String runtimeData = (variant == 2) ? Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_ads_loading_nudge_var2") : runtime1;
        if (!_adsLoadingNudgeRuntime.loadRuntimes(runtimeData)) {
            return;
        }
        checkFeatureEligibility(userCohort, isPayer);
    }
}
