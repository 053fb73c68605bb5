/*
 * Parses colon-separated config strings for app-open caching into public fields. loadRuntime
 * fetches a control and a variant config, picks the one whose leading underscore-separated variant
 * list contains the user's experiment variant, and reads five more fields from it. The defaults
 * below stay in effect when loading fails early, but a parse error midway can leave some fields
 * updated and others at their defaults.
 */
package in.mellavo.admon.src.admonNetwork.max.features.appOpen.caching;

import android.util.Log;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

import java.util.Arrays;

public class AppOpenAdUnitCachingRuntime {
    /**
     * Defaults used until loadRuntime overwrites them from the chosen config.
     */
    public int minMemoryAvailable = 1000;
    public int maxAdUnitsAllowed = 3;
    public boolean destroySwitch = false;
    public boolean cpmFloorSwitch = false;
    public double cpmFloorMultiplier1 = 0.6;
    public double cpmFloorMultiplier2 = 0.6;

    /**
     * The control list is checked first, so a variant listed in both configs takes the control
     * config. Example: contArr[0] "1_2", variant 2 returns contArr. A variant in neither list
     * yields an empty array.
     */
    private String[] getFinalRuntimeData(int variant, String[] contArr, String[] varArr) {
        String[] contEligibleVariants = contArr[0].split("_");
        if (Arrays.asList(contEligibleVariants).contains(String.valueOf(variant))) {
            Log.d("WordBliss", "mediation log: max: feature: multiple appOpen: runtime: picking from control runtime, eligible variants: " + Arrays.toString(contEligibleVariants));
            return contArr;
        }

        String[] varEligibleVariants = varArr[0].split("_");
        if (Arrays.asList(varEligibleVariants).contains(String.valueOf(variant))) {
            Log.d("WordBliss", "mediation log: max: feature: multiple appOpen: runtime: picking from var runtime, eligible variants: " + Arrays.toString(varEligibleVariants));
            return varArr;
        }

        return new String[0];
    }

    /**
     * Requires mediation.gameSpecificAdmonCallback to be non-null.
     */
    public boolean loadRuntime(Mediation mediation) {
        String contRuntime = mediation.gameSpecificAdmonCallback.getRuntimeData("admon_appopen_caching_cont");
        String varRuntime = mediation.gameSpecificAdmonCallback.getRuntimeData("admon_appopen_caching_var");
        // Both configs must be valid even though only one is used.
        if (!MediationUtil.isStringValid(contRuntime) || !MediationUtil.isStringValid(varRuntime))
            return false;

        String[] contArr = contRuntime.split(":");
        String[] varArr = varRuntime.split(":");

        // fields: eligible variants, min memory, max ad units, destroy switch, cpm floor switch, cpm floor multipliers
        String[] runtimeData = getFinalRuntimeData(mediation.gameSpecificAdmonCallback.getExperimentVariant("admon_appopen_max"), contArr, varArr);
        // An empty selection or a config with fewer than six fields is rejected without touching
        // any field.
        if (runtimeData.length < 6)
            return false;

        try {
            minMemoryAvailable = Integer.parseInt(runtimeData[1]);
            maxAdUnitsAllowed = Integer.parseInt(runtimeData[2]);
            // Only the value 1 turns a switch on; any other integer turns it off.
            destroySwitch = Integer.parseInt(runtimeData[3]) == 1;
            cpmFloorSwitch = Integer.parseInt(runtimeData[4]) == 1;

            // The multipliers are optional: an invalid field or one without exactly two
            // underscore-separated parts keeps the current multipliers.
            if (MediationUtil.isStringValid(runtimeData[5])) {
                String[] multiplierArr = runtimeData[5].split("_");
                if (multiplierArr.length == 2) {
                    cpmFloorMultiplier1 = Double.parseDouble(multiplierArr[0]);
                    cpmFloorMultiplier2 = Double.parseDouble(multiplierArr[1]);
                }
            }

            Log.d("WordBliss", "mediation log: max: feature: multiple appOpen: runtime: minMemoryAvailable " + minMemoryAvailable);
            Log.d("WordBliss", "mediation log: max: feature: multiple appOpen: runtime: maxAdUnitsAllowed " + maxAdUnitsAllowed);
            Log.d("WordBliss", "mediation log: max: feature: multiple appOpen: runtime: destroySwitch " + destroySwitch);
            Log.d("WordBliss", "mediation log: max: feature: multiple appOpen: runtime: cpmFloorSwitch " + cpmFloorSwitch);
            Log.d("WordBliss", "mediation log: max: feature: multiple appOpen: runtime: cpmFloorMultiplier1 " + cpmFloorMultiplier1);
            Log.d("WordBliss", "mediation log: max: feature: multiple appOpen: runtime: cpmFloorMultiplier2 " + cpmFloorMultiplier2);

            return true;
        } catch (Exception e) {
            Log.d("WordBliss", "mediation log: max: feature: multiple appOpen: runtime: exception while parsing caching runtime " + e.getMessage());
            Analytics.logException(e);
        }

        return false;
    }
}
