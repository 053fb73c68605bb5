/*
 * Turns one colon-separated runtime string into the interstitial timing values, coin grant and
 * switches that the feature class in this package reads from its protected fields. loadRuntime
 * needs at least eight fields; it sets the session start delay, then updateBucketData picks cohort
 * day boundaries and cooldown lists from the runtime or the built-in defaults by payer status.
 * computeBucketData then picks one value per list from the user's calendar day. Any parse
 * exception makes loadRuntime return false, and fields set before the failure keep their new
 * values.
 */
package in.mellavo.admon.src.feature.itAdOnTime;

import android.util.Log;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

// runtime format: sessionStartDelay : cohortDayBuckets : nonPayerCooldowns@minCooldownsSinceLastRv : payerCooldowns@minCooldownsSinceLastRv : coinGrants : toasterSwitch : forceCloseItVariant : dtBuildInclusionSwitch
public class ITAdOnTimeRuntime {
    /**
     * Seconds; the feature class multiplies scheduled values by 1000 for the handler delay.
     */
    protected int sessionStartDelay = 120;
    private final String cohortBucket = "0_7_30_120"; // starting calendar day of each user cohort
    private final String cooldownNonPayerBucket = "300_180_90_60@60_30_30_30";
    private final String cooldownPayerBucket = "360_240_180_120@240_180_120_60";
    private final String coinsGrantBucket = "5_4_2_1";
    protected boolean toasterSwitch = true;
    protected int forceCloseITVariant = 0;
    protected boolean dtBuildInclusionSwitch = false;
    protected int itCooldownTime = 120; // default it CD close to 2 minutes
    protected int minCooldownSinceLastRv = 30; // default 30 seconds after last Rv
    protected int coinGrantVal = 0;

    /**
     * The four lists must have equal length, else nothing is set. Index i is chosen when cohort[i]
     * <= day < cohort[i+1]. With defaults 0_7_30_120 and a non-payer on day 10, index 1 gives
     * cooldown 180, min 30 and 4 coins.
     */
    private boolean computeBucketData(String[] cohortNewBucket, String[] itCooldownValues, String[] minCooldownSinceLastRvValues, String[] itCountValues) {
        if(cohortNewBucket.length != itCooldownValues.length || cohortNewBucket.length != minCooldownSinceLastRvValues.length || cohortNewBucket.length != itCountValues.length) {
            return false;
        }

        int userDay = Mediation.getInstance().gameSpecificAdmonCallback.getCalendarDayOfUser();

        // calculate index into bucket array to read the value for CD and Min CD time
        int bucketIndex = -1;
        for(int index=0;index<cohortNewBucket.length-1; index++) {
            if(userDay >= Integer.parseInt(cohortNewBucket[index]) && userDay < Integer.parseInt(cohortNewBucket[index+1])) {
                bucketIndex = index;
                break;
            }
        }
        // No range matched: the day is at or past the last boundary or below the first, so the
        // last bucket is used (day 200 gives 60, 30 and 1).
        if(bucketIndex == -1) {
            bucketIndex = cohortNewBucket.length - 1;
        }

        itCooldownTime = Integer.parseInt(itCooldownValues[bucketIndex]);
        minCooldownSinceLastRv = Integer.parseInt(minCooldownSinceLastRvValues[bucketIndex]);
        coinGrantVal = Integer.parseInt(itCountValues[bucketIndex]);
        return true;
    }

    /**
     * Field 1 overrides the cohort boundaries, and "-1" there turns the feature off. Payers take
     * field 3 when it is valid. Non-payers take field 2 when it is valid, else field 3 when it is
     * valid. A cooldown field without exactly one "@" keeps the default lists. Field 4 overrides
     * coin grants.
     */
    private boolean updateBucketData(String[] runtimeBucketFormatValues) {
        String[] cohortNewBucket = cohortBucket.split("_");
        if(MediationUtil.isStringValid(runtimeBucketFormatValues[1])){
            if (runtimeBucketFormatValues[1].equals("-1"))
                return false;
            cohortNewBucket = runtimeBucketFormatValues[1].split("_");
        }
        // Only the exact string "1" counts as payer.
        boolean isPayer = Mediation.getInstance().gameSpecificAdmonCallback.getIsPayer().equals("1");
        String cooldownDefaultBucket = isPayer ? cooldownPayerBucket : cooldownNonPayerBucket; // CD bucket format - cooldowns@minCooldownsSinceLastRv
        String[] defaultDayBucketSplits = cooldownDefaultBucket.split("@"); // to get default non-Payer and payer buckets for IT CD and minCDsinceLastRv

        String[] itCooldownValues = defaultDayBucketSplits[0].split("_");
        String[] minCooldownSinceLastRvValues = defaultDayBucketSplits[1].split("_");
        if(isPayer || !MediationUtil.isStringValid(runtimeBucketFormatValues[2])) {
            // if user is Payer OR if Admon Runtime for non payer cooldown is not valid, then use the payer cooldown runtime when valid, else keep the default bucket
            if(MediationUtil.isStringValid(runtimeBucketFormatValues[3])) {
                String[] cooldownSplitBuckets = runtimeBucketFormatValues[3].split("@");
                if(cooldownSplitBuckets.length != 2) {
                    // invalid bucket data
                }
                else {
                    itCooldownValues = cooldownSplitBuckets[0].split("_");
                    minCooldownSinceLastRvValues = cooldownSplitBuckets[1].split("_");
                }
            }
        }
        else {
            String[] cooldownSplitBuckets = runtimeBucketFormatValues[2].split("@"); // non payer cooldown runtime
            if (cooldownSplitBuckets.length != 2) {
                // invalid bucket data
            } else {
                itCooldownValues = cooldownSplitBuckets[0].split("_");
                minCooldownSinceLastRvValues = cooldownSplitBuckets[1].split("_");
            }
        }

        // Coin grants are not split by payer status.
        String[] defaultItCountValues = coinsGrantBucket.split("_");
        String[] itCountValues = MediationUtil.isStringValid(runtimeBucketFormatValues[4]) ? runtimeBucketFormatValues[4].split("_") : defaultItCountValues; // coin grants
        return computeBucketData(cohortNewBucket, itCooldownValues, minCooldownSinceLastRvValues, itCountValues);
    }

    public boolean loadRuntime(String data) {
        try {
            // The -1 limit keeps trailing empty fields, so "120:::::::" still yields eight values,
            // each empty one keeping its default.
            String[] values = data.split(":", -1);
            // Fields past the eighth are ignored.
            if (values.length < 8) //array index 0 to 7 for 8 values
                return false;

            if (MediationUtil.isStringValid(values[0]))
                sessionStartDelay = Integer.parseInt(values[0]);

            // A disabled cohort field or list length mismatch fails the whole load before fields 5
            // to 7 are read.
            if(!updateBucketData(values)) {
                return false;
            }

            // Any number other than 1 turns the toaster off; non-numeric text throws and fails the
            // load.
            if (MediationUtil.isStringValid(values[5]))
                toasterSwitch = Integer.parseInt(values[5]) == 1;

            if (MediationUtil.isStringValid(values[6]))
                forceCloseITVariant = Integer.parseInt(values[6]);

            // Checked by the feature class only on DT builds; without 1 the feature stays off
            // there.
            if (MediationUtil.isStringValid(values[7]))
                dtBuildInclusionSwitch = Integer.parseInt(values[7]) == 1;

            Log.d("WordBliss", "mediation log: feature: interstitial time: runtime: sessionStartDelay: " + sessionStartDelay);
            Log.d("WordBliss", "mediation log: feature: interstitial time: runtime: itCooldownTime: " + itCooldownTime);
            Log.d("WordBliss", "mediation log: feature: interstitial time: runtime: minCooldownSinceLastRv: " + minCooldownSinceLastRv);
            Log.d("WordBliss", "mediation log: feature: interstitial time: runtime: coinGrantVal: " + coinGrantVal);
            Log.d("WordBliss", "mediation log: feature: interstitial time: runtime: toasterSwitch: " + toasterSwitch);
            Log.d("WordBliss", "mediation log: feature: interstitial time: runtime: forceCloseVariant: " + forceCloseITVariant);
            Log.d("WordBliss", "mediation log: feature: interstitial time: runtime: dtBuildSwitch: " + dtBuildInclusionSwitch);
            return true;
        } catch (Exception e) {
            // NumberFormatException from any field and an index past a list's end both land here.
            Log.d("WordBliss", "mediation log: feature: interstitial time: runtime: exception while parsing runtimes " + e.getMessage());
            Analytics.logException(e);
            return false;
        }
    }


}
