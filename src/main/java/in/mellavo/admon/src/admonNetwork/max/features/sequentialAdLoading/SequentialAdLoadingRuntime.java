/*
 * Holds the day windows and retry switches for sequential ad loading, filled from one runtime
 * string by loadRuntime. The -1 and false defaults mean an unset window and retries left on;
 * SequentialAdLoading reads these fields directly.
 */
package in.mellavo.admon.src.admonNetwork.max.features.sequentialAdLoading;

import android.util.Log;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

public class SequentialAdLoadingRuntime {

    protected int itMinDiff = -1;
    protected int itMaxDiff = -1;

    protected int rvMinDiff = -1;
    protected int rvMaxDiff = -1;

    protected boolean disableItAutoRetries = false;
    protected boolean disableRvAutoRetries = false;

    // Runtime format: "itDiffs:rvDiffs:itRetry_rvRetry", each diffs part being "payerMin@payerMax_nonPayerMin@nonPayerMax"
    public boolean loadRuntime(String runtime) {
        // Example: "2@5_0@-1:1@3_4@9:1_0" gives a payer IT days 2 to 5 and RV 1 to 3, a non-payer
        // IT from day 0 with no upper bound and RV 4 to 9, with IT retries disabled and RV retries
        // kept. split drops trailing empty parts, so "a:b:" yields two parts and fails.
        try {
            String[] feats = runtime.split(":");
            if (feats.length < 3)
                return false;
            String[] diffsSet;
            // Only the literal "1" counts as a payer; a payer reads the first half of each diffs
            // part, anyone else the second.
            boolean isPayer = Mediation.getInstance().gameSpecificAdmonCallback.getIsPayer().equals("1");
            if(MediationUtil.isStringValid(feats[0])) {
                diffsSet = feats[0].split("_");
                if(diffsSet.length == 2) {
                    String[] diffs = ( isPayer ? diffsSet[0] : diffsSet[1] ).split("@");
                    // Malformed parts are skipped and keep the earlier values; a non-numeric value
                    // throws and returns false, possibly after itMinDiff has already been updated.
                    if(diffs.length == 2) {
                        this.itMinDiff = Integer.parseInt(diffs[0]);
                        this.itMaxDiff = Integer.parseInt(diffs[1]);
                    }
                }
            }
            if (MediationUtil.isStringValid(feats[1])) {
                diffsSet = feats[1].split("_");
                if(diffsSet.length == 2) {
                    String[] diffs = ( isPayer ? diffsSet[0] : diffsSet[1] ).split("@");
                    if(diffs.length == 2) {
                        this.rvMinDiff = Integer.parseInt(diffs[0]);
                        this.rvMaxDiff = Integer.parseInt(diffs[1]);
                    }
                }
            }
            if(MediationUtil.isStringValid(feats[2])) {
                String[] disableAutoRetries = feats[2].split("_");
                if(disableAutoRetries.length == 2) {
                    this.disableItAutoRetries = Integer.parseInt(disableAutoRetries[0]) == 1;
                    this.disableRvAutoRetries = Integer.parseInt(disableAutoRetries[1]) == 1;
                }
            }
            Log.d("WordBliss", "mediation log: max: feature: sequentialLoading: runtime: itMinDiff: " + itMinDiff);
            Log.d("WordBliss", "mediation log: max: feature: sequentialLoading: runtime: itMaxDiff: " + itMaxDiff);
            Log.d("WordBliss", "mediation log: max: feature: sequentialLoading: runtime: rvMinDiff: " + rvMinDiff);
            Log.d("WordBliss", "mediation log: max: feature: sequentialLoading: runtime: rvMaxDiff: " + rvMaxDiff);
            Log.d("WordBliss", "mediation log: max: feature: sequentialLoading: runtime: disableAutoItRetries: " + disableItAutoRetries);
            Log.d("WordBliss", "mediation log: max: feature: sequentialLoading: runtime: disableAutoRvRetries: " + disableRvAutoRetries);

            return true;
        } catch (Exception e) {
            Log.d("WordBliss", "mediation log: max: feature: sequentialLoading: runtime: exception while parsing runtimes " + e.getMessage());
            Analytics.logException(e);
            return false;
        }
    }
}
