/*
 * Picks the payer and non-payer spinner runtimes by experiment variant, checks each for
 * eligibility and sends the result to the JavaScript side on the mediationObj.spinnerOptsData
 * callback. initialize drives everything: it reads two runtime strings and parses them into the
 * two SpinnerOptsRuntime holders. It then stores the per-group enable flags and calls
 * sendDataToNative, which relies on those flags. An empty string is sent when the runtimes are
 * invalid or the current user's group is not enabled.
 */
package in.mellavo.admon.src.feature.spinnerOpts;

import android.util.Log;

import in.mellavo.Util;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

import org.json.JSONObject;

public class SpinnerOpts {
    private final SpinnerOptsRuntime spinnerOptsRuntimePayer = new SpinnerOptsRuntime();
    private final SpinnerOptsRuntime spinnerOptsRuntimeNonPayer = new SpinnerOptsRuntime();
    private boolean featureEnableForPayer = false;
    private boolean featureEnableForNonPayer = false;

    /**
     * All three checks must pass. An unloaded runtime also keeps its switch false, and a bucket
     * count mismatch in any field marks the runtime invalid.
     */
    private boolean checkFeatureEligibility(SpinnerOptsRuntime runtime){
        if (!runtime.getIsRuntimeLoaded()) {
            return false;
        }

        if (!runtime.getFeatureEnableSwitch()) {
            return false;
        }

        if (!runtime.getIsBucketsLengthValid()) {
            return false;
        }
        Log.d("WordBliss", "mediation log: feature: SpinnerOpts: Feature is started");

        return true;
    }

    /**
     * Collects the chosen values for one group into JSON, with the two List fields going in as
     * JSON arrays. Any failure gives "" instead of partial data.
     */
    private String getSpinnerOptsData(SpinnerOptsRuntime runtime) {
        JSONObject spinnerOptsData = new JSONObject();
        try {
            spinnerOptsData.put("probabilityData", runtime.getProbabilitySpinRuntime());
            spinnerOptsData.put("rewardSpinData", runtime.getRewardSpin());
            spinnerOptsData.put("videoCapSpinner", runtime.getVideoCapsSpinner());
            spinnerOptsData.put("grantSpinTime", runtime.getExtraSpinTimeRuntime());
            spinnerOptsData.put("maxSpin", runtime.getMaxSpinsRuntime());
            spinnerOptsData.put("minWalletBalance", runtime.getMinWalletBalanceThreshold());
            spinnerOptsData.put("extraSpins", runtime.getExtraSpinsRuntime());

        } catch (Exception e) {
            Analytics.logException(e);
            return "";
        }
        return spinnerOptsData.toString();
    }

    /**
     * The user's group counts as enabled only when getIsPayer returns "1" with the payer flag set,
     * or "0" with the non-payer flag set; any other value sends "". When enabled, both groups are
     * still sent, joined by "_", with "" for a disabled group. A payer-only case therefore gives
     * "{...}_".
     */
    private void sendDataToNative() {
        boolean sendDataToJS = false;
        String isPayerVal = Mediation.getInstance().gameSpecificAdmonCallback.getIsPayer();

        if (isPayerVal.equals("1") && featureEnableForPayer || isPayerVal.equals("0") && featureEnableForNonPayer) {
            sendDataToJS = true;
        }

        if (sendDataToJS) {
            String payerData = featureEnableForPayer ? getSpinnerOptsData(spinnerOptsRuntimePayer) : "";
            String nonPayerData = featureEnableForNonPayer ? getSpinnerOptsData(spinnerOptsRuntimeNonPayer) : "";
            String data = payerData + "_" + nonPayerData;
            Util.sendJSCallBack("mediationObj.spinnerOptsData", data);
        } else {
            Util.sendJSCallBack("mediationObj.spinnerOptsData", "");
        }
    }

    /**
     * Picks the payer runtime for "1" and the non-payer runtime for any other value, then sends
     * its video cap value. That value is null if the runtime never loaded.
     */
    private void sendFirstSessionTracking(String isPayerVal) {
        SpinnerOptsRuntime currentRuntime = isPayerVal.equals("1") ? spinnerOptsRuntimePayer : spinnerOptsRuntimeNonPayer;
        String videoCapSpinnerVal = currentRuntime.getVideoCapsSpinner();
        Util.sendJSCallBack("mediationObj.spinnerOptsFirstSessionTracking", videoCapSpinnerVal);
    }

    /**
     * Variant 0 stops here with no callback. Variant 1 uses the var1 keys, and any other non-zero
     * variant uses the var2 keys. Both runtimes must be valid strings, or an empty result is sent
     * at once.
     */
    public void initialize() {
        int variant = Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant("admon_spinner_opts");
        if (variant == 0)
            return;

        String key1 = variant == 1 ? "admon_spinner_opts_payer_var1" : "admon_spinner_opts_payer_var2";
        String key2 = variant == 1 ? "admon_spinner_opts_nonpayer_var1" : "admon_spinner_opts_nonpayer_var2";

        String runtime1 = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData(key1);
        String runtime2 = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData(key2);

        if (!MediationUtil.isStringValid(runtime1) || !MediationUtil.isStringValid(runtime2)) {
            Util.sendJSCallBack("mediationObj.spinnerOptsData", "");
            return;
        }

        spinnerOptsRuntimePayer.loadRuntimes(runtime1);
        spinnerOptsRuntimeNonPayer.loadRuntimes(runtime2);

        featureEnableForPayer = checkFeatureEligibility(spinnerOptsRuntimePayer);
        featureEnableForNonPayer = checkFeatureEligibility(spinnerOptsRuntimeNonPayer);

        sendDataToNative();
    }
}
