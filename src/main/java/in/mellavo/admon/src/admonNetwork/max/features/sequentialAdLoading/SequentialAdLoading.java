/*
 * Disables b2b loading of MAX interstitial and rewarded ad units for users whose calendar day
 * falls in a configured window. initialize runs once a runtime loads: it picks one of two runtime
 * strings by experiment variant, parses it through SequentialAdLoadingRuntime and sets the two
 * disable flags. checkAndDisableB2bAdUnitLoad then turns the stored ad unit JSON into a comma list
 * passed to the AppLovin SDK. The shouldDisable methods answer from the same flags and runtime
 * values, so both return false until initialize has succeeded.
 */
package in.mellavo.admon.src.admonNetwork.max.features.sequentialAdLoading;

import android.util.Log;

import com.applovin.sdk.AppLovinSdk;

import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.model.FileManager;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

import java.util.Iterator;
import java.util.StringJoiner;

import org.json.JSONObject;

public class SequentialAdLoading {

    private boolean initDone = false;
    private final SequentialAdLoadingRuntime sequentialAdLoadingRuntime;
    private boolean isItSequentialLoadingDisabled = false;
    private boolean isRvSequentialLoadingDisabled = false;

    public SequentialAdLoading() {
      sequentialAdLoadingRuntime = new SequentialAdLoadingRuntime();
    }

    /**
     * Collects ids whose slot is disabled: INTERSTITIAL follows the IT flag, VIDEO the RV flag,
     * and RV_BACKFILL either flag; other keys and empty ids are skipped. With IT on and RV off,
     * the INTERSTITIAL and RV_BACKFILL ids come back joined by a comma. A parse error returns an
     * empty string, the same as nothing to disable.
     */
    private String getAdUnitsDataToDisable(String adUnits) {
        try {
            StringJoiner joiner = new StringJoiner(",");
            JSONObject adUnitsData = new JSONObject(adUnits);
            Iterator<String> keys = adUnitsData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String adUnitId = adUnitsData.getString(key);
                boolean addAdUnit;
                switch (key) {
                    case "INTERSTITIAL":
                        addAdUnit = isItSequentialLoadingDisabled;
                        break;
                    case "VIDEO":
                        addAdUnit = isRvSequentialLoadingDisabled;
                        break;
                    case "RV_BACKFILL":
                        addAdUnit = isItSequentialLoadingDisabled || isRvSequentialLoadingDisabled;
                        break;
                    default:
                        continue;
                }
                if (addAdUnit && !adUnitId.isEmpty()) {
                    Log.d("WordBliss", "mediation log: max: feature: sequentialLoading: appending adUnits for b2b disabling: " + adUnitId);
                    joiner.add(adUnitId);
                }
            }
            return joiner.toString();
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return "";
    }

    private boolean loadRuntime() {
        String runtimes1 = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_sequential_switch_set1");
        String runtimes2 = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_sequential_switch_set2");
        if (!MediationUtil.isStringValid(runtimes1) || !MediationUtil.isStringValid(runtimes2))
            return false;
        String activeRuntime = "";
        // Variant 1 uses set1 and variant 2 set2; any other variant leaves an empty runtime, which
        // splits into a single part and fails the three-part check.
        switch (Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant("admon_sequential_loading")) {
            case 1:
                activeRuntime = runtimes1;
                break;
            case 2:
                activeRuntime = runtimes2;
                break;
        }
        return sequentialAdLoadingRuntime.loadRuntime(activeRuntime);
    }

    /**
     * Each flag is set when the user day lies in its window, both ends inclusive: itMinDiff 3 with
     * itMaxDiff 7 covers days 3 through 7, and with itMaxDiff -1 any day from 3 on. The flags are
     * only ever set here, never cleared.
     */
    private void updateFeatureEligibility() {
        int userDay = Mediation.getInstance().gameSpecificAdmonCallback.getCalendarDayOfUser();
        // A negative min diff means the window is not configured; max diff -1 means no upper bound
        boolean itLowExcl = sequentialAdLoadingRuntime.itMinDiff >= 0 && userDay >= sequentialAdLoadingRuntime.itMinDiff;
        boolean itUpperIncl = sequentialAdLoadingRuntime.itMaxDiff == -1 || userDay <= sequentialAdLoadingRuntime.itMaxDiff;
        if (itLowExcl && itUpperIncl)
            isItSequentialLoadingDisabled = true;

        boolean rvLowExcl = sequentialAdLoadingRuntime.rvMinDiff >= 0 && userDay >= sequentialAdLoadingRuntime.rvMinDiff;
        boolean rvUpperIncl = sequentialAdLoadingRuntime.rvMaxDiff == -1 || userDay <= sequentialAdLoadingRuntime.rvMaxDiff;
        if (rvLowExcl && rvUpperIncl)
            isRvSequentialLoadingDisabled = true;


        Log.d("WordBliss", "mediation log: max: feature: sequentialLoading: featureEligible: " + isItSequentialLoadingDisabled + " " + isRvSequentialLoadingDisabled);
    }

    /**
     * If any id qualifies, passes the comma list to AppLovin as disable_b2b_ad_unit_ids and tracks
     * the two flags, for example as true@false. Called before initialize, both flags are still
     * false and nothing is disabled.
     */
    public void checkAndDisableB2bAdUnitLoad() {
        String adUnits = FileManager.getStringDataFromSharedPref("prefs_mediation", "ad_units_data");
        if (adUnits.isEmpty())
            return;

        try {
            String adUnitsToBeDisabled = getAdUnitsDataToDisable(adUnits);
            if (!adUnitsToBeDisabled.isEmpty()) {
                Log.d("WordBliss", "mediation log: max: feature: sequentialLoading: disabling b2b adUnits: " + adUnitsToBeDisabled);
                AppLovinSdk.getInstance(Mediation.getInstance().getMActivity()).getSettings().setExtraParameter("disable_b2b_ad_unit_ids", adUnitsToBeDisabled);
                MaxAds.getInstance().sendAdTracking("", "sequential_status","", isItSequentialLoadingDisabled + "@" + isRvSequentialLoadingDisabled, "", "");
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }

    }

    /**
     * initDone is set only after a runtime loads, so a later call can retry once the switch is on
     * and runtime data is valid.
     */
    public void initialize() {
        if (!Mediation.getInstance().gameSpecificAdmonCallback.getIsSequentialLoadingDisableSwitch())
            return;
        if(initDone)
            return;
        if (!loadRuntime())
            return;
        initDone = true;

        updateFeatureEligibility();
    }

    /**
     * For RV backfill units either format's rule can stop retries, so with the IT flag off but the
     * RV flag and disableRvAutoRetries on, this still returns true.
     */
    public boolean shouldDisableItAutoRetries(boolean isRvBackfill) {
        if (isRvBackfill)
            return (isItSequentialLoadingDisabled && sequentialAdLoadingRuntime.disableItAutoRetries) || (isRvSequentialLoadingDisabled && sequentialAdLoadingRuntime.disableRvAutoRetries);
        return isItSequentialLoadingDisabled && sequentialAdLoadingRuntime.disableItAutoRetries;
    }

    public boolean shouldDisableRvAutoRetries() {
        return isRvSequentialLoadingDisabled && sequentialAdLoadingRuntime.disableRvAutoRetries;
    }

}
