/*
 * Holds two tunables for the init-delay feature, the puzzle offset nValue and the PSPN flow
 * switch, parsed from a two-part colon string. Each part is parsed only when
 * MediationUtil.isStringValid accepts it; otherwise that field keeps its current value.
 */
package in.mellavo.admon.src.feature.adsSdkInitDelay;

import android.util.Log;

import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

public class AdsSdkInitDelayRuntime {
    protected int nValue = 2;
    protected int pspnFlow = 1;

    public void loadRuntime(String runtimeData) {
        if (runtimeData == null || runtimeData.isEmpty()) {
            return;
        }
        try {
            // The limit of -1 keeps trailing empty segments, so a string like "5:" still yields
            // two parts and passes the length check.
            String[] runtimeParts = runtimeData.split(":", -1);
            if (runtimeParts.length < 2) {
                return;
            }
            if (MediationUtil.isStringValid(runtimeParts[0])) {
                nValue = Integer.parseInt(runtimeParts[0]);
            }
            if (MediationUtil.isStringValid(runtimeParts[1])) {
                pspnFlow = Integer.parseInt(runtimeParts[1]);
            }
            Log.d("WordBliss", "mediation log: max: feature: Ads Sdk Init Delay: runtime: nValue: " + nValue);
            Log.d("WordBliss", "mediation log: max: feature: Ads Sdk Init Delay: runtime: pspnFlow: " + pspnFlow);
        } catch (Exception e) {
            Log.d("WordBliss", "mediation log: max: feature: Ads Sdk Init Delay: runtime: exception while parsing runtime " + e.getMessage());
            Analytics.logException(e);
        }
    }
}
