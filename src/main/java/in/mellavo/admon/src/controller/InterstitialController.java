/*
 * Chooses, ranks and shows interstitial ad units, and reports their state to tracking.
 * getEligibleAdUnitNames builds a colon-separated list from the post-bid interstitial unit, the
 * MAX caching units and, when rewarded-as-interstitial is on, the post-bid rewarded unit.
 * getItAdUnitsToSurface splits that list and, when post-bid or any caching version is on, sorts it
 * by CPM from high to low. The show, retry, tracking and revenue methods read that list. Rewarded
 * and rewarded-backfill units are weighted by multipliers held in the parent class, which the
 * caching setters overwrite. Several entry points return early while mediation initialization is
 * still pending.
 */
package in.mellavo.admon.src.controller;

import android.util.Log;

import androidx.annotation.NonNull;

import in.mellavo.admon.adSources.postbid.PostBidConstants;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.feature.ViewFailRetry.ViewFailRetry;
import in.mellavo.admon.src.feature.itAdOnTime.ITAdOnTime;
import in.mellavo.admon.src.model.DecisionMaker;
import in.mellavo.admon.src.model.FileManager;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

public class InterstitialController extends MediationItController {
    /**
     * Timestamp of the last interstitial show, taken from MediationUtil.getCurrentTimestamp by
     * setLastInterstitialShowTime; it stays 0 until that method is first called.
     */
    private long lastInterstitialShowTime = 0;

    /**
     * Forwards to the on-time feature only when it reports itself eligible; otherwise nothing is
     * scheduled. showAnyAdAvailable calls this with true after a failed show.
     */
    public void checkAndScheduleNextItCall(boolean isIAToBeUsed) {
        ITAdOnTime itAdOnTime = Mediation.getInstance().getFeatureController().getItAdOnTime();
        if(itAdOnTime.getFeatureEligibility()) {
            itAdOnTime.checkAndScheduleNextItCall(isIAToBeUsed);
        }
    }

    /**
     * Weights a unit's CPM onto a common scale for ranking: rewarded units take the rewarded
     * multiplier and rewarded-backfill units take the backfill multiplier, with the rewarded check
     * winning if both apply. For example, CPM 2.0 with a rewarded multiplier of 1.5 gives 3.0; a
     * null unit gives 0, so unknown names rank last.
     */
    public double getAdjustedCpm(AdUnit adUnit) {
        if(Objects.isNull(adUnit)) return 0;
        double cpm = adUnit.getCpm();
        if (adUnit.isRewardedAdUnit()) cpm *= this.getRvMultiplierValue();
        else if(adUnit.isRvBackfillAdUnit()) cpm *= this.getRvbMultiplierValue();
        return cpm;
    }

    /**
     * Returns only the factor, not a CPM, and chooses it from the shown-as-interstitial flags
     * rather than the unit type that getAdjustedCpm uses; anything else gets 1.0. adUnit must be
     * non-null here.
     */
    public double getCpmComparisonMultiplier(AdUnit adUnit) {
        double cpmInGlobalCpmUnit = 1.0;
        if(adUnit.isRewardedVideoShownAsInterstitial()) {
            cpmInGlobalCpmUnit = getRvMultiplierValue();
        } else if(adUnit.isRvBackfillShownAsInterstitial()) {
            cpmInGlobalCpmUnit = getRvbMultiplierValue();
        }
        return cpmInGlobalCpmUnit;
    }

    public String getEligibleAdUnitNames() {
        // Starts empty so each later source is appended after a ':' separator; when post-bid
        // interstitials are off, the string begins with ':', for example ':unitA:unitB', and
        // reaches the filter below in that form.
        String eligibleAdUnits = "";
        if (Mediation.getInstance().getFeatureController().getAdsSdk().getPostBidAds().isItEnabledForUser()) {
            eligibleAdUnits += PostBidConstants.Companion.getPB_INTERSTITIAL_AD_UNIT_NAME();
        }

        String itCachingAdUnits = MaxAds.getInstance().appendItCachingAdUnitNames();
        if (MediationUtil.isStringValid(itCachingAdUnits)) {
            eligibleAdUnits = eligibleAdUnits + ":" + itCachingAdUnits;
        }

        // The rewarded post-bid unit joins the list only if the user has post-bid rewarded ads and
        // either the version-1 rewarded-as-interstitial flag or the active version-2/3 flag is on.
        boolean rvEligibleForShowAsInterstitial = Mediation.getInstance().getMediationItHandler().getRvAsItV1Enabled() || Mediation.getInstance().getMediationItHandler().getRvSwitchForItCachingV2OrV3();

        if (Mediation.getInstance().getFeatureController().getAdsSdk().getPostBidAds().isRvEnabledForUser() && rvEligibleForShowAsInterstitial) {
            eligibleAdUnits = eligibleAdUnits + ":" + PostBidConstants.Companion.getPB_REWARDED_AD_UNIT_NAME();
        }

        // The decision maker has the final say over which names remain in the returned string.
        eligibleAdUnits = Mediation.getInstance().getDecisionMaker().filterInvalidAdUnitNames(eligibleAdUnits);

        return eligibleAdUnits;
    }

    // Appends each ad unit's cpm as "name:cpm", with six decimals in US locale
    public String[] getEligibleSortedAdUnitCpmArray(boolean useCpmMultipliers) {
        // Uses the same multiplier flag as the sort, so each appended CPM matches the order the
        // array is in; the array from getItAdUnitsToSurface is modified in place.
        String[] itAdUnitsToSurface = getItAdUnitsToSurface(useCpmMultipliers);

        for(int i=0; i<itAdUnitsToSurface.length; i++) {
            AdUnit adUnit = Mediation.getInstance().getDecisionMaker().getAdUnitForAdUnitName(itAdUnitsToSurface[i]);
            if (Objects.isNull(adUnit)) {
                // Unknown names get a bare 0 rather than six decimals, while a known unit with CPM
                // 1.25 and no multipliers becomes 'unitA:1.250000'.
                itAdUnitsToSurface[i] += ":" + 0;
            } else if (useCpmMultipliers) {
                itAdUnitsToSurface[i] += ":" + String.format(Locale.US, "%.6f", getAdjustedCpm(adUnit));
            } else {
                itAdUnitsToSurface[i] += ":" + String.format(Locale.US, "%.6f", adUnit.getCpm());
            }
        }
        return itAdUnitsToSurface;
    }

    @NonNull
    public String[] getItAdUnitsToSurface(boolean useCpmMultipliers) {
        // While initialization is pending the result is one empty name, not an empty array, so a
        // length check alone does not catch it.
        if(Mediation.getInstance().getMediationInitPending()) {
            return new String[] {""};
        }
        // String.split keeps a leading empty element but drops trailing ones, so the array length
        // can differ from the separator count plus one.
        String[] itAdUnitsToSurface = getEligibleAdUnitNames().split(":");
        DecisionMaker decisionMaker = Mediation.getInstance().getDecisionMaker();
        try {
            // Without post-bid interstitials or any caching version, the eligible order is kept as
            // built.
            if (shouldShowHighestCpmAdUnit()) {
                // Sorts from highest to lowest CPM, reading 0 for unknown units; Arrays.sort on
                // objects is stable, so equal CPMs keep their eligible order. With multipliers,
                // unit A at 1.0 and rewarded unit B at 0.8 with multiplier 1.5 rank B (1.2) before
                // A; without multipliers, A comes first.
                Arrays.sort(itAdUnitsToSurface, (o1, o2) -> {
                    AdUnit adUnit1 = decisionMaker.getAdUnitForAdUnitName(o1);
                    AdUnit adUnit2 = decisionMaker.getAdUnitForAdUnitName(o2);
                    double cpm1 = 0;
                    if (useCpmMultipliers) cpm1 = getAdjustedCpm(decisionMaker.getAdUnitForAdUnitName(o1));
                    else if (Objects.nonNull(adUnit1)) cpm1 = adUnit1.getCpm();

                    double cpm2 = 0;
                    if (useCpmMultipliers) cpm2 = getAdjustedCpm(decisionMaker.getAdUnitForAdUnitName(o2));
                    else if (Objects.nonNull(adUnit2)) cpm2 = adUnit2.getCpm();

                    return Double.compare(cpm2, cpm1);
                });
            }
        } catch (Exception e) {
            Log.d("WordBliss", "mediation log: MediationItHandler: getITadUnitsToSurface: exception " + e.getMessage());
            Analytics.logException(e);
        }

        return itAdUnitsToSurface;
    }

    public long getLastInterstitialShowTime() {
        return lastInterstitialShowTime;
    }

    /**
     * Returns the best weighted CPM divided by 1000, the revenue per impression, so a best CPM of
     * 2.5 gives 0.0025. Unknown names are skipped, an empty list gives 0, and any exception is
     * reported and yields 0. Unlike the show and tracking methods, this does not check the
     * initialization flag.
     */
    public double getMaxAvailableRevenueForPlacement() {
        try {
            double cpm = 0;
            String eligibleAdUnits = getEligibleAdUnitNames();
            ArrayList<String> adUnitsList = new ArrayList<>(Arrays.asList(eligibleAdUnits.split(":")));
            for (String adUnitName : adUnitsList) {
                AdUnit adUnit = Mediation.getInstance().getDecisionMaker().getAdUnitForAdUnitName(adUnitName);
                if (Objects.isNull(adUnit)) continue;
                if (adUnit.isRewardedAdUnit()) cpm = Math.max(cpm, adUnit.getCpm() * getRvMultiplierValue());
                else if(adUnit.isRvBackfillAdUnit()) cpm = Math.max(cpm, adUnit.getCpm() * getRvbMultiplierValue());
                else cpm = Math.max(cpm, adUnit.getCpm());
            }
            return cpm / 1000;
        } catch (Exception exception) {
            Analytics.logException(exception);
            return 0;
        }
    }

    /**
     * placementId only has to resolve to a known unit; the returned value is the highest raw CPM
     * among eligible units, with no multipliers. An unknown placement or any exception gives -1,
     * while a known placement with no resolvable eligible units gives 0.
     */
    public double getMaxItCpmForDart(String placementId) {
        try {
            DecisionMaker decisionMaker = Mediation.getInstance().getDecisionMaker();
            AdUnit adUnit = decisionMaker.getAdUnitForAdUnitId(placementId);

            if (Objects.isNull(adUnit)) {
                return -1;
            } else {
                double maxCpm = 0;
                String eligibleAdUnits = getEligibleAdUnitNames();
                String[] eligibleAdUnitArray = eligibleAdUnits.split(":");
                for (String adUnitName : eligibleAdUnitArray) {
                    AdUnit au = decisionMaker.getAdUnitForAdUnitName(adUnitName);
                    if(Objects.nonNull(au)) maxCpm = Math.max(maxCpm, au.getCpm());
                }
                return maxCpm;
            }
        } catch (Exception e) {
            Analytics.logException(e);
            return -1;
        }
    }

    public boolean getRvAsItV1Enabled() {
        return itCachingV1Data.rvAsItEnabled;
    }

    /**
     * Version 3 is checked after version 2, so when both are enabled for the user the version-3
     * flag decides; with neither enabled the answer is false.
     */
    public boolean getRvSwitchForItCachingV2OrV3() {
        boolean eligibleVersionEnabled = false;

        if (isItCachingV2EnabledForUser()) eligibleVersionEnabled = itCachingV2Data.rvAsItEnabled;

        if (isItCachingV3EnabledForUser()) eligibleVersionEnabled = itCachingV3Data.rvAsItEnabled;

        return eligibleVersionEnabled;
    }

    public boolean getRvbAsItV1Enabled() {
        return itCachingV1Data.rvbAsItEnabled;
    }

    /**
     * Same precedence as getRvSwitchForItCachingV2OrV3, applied to the rewarded-backfill flags.
     */
    public boolean getRvbSwitchForItCachingV2OrV3() {
        boolean eligibleVersionEnabled = false;

        if (isItCachingV2EnabledForUser()) eligibleVersionEnabled = itCachingV2Data.rvbAsItEnabled;

        if (isItCachingV3EnabledForUser()) eligibleVersionEnabled = itCachingV3Data.rvbAsItEnabled;

        return eligibleVersionEnabled;
    }

    /**
     * Adds the stored time since the last interstitial to the time elapsed since the last app
     * resume, both read from the prefs_mediation store: a stored 30, a resume at 1000 and a
     * current time of 1045 give 75.
     */
    public long getTimeSinceLastIT() {
        long lastTimeItShown = FileManager.getLongDataFromSharedPref("prefs_mediation", "time_since_last_it");
        long appResumeTime = FileManager.getLongDataFromSharedPref("prefs_mediation", "last_app_resume_time");
        long currentTime = MediationUtil.getCurrentTimestamp();
        return lastTimeItShown + (currentTime - appResumeTime);
    }

    public boolean isAnyAdAvailable(boolean useCpmMultipliers) {
        if(Mediation.getInstance().getMediationInitPending()) return false;
        boolean isAvailable = false;

        String eligibleAdUnits = getEligibleAdUnitNames();

        // Asks the decision maker about the whole unsorted eligible string at once, rather than
        // name by name.
        isAvailable = Mediation.getInstance().getDecisionMaker().isAnyAdUnitAvailable(eligibleAdUnits, 1);
        return isAvailable;
    }

    public boolean isAnyItCachingEnabled() {
        // Reads the three version flags directly, so it reflects the latest calls to the parent
        // class's setters.
        return itCachingV1EnabledForUser || itCachingV2EnabledForUser || itCachingV3EnabledForUser;
    }

    /**
     * Reports availability for the top-ranked unit under weighted CPM. A cooldownTimeStatus that
     * does not parse leaves cooldownTime at -1, so the event is sent with isShown true and the
     * stored cooldown is left alone.
     */
    public void sendITAvailableTrackingNative(String eventName, String cooldownTimeStatus, String provider) {
        if(Mediation.getInstance().getMediationInitPending()) {
            return;
        }

        String[] adUnits = getItAdUnitsToSurface(true);
        if (adUnits.length == 0) {
            return;
        }
        // With sorting active this is the unit with the highest weighted CPM; otherwise it is the
        // first name in eligible order.
        String adUnitName = adUnits[0];
        int cooldownTime = -1;

        try {
            cooldownTime = Integer.parseInt(cooldownTimeStatus);
        } catch (Exception e) {
            Log.d("WordBliss", "mediation log: MediationItHandler: sendITAvailableTrackingNative: exception occurred " +e.getMessage());
        }
        boolean isShown = true;

        // Cleared when the cooldown parsed and the it_imps / dau check is off or allows an interstitial
        if (cooldownTime != -1) {
            if (!Mediation.getInstance().getFeatureController().getItImprovement().getIsITImpsPerDauOn()
                    || Mediation.getInstance().getFeatureController().getItImprovement().canShowITForITImpsPerDau(cooldownTime)) {
                isShown = false;
            }
        }

        TrackingHandler.getInstance().sendAdAvailableTracking("interstitial", adUnitName, provider, isShown, eventName);

        // Only when the it_imps / dau check refused does the stored cooldown become the
        // improvement cooldown minus the given value: 60 and 20 give 40.
        if (cooldownTime != -1 && isShown) {
            _coolDownTime = Mediation.getInstance().getFeatureController().getItImprovement().getItImprovementsCoolDownTime() - cooldownTime;
        }
    }

    public void sendITGameViewRequestTrackingNative(String gameViewId) {
        if(Mediation.getInstance().getMediationInitPending()) {
            return;
        }
        // Uses the same top-ranked unit as sendITAvailableTrackingNative.
        String[] adUnits = getItAdUnitsToSurface(true);
        if (adUnits.length == 0) {
            return;
        }
        String adUnitName = adUnits[0];
        TrackingHandler.getInstance().sendGameViewRequestTracking(adUnitName, "interstitial", gameViewId, 1);
    }

    /**
     * Enables version 1 before reading the arguments, so a parse failure below leaves it enabled.
     * Flags are true only for the exact string '1'. Multipliers go through Double.parseDouble,
     * which throws on a missing or non-numeric argument. They are the same shared fields the
     * version-2 and version-3 setters write, so the last setter called wins.
     */
    protected void setItCachingV1Parameters(@NonNull MethodCall methodCall) {
        setItCachingV1EnabledForUser(true);
        itCachingV1Data.rvAsItEnabled = Objects.equals(methodCall.argument("rvEnabled"), "1");
        itCachingV1Data.rvbAsItEnabled = Objects.equals(methodCall.argument("rvbEnabled"), "1");
        rvMultiplierValue = Double.parseDouble(methodCall.argument("rvMultiplier"));
        rvbMultiplierValue = Double.parseDouble(methodCall.argument("rvbMultiplier"));
        itReloadSwitch = Objects.equals(methodCall.argument("itReloadSwitch"), "1");
    }

    /**
     * Stores the version-2 switches without changing its enabled flag, and overwrites the
     * multipliers shared with the other versions.
     */
    public void setItCachingV2Parameters(boolean rvEnabled, double rvMultiplier, boolean rvbEnabled, double rvbMultiplier) {
        itCachingV2Data.rvAsItEnabled = rvEnabled;
        itCachingV2Data.rvbAsItEnabled = rvbEnabled;
        rvMultiplierValue = rvMultiplier;
        rvbMultiplierValue = rvbMultiplier;
    }

    /**
     * Same as the version-2 setter, applied to version 3.
     */
    public void setItCachingV3Parameters(boolean rvEnabled, double rvMultiplier, boolean rvbEnabled, double rvbMultiplier) {
        itCachingV3Data.rvAsItEnabled = rvEnabled;
        itCachingV3Data.rvbAsItEnabled = rvbEnabled;
        rvMultiplierValue = rvMultiplier;
        rvbMultiplierValue = rvbMultiplier;
    }

    public void setLastInterstitialShowTime() {
        lastInterstitialShowTime = MediationUtil.getCurrentTimestamp();
    }

    /**
     * Resets the reload count and converts the absolute reload time into a remaining cooldown: a
     * reload time of 1500 at current time 1200 gives 300, and a past time gives a negative value.
     * Long.parseLong throws on a non-numeric string, and the difference is narrowed to int.
     */
    public void setTimeForNextInterstitial(String reloadCooldownTime) {
        setReloadCount(0);
        setTimeToNextItAd(timeToNextItAd);
        setUserCoolDownTime((int) (Long.parseLong(reloadCooldownTime) - MediationUtil.getCurrentTimestamp()));
    }

    /**
     * Ranking by CPM applies when post-bid interstitials or any caching version are on; both
     * getItAdUnitsToSurface and the view_request event use this answer.
     */
    public boolean shouldShowHighestCpmAdUnit() {
        boolean shouldShowHighestCpmAdUnit = false;
        if (Mediation.getInstance().getFeatureController().getAdsSdk().getPostBidAds().isItEnabledForUser() || isAnyItCachingEnabled()) {
            shouldShowHighestCpmAdUnit = true;
        }
        return shouldShowHighestCpmAdUnit;
    }

    /**
     * While initialization is pending, only the show_status event is sent, carrying false and the
     * MAX init flags, and nothing is shown.
     */
    public boolean showAnyAdAvailable() {
        if(Mediation.getInstance().getMediationInitPending()) {
            try {
                MaxAds maxAds = MaxAds.getInstance();
                Track.trackCounter("ad_tracking_debug", "INTERSTITIAL", "show_status", "", "False", (maxAds.getAdUnitsComputed() ? "True" : "False") + "@" + (maxAds.getMaxInitComplete() ? "True" : "False") + "@False@False@False", "", "", "");
            } catch (Exception exception) {
                Analytics.logException(exception);
            }
            return false;
        }
        boolean isShown = false;
        boolean adAvailable = false;
        boolean loadInProgress = false;
        String[] adUnitNames = getItAdUnitsToSurface(true);
        Log.d("WordBliss", "mediation log: showAnyITPlacementAvailable: " + Arrays.toString(adUnitNames));
        if (adUnitNames.length == 0) {
            return false;
        }

        StringBuilder adUnitString = new StringBuilder();
        // Builds a debug string of each name followed by '@true' or '@false', with no separator
        // between units (e.g. 'unitA@trueunitB@false'). It also collects availability and loading
        // flags that feed only the final tracking event.
        for (String adUnitName : adUnitNames) {
            adUnitString.append(adUnitName);
            boolean availableInThisPlacement = Mediation.getInstance().getDecisionMaker().isAnyAdUnitAvailable(adUnitName, 1);
            adUnitString.append(availableInThisPlacement ? "@true" : "@false");

            try {
                AdUnit adUnit = Mediation.getInstance().getDecisionMaker().getAdUnitForAdUnitName(adUnitName);
                if (Objects.nonNull(adUnit)) {
                    if (adUnit.getLoadInProgress()) loadInProgress = true;
                }
                if (availableInThisPlacement) adAvailable = true;

            } catch (Exception exception) {
                Analytics.logException(exception);
            }
        }


        Track.trackCounter("debug", "interstitial", "view_request", shouldShowHighestCpmAdUnit() ? "true" : "false", adUnitString.toString(), "", "", "", "");
        Log.d("WordBliss", "mediation log: MediationItHandler: showAnyAdAvailableNative: " + Arrays.toString(adUnitNames));

        // The decision maker tries the ranked names. On success the app is marked as paused for an
        // interstitial and the on-time feature logs the request; on failure the next on-time call
        // is scheduled.
        isShown = Mediation.getInstance().getDecisionMaker().showAnyAdUnitAvailable(adUnitNames, 1);
        if (isShown) {
            Mediation.getInstance().setIsAdAppPause(true, "INTERSTITIAL");
            Mediation.getInstance().getFeatureController().getItAdOnTime().sendShowRequestTracking(true);
        } else {
            checkAndScheduleNextItCall(true);
        }

        try {
            MaxAds maxAds = MaxAds.getInstance();
            // Flags are joined with '@' in this order: units computed, MAX init complete, ad
            // available, load in progress. Tracking errors are reported and never change the
            // returned value.
            Track.trackCounter("ad_tracking_debug", "INTERSTITIAL", "show_status", "", isShown ? "True" : "False", (maxAds.getAdUnitsComputed() ? "True" : "False") + "@" + (maxAds.getMaxInitComplete() ? "True" : "False") + "@" + (adAvailable ? "True" : "False") + "@" + (loadInProgress ? "True" : "False") + "@", "", "", "");
        } catch (Exception exception) {
            Analytics.logException(exception);
        }

        return isShown;
    }

    /**
     * Allows one retry per run of failures. With the retry switch on and the count at 0, the count
     * becomes 1 and a new show is tried; the next failure finds the count at 1, reports a view
     * failure and resets it to 0. With the switch off, the failure is reported at once.
     */
    public void showInterstitialRetry() {
        if(Mediation.getInstance().getMediationInitPending()) {
            return;
        }
        Log.d("WordBliss", "mediation log: MediationItHandler: showInterstitialRetry: view fail retry for interstitial");

        ViewFailRetry viewFailRetry = Mediation.getInstance().getFeatureController().getViewFailRetry();
        if (viewFailRetry.getViewFailItRetrySwitch()) {
            if (viewFailRetry.getItRetryCount() <= 0) {
                viewFailRetry.setItRetryCount(viewFailRetry.getItRetryCount() + 1);
                showAnyAdAvailable();
            } else {
                Mediation.getInstance().updateForAdViewFail(1);
                viewFailRetry.setItRetryCount(0);
            }
        } else {
            Mediation.getInstance().updateForAdViewFail(1);
            viewFailRetry.setItRetryCount(0);
        }
    }

    /**
     * An unparsable value is logged and leaves the previous cooldown in place.
     */
    public void updateUserCoolDownTimeNative(String cooldownTimeStr) {
        if(Mediation.getInstance().getMediationInitPending()) {
            return;
        }
        try {
            _coolDownTime = Integer.parseInt(cooldownTimeStr);
        } catch (Exception e) {
            Log.i("WordBliss", "mediation log: MediationItHandler: updateUserCoolDownTimeNative: exception occurred " +e.getMessage());
        }
    }
}
