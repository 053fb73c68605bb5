/*
 * Holds the ads-loading-nudge settings parsed from a colon-separated string: the minimum cohort,
 * the payer flag and four integer switches, in that order. Fields keep their defaults (cohort 0,
 * empty flag, switches 1) until loaded. AdsLoadingNudge reads them through the getters only after
 * loadRuntimes returns true.
 */
package in.mellavo.admon.src.feature.adsLoadingNudge;

import android.util.Log;

import in.mellavo.admon.src.supplemental.MediationUtil;

public class AdsLoadingNudgeRuntime {
    private int minCohort = 0;
    private String pnpFlag = "";
    private int itSwitch = 1;
    private int rvSwitch = 1;
    private int itShowDelaySwitch = 1;
    private int rvShowDelaySwitch = 1;

    public int getItShowDelaySwitch() {
        return itShowDelaySwitch;
    }

    protected int getItSwitch() {
        return itSwitch;
    }

    protected int getMinCohort() {
        return minCohort;
    }

    protected String getPnpFlag() {
        return pnpFlag;
    }

    public int getRvShowDelaySwitch() {
        return rvShowDelaySwitch;
    }

    protected int getRvSwitch() {
        return rvSwitch;
    }

    protected boolean loadRuntimes(String runtimeDataString) {
        if (!MediationUtil.isStringValid(runtimeDataString)) {
            return false;
        }
        try {
            String[] runtimeDataArray = runtimeDataString.split(":");
            // Needs at least six segments; any extra segments are ignored.
            if (runtimeDataArray.length < 6) {
                return false;
            }
            // Fields are assigned one at a time, so a non-integer third segment leaves minCohort
            // and pnpFlag updated and the later fields at their prior values, even though the
            // method returns false.
            minCohort = Integer.parseInt(runtimeDataArray[0]);
            pnpFlag = runtimeDataArray[1];
            itSwitch = Integer.parseInt(runtimeDataArray[2]);
            rvSwitch = Integer.parseInt(runtimeDataArray[3]);
            itShowDelaySwitch = Integer.parseInt(runtimeDataArray[4]);
            rvShowDelaySwitch = Integer.parseInt(runtimeDataArray[5]);
            Log.d("WordBliss", "mediation log: adsLoadingNudge: minCohort: " + minCohort);
            Log.d("WordBliss", "mediation log: adsLoadingNudge: pnpFlag: " + pnpFlag);
            Log.d("WordBliss", "mediation log: adsLoadingNudge: itSwitch: " + itSwitch);
            Log.d("WordBliss", "mediation log: adsLoadingNudge: rvSwitch: " + rvSwitch);
            Log.d("WordBliss", "mediation log: adsLoadingNudge: itShowDelaySwitch: " + itShowDelaySwitch);
            Log.d("WordBliss", "mediation log: adsLoadingNudge: rvShowDelaySwitch: " + rvShowDelaySwitch);
        } catch (Exception e) {
            Log.e("WordBliss", "mediation log: adsLoadingNudge: error while parsing runtime: " + e.getMessage());
            return false;
        }
        return true;
    }
}
