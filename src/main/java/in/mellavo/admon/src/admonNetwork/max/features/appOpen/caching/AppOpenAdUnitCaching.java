/*
 * Gates the app-open ad caching feature. init checks that a game callback exists and the server
 * flag is on, then asks the runtime object to parse its config; only a successful parse marks the
 * user eligible. Callers read the parsed settings through getAppOpenCachingRuntime and may
 * override eligibility with setFeatureEligibility.
 */
package in.mellavo.admon.src.admonNetwork.max.features.appOpen.caching;

import android.util.Log;

import in.mellavo.admon.src.controller.GameSpecificAdmonCallback;
import in.mellavo.admon.src.controller.Mediation;

public class AppOpenAdUnitCaching {
    private final Mediation mediation;
    private final AppOpenAdUnitCachingRuntime appOpenAdUnitCachingRuntime;
    private boolean featureEligibility = false;

    public AppOpenAdUnitCaching(Mediation mediation) {
        this.mediation = mediation;
        this.appOpenAdUnitCachingRuntime = new AppOpenAdUnitCachingRuntime();
    }

    /**
     * A failed or rejected runtime parse leaves eligibility false, so the feature stays off when
     * the config is missing or malformed.
     */
    private void updateUserEligibility() {
        if (!appOpenAdUnitCachingRuntime.loadRuntime(mediation))
            return;

        featureEligibility = true;
        Log.d("WordBliss", "mediation log: max: feature: multiple appOpen: feature enable");
    }

    public AppOpenAdUnitCachingRuntime getAppOpenCachingRuntime() {
        return appOpenAdUnitCachingRuntime;
    }

    public boolean getFeatureEligibility() {
        return featureEligibility;
    }

    public void init() {
        GameSpecificAdmonCallback gameSpecificAdmonCallback = mediation.gameSpecificAdmonCallback;
        if (gameSpecificAdmonCallback == null || !gameSpecificAdmonCallback.getIsAppOpenCachingEnabled())
            return;

        // Runs only after the null check above, which loadRuntime relies on because it reads the
        // callback without checking it.
        updateUserEligibility();
    }

    /**
     * Lets code elsewhere switch the feature off or on after init, overriding the parse result.
     */
    public void setFeatureEligibility(boolean featureEligibility) {
        this.featureEligibility = featureEligibility;
    }
}
