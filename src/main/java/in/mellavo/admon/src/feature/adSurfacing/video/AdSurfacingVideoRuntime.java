/*
 * Parses a colon-separated video surfacing runtime into a JSON map of key to value, with the keys
 * listed by the game's runtime config. The first two segments hold underscore-separated cohort
 * buckets for payers and non-payers. Each later segment is either a single value or an underscore
 * list with one entry per bucket. initialiseCohortBuckets must run before getRuntimeValue so that
 * bucket sizes and indices are set, and validListData is shared across calls and becomes the load
 * result.
 */
package in.mellavo.admon.src.feature.adSurfacing.video;

import android.util.Log;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.GameSpecificRuntime;
import in.mellavo.admon.src.supplemental.GameSpecificRuntimeConfig;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class AdSurfacingVideoRuntime {

    public JSONObject runtimeMap = new JSONObject();
    /**
     * Starts true and can only drop to false; once it is false, every later list segment falls
     * back to its first entry.
     */
    boolean validListData = true;
    private int cohortSizePayer;
    private int cohortSizeNonPayer;
    private int cohortIndexPayer;
    private int cohortIndexNonPayer;

    public JSONObject getRuntimeJSONObject() {
        return runtimeMap;
    }

    public String getRuntimeValue(String parentData, String runtimeKey) {
        // Keys starting with "p" use the payer buckets, and all other keys use the non-payer
        // buckets.
        boolean isPayer = runtimeKey.startsWith("p");
        String[] splitArray = parentData.split("_");
        int cohortSize = isPayer ? cohortSizePayer : cohortSizeNonPayer;
        int bucketIndex = isPayer ? cohortIndexPayer : cohortIndexNonPayer;
        if (splitArray.length > 1 && validListData) {
            // The entry is returned even when the length disagrees, and the mismatch only surfaces
            // as a false load result. Example: with three non-payer buckets and index 1, "5_8_12"
            // yields "8", and "5_8" also yields "8" but clears the flag. An index past the end
            // throws, which the loader catches.
            validListData = (cohortSize == splitArray.length) ? true : false;
            return splitArray[bucketIndex];
        }
        // Single values apply to every user and are also the fallback once validListData has
        // dropped.
        return splitArray[0];
    }

    public void initialiseCohortBuckets(String[] runtimeData) {
        // A non-integer bucket entry throws NumberFormatException, which reaches the catch in
        // loadAdInfraVideoRuntime.
        List<Integer> localCohortBucketPayer = Arrays.stream(runtimeData[0].split("_")).map(Integer::parseInt).collect(Collectors.toList());
        List<Integer> localCohortBucketNonPayer = Arrays.stream(runtimeData[1].split("_")).map(Integer::parseInt).collect(Collectors.toList());
        int localCohortDay = Mediation.getInstance().gameSpecificAdmonCallback.getCalendarDayOfUser();
        cohortSizePayer = localCohortBucketPayer.size();
        cohortSizeNonPayer = localCohortBucketNonPayer.size();
        // Each list's bucket index comes from MediationUtil.getCohortBucketIndex, given the user's
        // calendar day.
        cohortIndexPayer = MediationUtil.getCohortBucketIndex(localCohortBucketPayer, localCohortDay);
        cohortIndexNonPayer = MediationUtil.getCohortBucketIndex(localCohortBucketNonPayer, localCohortDay);
        Log.d("WordBliss", "mediation log: adSurfacing: cohortBucketPayer =" + localCohortBucketPayer);
        Log.d("WordBliss", "mediation log: adSurfacing: cohortBucketNonPayer =" + localCohortBucketNonPayer);
    }

    public boolean loadAdInfraVideoRuntime(String runtimeDataString) {
        try {
            if (!MediationUtil.isStringValid(runtimeDataString)) {
                return false;
            }
            final String[] split = runtimeDataString.split(":");
            final GameSpecificRuntimeConfig runtimeConfig = GameSpecificRuntime.getRuntimeObjectForRV(Mediation.getInstance().gameSpecificAdmonCallback.getGameId());
            // Extra segments beyond the config's key count are ignored, while fewer segments than
            // keys rejects the whole string.
            if(split.length < runtimeConfig.runtimesToLoad.size()) {
                return false;
            }
            if (runtimeConfig.isCohortBucketEnabled) {
                initialiseCohortBuckets(split);
            }
            // Starts at 2 because segments 0 and 1 hold the bucket lists whether or not bucketing
            // is enabled; key i is read from segment i.
            for (int i = 2; i < runtimeConfig.runtimesToLoad.size(); i++) {
                String key = runtimeConfig.runtimesToLoad.get(i);
                String allRuntimeData = getRuntimeValue(split[i], key);
                runtimeMap.put(key, allRuntimeData);
                Log.d("WordBliss", "mediation log: adSurfacing: video: runtime Key = " + key + " runtimeValue = " + allRuntimeData);
            }
        } catch (Exception e) {
            Log.d("WordBliss", "mediation log: adSurfacing: video: error while reading runtime values " + e.getMessage());
            Analytics.logException(e);
            return false;
        }
        // Can return false even though the map already holds the parsed values.
        return validListData;
    }

}
