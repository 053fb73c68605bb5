/*
 * Decides whether the banner load-failure retry feature is on for this user and holds the retry
 * settings it runs with. initialize() must be called first. It checks the game's feature switch,
 * then picks one of two runtime strings by experiment variant. It parses that string into the
 * runtime object and finally compares the user's calendar day against its minDiff.
 * isFeatureEnabled() stays false unless every step passes.
 */
package in.mellavo.admon.src.admonNetwork.max.features.banner.loadFailRetry;

import android.util.Log;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;

public class BannerLoadFailRetry {

    private final BannerLoadFailRetryRuntime bannerLoadFailRetryRuntime;
    /**
     * Only ever set to true, and only by updateEligibility, so a failed initialize leaves it
     * false.
     */
    private boolean isFeatureEnabled = false;

    public BannerLoadFailRetry() {
        bannerLoadFailRetryRuntime = new BannerLoadFailRetryRuntime();
    }

    /**
     * Both runtime strings must be valid even though only one is used. A variant other than 1 or 2
     * leaves data as "", which splits into one part, so the runtime parse returns false.
     */
    private boolean loadRuntime() {
        String runtimeVariant1, runtimeVariant2, data;
        runtimeVariant1 = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_banner_retry_var1");
        runtimeVariant2 = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_banner_retry_var2");
        if (MediationUtil.isStringValid(runtimeVariant1) && MediationUtil.isStringValid(runtimeVariant2)) {
            int experimentVariant = Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant("admon_banner_retry_new");
            String experimentVarStr = "";
            if (experimentVariant == 1) {
                experimentVarStr = runtimeVariant1;
            } else if (experimentVariant == 2) {
                experimentVarStr = runtimeVariant2;
            }
            data = experimentVarStr;
        } else {
            return false;
        }
        return bannerLoadFailRetryRuntime.loadRuntime(data);
    }

    private void updateEligibility() {
        int userCohort = Mediation.getInstance().gameSpecificAdmonCallback.getCalendarDayOfUser();
        // Example: minDiff 3 with user day 2 stays disabled, while day 3 or later enables the
        // feature.
        if (userCohort < bannerLoadFailRetryRuntime.minDiff) {
            // user not eligible;
            Log.d("WordBliss", "mediation log: max: feature: banner: retry: feature not enabled " + userCohort);
            return;
        }
        isFeatureEnabled = true;
        Log.d("WordBliss", "mediation log: max: feature: banner: retry: feature enabled");
    }

    public void initialize() {
        if (!Mediation.getInstance().gameSpecificAdmonCallback.getIsBannerLoadFailRetryEnabled()) {
            Log.d("WordBliss", "mediation log: max: feature: banner: retry: feature switch is off or callback is null");
            return;
        }
        // Eligibility is checked only after a successful parse, so minDiff holds the configured
        // value rather than its default of 0.
        if (!loadRuntime())
            return;
        updateEligibility();
    }

    public boolean isFeatureEnabled() {
        return isFeatureEnabled;
    }

    public BannerLoadFailRetryRuntime getBannerLoadFailRetryRuntime() {
        return bannerLoadFailRetryRuntime;
    }
}
