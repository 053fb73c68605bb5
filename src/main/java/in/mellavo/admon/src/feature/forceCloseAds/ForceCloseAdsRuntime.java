/*
 * Parses three colon-delimited force-close configuration strings, for IT, RV and mid-puzzle ad
 * placements, into protected fields that other code can read. loadRuntimes is the public entry and
 * hands each string to its own private parser. Each parser splits on ':' and reads a switch, a
 * payer flag, index-aligned lists of cohort buckets and close times written as
 * underscore-separated integers, and a lowercased network string. The IT and mid-puzzle strings
 * add a rewarded flag and a third aligned time list. A parse that throws is reported through
 * Analytics and leaves that runtime's parsed flag unchanged.
 */
package in.mellavo.admon.src.feature.forceCloseAds;

import android.util.Log;

import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class ForceCloseAdsRuntime {

    /**
     * True only when the first field is exactly "1"; any other text, such as " 1" or "true",
     * leaves it false.
     */
    protected boolean itSwitch = false;
    protected String itPayerFlag;
    /**
     * Once itRuntimeParsed is true, this list and the two IT time lists have the same length, so
     * entry i of each describes the same bucket.
     */
    protected List<Integer> itCohortBucket;
    protected List<Integer> itForceCloseTime;
    protected String itEnabledNetworks;
    protected boolean forceCloseRvInIt = false;
    protected List<Integer> rvAsItForceCloseTime;
    /**
     * Set only after a full, length-consistent parse; once true, later IT strings are ignored.
     */
    protected boolean itRuntimeParsed = false;

    protected boolean rvSwitch = false;
    protected String rvPayerFlag;
    protected List<Integer> rvCohortBucket;
    protected List<Integer> rvForceCloseTime;
    protected String rvEnabledNetworks;
    /**
     * Same once-only rule as itRuntimeParsed, applied to the RV string.
     */
    protected boolean rvRuntimeParsed = false;

    protected boolean midPuzzleAdSwitch = false;
    protected String midPuzzleAdPayerFlag;
    protected List<Integer> midPuzzleAdCohortBucket;
    protected List<Integer> midPuzzleAdForceCloseTime;
    protected String midPuzzleAdEnabledNetworks;
    protected boolean rvAsMidPuzzleAdShow = false;
    protected List<Integer> rvAsMidPuzzleAdForceCloseTime;
    /**
     * Marks that at least one mid-puzzle string parsed; unlike the IT and RV flags, it does not
     * block later parses.
     */
    protected boolean midPuzzleAdRuntimeParsed = false;

    private void loadItRuntimes(String itForceClose) {
        // Parses at most once: after a successful parse, every later call returns without reading
        // its argument.
        if(!itRuntimeParsed && MediationUtil.isStringValid(itForceClose)) {
            try {
                // String.split drops trailing empty parts, so a string ending in empty fields such
                // as "...:1:" yields fewer parts and fails the count check.
                String[] splitForceCloseInitiate = itForceClose.split(":");
                if(splitForceCloseInitiate.length < 7) {
                    return;
                }

                itSwitch = splitForceCloseInitiate[0].equals("1");
                itPayerFlag = splitForceCloseInitiate[1];
                // "0_10_20" becomes [0, 10, 20]; an empty or non-numeric piece makes parseInt
                // throw, which the catch below reports.
                itCohortBucket = Arrays.stream(splitForceCloseInitiate[2].split("_")).map(Integer::parseInt).collect(Collectors.toList());
                itForceCloseTime = Arrays.stream(splitForceCloseInitiate[3].split("_")).map(Integer::parseInt).collect(Collectors.toList());
                itEnabledNetworks = splitForceCloseInitiate[4].toLowerCase();
                forceCloseRvInIt = splitForceCloseInitiate[5].equals("1");
                rvAsItForceCloseTime = Arrays.stream(splitForceCloseInitiate[6].split("_")).map(Integer::parseInt).collect(Collectors.toList());

                // The three lists are matched by index, so three buckets need exactly three close
                // times and three rewarded-as-IT times. The fields assigned above keep the
                // rejected values, but itRuntimeParsed stays false, so the next call parses again.
                if(itCohortBucket.size() != itForceCloseTime.size() || itCohortBucket.size() != rvAsItForceCloseTime.size()) {
                    Log.d("WordBliss", "mediation log: forceClose: wrong values in IT runtime");
                    return;
                }

                itRuntimeParsed = true;

                Log.d("WordBliss", "mediation log: forceClose: IT: itSwitch: " + itSwitch);
                Log.d("WordBliss", "mediation log: forceClose: IT: itPayerFlag: " + itPayerFlag);
                Log.d("WordBliss", "mediation log: forceClose: IT: itCohortBucket: " + itCohortBucket);
                Log.d("WordBliss", "mediation log: forceClose: IT: itForceCloseTime: " + itForceCloseTime);
                Log.d("WordBliss", "mediation log: forceClose: IT: itEnabledNetworks: " + itEnabledNetworks);
                Log.d("WordBliss", "mediation log: forceClose: IT: forceCloseRvInIt: " + forceCloseRvInIt);
                Log.d("WordBliss", "mediation log: forceClose: IT: rvAsItForceCloseTime: " + rvAsItForceCloseTime);
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
    }

    /**
     * Re-parses on every call with a valid string, so each accepted configuration replaces the one
     * before it.
     */
    private void loadMidPuzzleAdRuntimes(String midPuzzleAdForceClose) {
        if(!MediationUtil.isStringValid(midPuzzleAdForceClose)) {
            return;
        }

        try {
            String[] splitForceCloseInitiate = midPuzzleAdForceClose.split(":");
            if (splitForceCloseInitiate.length < 7) {
                return;
            }

            // Values go into locals first and reach the fields only after the length check, so a
            // malformed or throwing string leaves the previous mid-puzzle configuration intact.
            boolean newSwitch = splitForceCloseInitiate[0].equals("1");
            String newPayerFlag = splitForceCloseInitiate[1];
            List<Integer> newCohortBucket = Arrays.stream(splitForceCloseInitiate[2].split("_")).map(Integer::parseInt).collect(Collectors.toList());
            List<Integer> newForceCloseTime = Arrays.stream(splitForceCloseInitiate[3].split("_")).map(Integer::parseInt).collect(Collectors.toList());
            String newEnabledNetworks = splitForceCloseInitiate[4].toLowerCase();
            boolean newRvAsShow = splitForceCloseInitiate[5].equals("1");
            List<Integer> newRvAsForceCloseTime = Arrays.stream(splitForceCloseInitiate[6].split("_")).map(Integer::parseInt).collect(Collectors.toList());

            if (newCohortBucket.size() != newForceCloseTime.size() || newCohortBucket.size() != newRvAsForceCloseTime.size()) {
                Log.d("WordBliss", "mediation log: forceClose: wrong values in Mid Puzzle runtime");
                return;
            }

            midPuzzleAdSwitch = newSwitch;
            midPuzzleAdPayerFlag = newPayerFlag;
            midPuzzleAdCohortBucket = newCohortBucket;
            midPuzzleAdForceCloseTime = newForceCloseTime;
            midPuzzleAdEnabledNetworks = newEnabledNetworks;
            rvAsMidPuzzleAdShow = newRvAsShow;
            rvAsMidPuzzleAdForceCloseTime = newRvAsForceCloseTime;
            // The flag is set together with the fields, so readers never see it true with
            // half-updated values from this method.
            midPuzzleAdRuntimeParsed = true;

            Log.d("WordBliss", "mediation log: forceClose: Mid Puzzle Ad: midPuzzleAdSwitch: " + midPuzzleAdSwitch);
            Log.d("WordBliss", "mediation log: forceClose: Mid Puzzle Ad: midPuzzleAdPayerFlag: " + midPuzzleAdPayerFlag);
            Log.d("WordBliss", "mediation log: forceClose: Mid Puzzle Ad: midPuzzleAdCohortBucket: " + midPuzzleAdCohortBucket);
            Log.d("WordBliss", "mediation log: forceClose: Mid Puzzle Ad: midPuzzleAdForceCloseTime: " + midPuzzleAdForceCloseTime);
            Log.d("WordBliss", "mediation log: forceClose: Mid Puzzle Ad: midPuzzleAdEnabledNetworks: " + midPuzzleAdEnabledNetworks);
            Log.d("WordBliss", "mediation log: forceClose: Mid Puzzle Ad: rvAsMidPuzzleAdShow: " + rvAsMidPuzzleAdShow);
            Log.d("WordBliss", "mediation log: forceClose: Mid Puzzle Ad: rvAsMidPuzzleAdForceCloseTime: " + rvAsMidPuzzleAdForceCloseTime);
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    private void loadRvRuntimes(String rvForceClose) {
        if(!rvRuntimeParsed && MediationUtil.isStringValid(rvForceClose)) {
            try {
                String[] splitForceCloseRefresh = rvForceClose.split(":");
                // RV strings need only five parts; anything after the fifth is ignored, and there
                // is no rewarded-as-RV time list to align.
                if(splitForceCloseRefresh.length < 5) {
                    return;
                }

                rvSwitch = splitForceCloseRefresh[0].equals("1");
                rvPayerFlag = splitForceCloseRefresh[1];
                rvCohortBucket = Arrays.stream(splitForceCloseRefresh[2].split("_")).map(Integer::parseInt).collect(Collectors.toList());
                rvForceCloseTime = Arrays.stream(splitForceCloseRefresh[3].split("_")).map(Integer::parseInt).collect(Collectors.toList());
                rvEnabledNetworks = splitForceCloseRefresh[4].toLowerCase();

                // Only cohort buckets and close times must match in length here; a mismatch leaves
                // rvRuntimeParsed false so a later call retries.
                if(rvCohortBucket.size() != rvForceCloseTime.size()) {
                    Log.d("WordBliss", "mediation log: forceClose: wrong values in RV runtime");
                    return;
                }

                rvRuntimeParsed = true;
                Log.d("WordBliss", "mediation log: forceClose: RV: rvSwitch: " + rvSwitch);
                Log.d("WordBliss", "mediation log: forceClose: RV: rvPayerFlag: " + rvPayerFlag);
                Log.d("WordBliss", "mediation log: forceClose: RV: rvCohortBucket: " + rvCohortBucket);
                Log.d("WordBliss", "mediation log: forceClose: RV: rvForceCloseTime: " + rvForceCloseTime);
                Log.d("WordBliss", "mediation log: forceClose: RV: rvEnabledNetworks: " + rvEnabledNetworks);
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
    }

    /**
     * Each parser writes only its own fields, so the call order does not matter and one bad string
     * does not stop the others from loading.
     */
    public void loadRuntimes(String itForceClose, String rvForceClose, String midPuzzleAdForceClose) {
        loadItRuntimes(itForceClose);
        loadRvRuntimes(rvForceClose);
        loadMidPuzzleAdRuntimes(midPuzzleAdForceClose);
    }

}
