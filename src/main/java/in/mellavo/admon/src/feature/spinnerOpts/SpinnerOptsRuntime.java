/*
 * Parses one colon-separated spinner runtime into values picked for the user's cohort bucket.
 * Field 0 is the on/off switch, field 1 is the "_"-separated list of integer buckets, and fields 2
 * to 8 each hold one value per bucket. Fields 5 and 6 separate buckets with "@" and split the
 * chosen part on "_" into a list. The bucket index is computed once and used for every field, and
 * any field whose bucket count differs marks the whole runtime invalid.
 */
package in.mellavo.admon.src.feature.spinnerOpts;

import android.util.Log;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class SpinnerOptsRuntime {
    private boolean featureEnableSwitch = false;
    private boolean runtimesLoaded = false;
    /**
     * Starts true and is only ever set to false, so one mismatched field makes the whole runtime
     * invalid.
     */
    private boolean isBucketsLengthValid = true;
    private int cohortBucketLength = 0;
    private String maxSpinsRuntime;
    private String extraSpins;
    private String spinGrantIntervalRuntime;
    private String maxVideoCapsSpinner;
    private List<String> rewardSpinRuntime;
    private List<String> probabilitySpinRuntime;
    private String minWalletBalanceThreshold;

    /**
     * Scans from the last bucket backwards and keeps the first bucket that
     * MediationUtil.isUserCohortEligible accepts for the user's calendar day, so later buckets
     * win. With no match the index is 0.
     */
    private int getCohortBucketIndex(List<Integer> cohortBucketsRuntime) {
        int userCohort = Mediation.getInstance().gameSpecificAdmonCallback.getCalendarDayOfUser();
        int idx = 0;
        for (int i = cohortBucketsRuntime.size() - 1; i >= 0; i--) {
            if (MediationUtil.isUserCohortEligible(cohortBucketsRuntime.get(i), userCohort)) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    /**
     * With buckets "0_7_30" the length is 3. Then "3_5_8" at index 1 gives "5", while "3_5" has
     * only 2 parts, so it gives "-1" and clears isBucketsLengthValid.
     */
    private String getRuntimeBasedOnCohort(String runtimes, int idx, String delimiter) {
        String[] runtimeArr = runtimes.split(delimiter);
        if (runtimeArr.length != this.cohortBucketLength) {
            this.isBucketsLengthValid = false;
            return "-1";
        }
        return runtimeArr[idx];
    }

    public String getExtraSpinTimeRuntime() {
        // The stored value is multiplied by 60, so "10" becomes "600". A non-numeric value makes
        // Integer.parseInt throw.
        return String.valueOf(Integer.parseInt(spinGrantIntervalRuntime) * 60);
    }

    public String getExtraSpinsRuntime() {
        return extraSpins;
    }

    public boolean getFeatureEnableSwitch() {
        return featureEnableSwitch;
    }

    public boolean getIsBucketsLengthValid() {
        return isBucketsLengthValid;
    }

    public boolean getIsRuntimeLoaded() {
        return runtimesLoaded;
    }

    public String getMaxSpinsRuntime() {
        return maxSpinsRuntime;
    }

    public String getMinWalletBalanceThreshold() {
        return minWalletBalanceThreshold;
    }

    public List<String> getProbabilitySpinRuntime() {
        return probabilitySpinRuntime;
    }

    public List<String> getRewardSpin() {
        return rewardSpinRuntime;
    }

    public String getVideoCapsSpinner() {
        return maxVideoCapsSpinner;
    }

    /**
     * An invalid string, or one with fewer than 9 fields, returns with nothing set. Take
     * "1:0_7_30:3_5_8:10_15_20:2_3_4:10_20@15_25@20_30:50_50@60_40@70_30:100_200_300:1_2_3": it
     * enables the feature with three buckets. If bucket 1 is chosen, maxSpins is "5", the interval
     * "15", the video cap "3", the reward list [15, 25], the probability list [60, 40], the wallet
     * threshold "200" and extra spins "2".
     */
    public void loadRuntimes(String runtimes) {
        if (!MediationUtil.isStringValid(runtimes))
            return;

        try {
            String[] runtimeStrArr = runtimes.split(":");
            if (runtimeStrArr.length < 9)
                return;

            featureEnableSwitch = runtimeStrArr[0].equals("1");
            List<Integer> cohortBucketsRuntime = Arrays.stream(runtimeStrArr[1].split("_")).map(Integer::parseInt).collect(Collectors.toList());

            int cohortBucket = getCohortBucketIndex(cohortBucketsRuntime);

            // Must be set before the getRuntimeBasedOnCohort calls below, because they compare
            // each field's bucket count against it.
            cohortBucketLength = cohortBucketsRuntime.size();

            maxSpinsRuntime = getRuntimeBasedOnCohort(runtimeStrArr[2], cohortBucket, "_");
            spinGrantIntervalRuntime = getRuntimeBasedOnCohort(runtimeStrArr[3], cohortBucket, "_");
            maxVideoCapsSpinner = getRuntimeBasedOnCohort(runtimeStrArr[4], cohortBucket, "_");
            rewardSpinRuntime = Arrays.stream(getRuntimeBasedOnCohort(runtimeStrArr[5], cohortBucket, "@").split("_")).collect(Collectors.toList());
            probabilitySpinRuntime = Arrays.stream(getRuntimeBasedOnCohort(runtimeStrArr[6], cohortBucket, "@").split("_")).collect(Collectors.toList());
            minWalletBalanceThreshold = getRuntimeBasedOnCohort(runtimeStrArr[7], cohortBucket, "_");
            extraSpins = getRuntimeBasedOnCohort(runtimeStrArr[8], cohortBucket, "_");

            // Reached only when every field has parsed. An exception above leaves this false, but
            // fields already assigned, such as the switch, keep their new values.
            runtimesLoaded = true;

            Log.d("WordBliss", "mediation log: Runtime: SpinnerOpts: featureEnableSwitch = " + featureEnableSwitch);
            Log.d("WordBliss", "mediation log: Runtime: SpinnerOpts: cohortBucketsRuntime = " + cohortBucketsRuntime);
            Log.d("WordBliss", "mediation log: Runtime: SpinnerOpts: maxSpinsRuntime = " + maxSpinsRuntime);
            Log.d("WordBliss", "mediation log: Runtime: SpinnerOpts: extraSpinTimeRuntime = " + spinGrantIntervalRuntime);
            Log.d("WordBliss", "mediation log: Runtime: SpinnerOpts: videoCapsSpinner = " + maxVideoCapsSpinner);
            Log.d("WordBliss", "mediation log: Runtime: SpinnerOpts: rewardSpin = " + rewardSpinRuntime);
            Log.d("WordBliss", "mediation log: Runtime: SpinnerOpts: probabilitySpin = " + probabilitySpinRuntime);
            Log.d("WordBliss", "mediation log: Runtime: SpinnerOpts: minWalletBalanceThreshold = " + minWalletBalanceThreshold);
        } catch (Exception e) {
            Analytics.logException(e);
            Log.d("WordBliss", "mediation log: feature: SpinnerOpts: error while parsing runtimes e = " + e);
        }
    }
}
