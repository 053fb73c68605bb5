/*
 * Ranks and surfaces app-open ads. The eligible ad unit names come from the MaxAds app-open
 * caching list, optionally extended with the post-bid interstitial unit, and are sorted by
 * descending CPM looked up through the shared DecisionMaker. setFlagsForAppOpenAds has to run
 * first, because it marks the user eligible; until then the name list is empty. When ranked for
 * display, interstitial and rewarded-backfill units can be boosted by a configured multiplier, and
 * a successful show sets the mediation pause flag that blocks further shows.
 */
package in.mellavo.admon.src.controller;

import android.util.Log;

import androidx.annotation.NonNull;

import in.mellavo.admon.adSources.postbid.PostBidConstants;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.model.DecisionMaker;
import in.mellavo.admon.src.model.FileManager;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import java.util.Arrays;
import java.util.Locale;

public class AppOpenController extends MediationAoController {

    @Override
    public String[] getAdUnitsToSurface() {
        // Names are colon-separated, so an empty list from getEligibleAdUnitNames splits into a
        // single empty name, which sorts as CPM 0.
        String []adUnitNames = getEligibleAdUnitNames().split(":");
        DecisionMaker decisionMaker = Mediation.getInstance().getDecisionMaker();
        try {
            // Sorts highest CPM first using raw CPM only, and a name with no ad unit in the
            // DecisionMaker counts as 0. An exception thrown while sorting is logged, and the
            // array is returned possibly only partly reordered.
            Arrays.sort(adUnitNames, (o1, o2) -> {
                double cpm1 = 0, cpm2 = 0;
                if (decisionMaker.getAdUnitForAdUnitName(o1) != null) {
                    cpm1 = decisionMaker.getAdUnitForAdUnitName(o1).getCpm();
                }
                if (decisionMaker.getAdUnitForAdUnitName(o2) != null) {
                    cpm2 = decisionMaker.getAdUnitForAdUnitName(o2).getCpm();
                }
                // The arguments are reversed so that the larger CPM comes first, e.g. 2.5 before
                // 1.0.
                return Double.compare(cpm2, cpm1);
            });
        } catch (Exception e) {
            Analytics.logException(e);
        }
        Log.d("WordBliss", "mediation log: MediationRvHandler: showAnyPlacementAvailableNative: " + Arrays.toString(adUnitNames));
        return adUnitNames;
    }

    @Override
    public double getAdjustedCpm(AdUnit adUnit) {
        if (adUnit == null) {
            return 0;
        }
        double cpm = adUnit.getCpm();
        // Interstitial and rewarded-backfill units are scaled by the app-open multiplier whether
        // or not the compare switch is on. For example, CPM 2.0 with multiplier 1.5 gives 3.0,
        // while any other unit keeps its own CPM.
        if (adUnit.isInterstitialAdUnit() || adUnit.isRvBackfillAdUnit()){
            cpm *= getItAsAppOpenMultiplierValue();
        }
        return cpm;
    }

    @Override
    public double getCpmComparisonMultiplier(AdUnit adUnit) {
        // Returns the multiplier only for units shown as app open, and only when the compare
        // switch is on; every other case compares at 1.
        if (adUnit.isInterstitialShownAsAppOpen() || adUnit.isRvBackfillShownAsAppOpen()) {
            return getIsItCompareSwitchOnForAppOpen()? getItAsAppOpenMultiplierValue(): 1d;
        }
        return 1d;
    }

    @Override
    public String getDefaultAppOpenAdUnitNames(){
        return MaxAds.getInstance().getDefaultAppOpenAdUnitNames();
    }

    @Override
    public String getEligibleAdUnitNames() {
        // Stays empty until setFlagsForAppOpenAds marks the user eligible, so callers see no units
        // and nothing to show.
        if (!getAppOpenExpEligible()){
            return "";
        }
        String finalAdUnitNames = MaxAds.getInstance().appendAppOpenCachingAdUnitNames("APP_OPEN");
        // The post-bid interstitial unit joins the list only when post-bid ads are enabled for the
        // user and the compare switch is on.
        if (Mediation.getInstance().getFeatureController().getAdsSdk().getPostBidAds().isItEnabledForUser() && getIsItCompareSwitchOnForAppOpen()) {
            finalAdUnitNames = finalAdUnitNames + ":" + PostBidConstants.Companion.getPB_INTERSTITIAL_AD_UNIT_NAME();
        }
        return finalAdUnitNames;
    }

    @Override
    public String[] getEligibleSortedAdUnitCpmArray(boolean isItUsingAdjustedCpm) {
        // The order comes from getAdUnitsToSurface, which ranks by raw CPM, so with adjusted CPM
        // the appended values may not be in descending order. Each element becomes name:cpm with
        // six decimals in Locale.US, so the decimal separator is a dot. For example, an
        // interstitial at 2.0 with multiplier 1.5 yields NAME:3.000000, and unknown units get :0.
        String[] adUnitCpmArray = getAdUnitsToSurface();
        for (int i = 0; i < adUnitCpmArray.length; i++) {
            AdUnit adUnit = Mediation.getInstance().getDecisionMaker().getAdUnitForAdUnitName(adUnitCpmArray[i]);
            if (adUnit == null) {
                adUnitCpmArray[i] = adUnitCpmArray[i] + ":0";
            }
            else if (isItUsingAdjustedCpm){
                double adjustedCpm = getAdjustedCpm(adUnit);
                adUnitCpmArray[i] = adUnitCpmArray[i] + ":" + String.format(Locale.US, "%.6f", adjustedCpm);
            }
            else {
                adUnitCpmArray[i] = adUnitCpmArray[i] + ":" + String.format(Locale.US, "%.6f", adUnit.getCpm());
            }
        }
        return adUnitCpmArray;
    }

    @Override
    public long getTimeSinceLastAo() {
        // Adds the stored time since the last app-open to the time elapsed since the last app
        // resume, both read from prefs_mediation. For example, now 10000, last resume 7000 and
        // stored 2000 give 5000.
        long timeSinceLastAoConfig = FileManager.getLongDataFromSharedPref("prefs_mediation", "time_since_last_ao");
        long lastAppResumeTime = FileManager.getLongDataFromSharedPref("prefs_mediation", "last_app_resume_time");
        return MediationUtil.getCurrentTimestamp() - lastAppResumeTime + timeSinceLastAoConfig;
    }

    @Override
    public boolean isAnyAdAvailable(boolean logEnabled) {
        boolean isReady = false;
        // No ad is reported while mediation initialisation is pending.
        if (Mediation.getInstance().getMediationInitPending()) {
            return false;
        }
        String eligibleAdUnitNames = getEligibleAdUnitNames();
        // 4 is the app open ad type
        isReady = Mediation.getInstance().getDecisionMaker().isAnyAdUnitAvailable(eligibleAdUnitNames, 4);
        return isReady;

    }

    @Override
    public boolean setFlagsForAppOpenAds(@NonNull String isItCompareSwitchOn, @NonNull String isRvBackfillEnabled, @NonNull String itAsAppOpenMultiplier) {

        // The compare switch takes precedence, and rewarded backfill is only read when the switch
        // is not "1". Double.parseDouble throws on a non-numeric multiplier, and in that case the
        // eligibility below is never set.
        if (isItCompareSwitchOn.equals("1")) {
            setItCompareSwitchForAppOpen(true);
            setItAsAppOpenMultiplierValue(Double.parseDouble(itAsAppOpenMultiplier));
        } else if (isRvBackfillEnabled.equals("1")){
            setIsAppOpenBackfillSwitchEnabled(true);
        }
        // Eligibility is set on every path that does not throw, and then the DecisionMaker is
        // asked to initialise app-open ads. Whenever the method returns normally, it returns true.
        setAppOpenExpEligible(true);
        DecisionMaker decisionMaker = Mediation.getInstance().getDecisionMaker();
        decisionMaker.checkAndInitAppOpenAds();
        return true;
    }

    @Override
    public boolean showAnyAdAvailable() {
        boolean adShown = false;
        // While initialisation is pending nothing is shown. A debug counter records the MaxAds
        // unit-computation and init state, with the available, loading and on-screen fields fixed
        // to False.
        if (Mediation.getInstance().getMediationInitPending()) {
            try {
                MaxAds maxAds = MaxAds.getInstance();
                boolean addUnitComputed = maxAds.getAdUnitsComputed();
                boolean initDone = maxAds.getMaxInitComplete();
                boolean isAdAvailable = false;
                boolean isAdLoading = false;
                boolean isAdOnScreen = false;
                String additionalInfo = ""+ (addUnitComputed ? "True" : "False") + "@" +
                        (initDone ? "True" : "False") + "@" +
                        (isAdAvailable ? "True" : "False") + "@" +
                        (isAdLoading ? "True" : "False") + "@" +
                        (isAdOnScreen ? "True" : "False");
                Track.trackCounter("ad_tracking_debug", "APP_OPEN", "show_status", "", "False", additionalInfo, "", "", "");
            } catch (Exception e) {
                Analytics.logException(e);
            }
            return adShown;
        }

        // Skips showing while the mediation pause flag is set, which a successful show below sets.
        if (Mediation.getInstance().getIsAdAppPause()) {
            return adShown;
        }

        String[] adUnitNames = getEligibleAdUnitNames().split(":");
        DecisionMaker decisionMaker = Mediation.getInstance().getDecisionMaker();

        // The multiplier stays 1.0 unless the compare switch is on. It is copied into
        // finalCpmMultiplier1 because the lambda needs an effectively final variable, and this one
        // is reassigned.
        double finalCpmMultiplier = 1.0;
        if (getIsItCompareSwitchOnForAppOpen()) {
            finalCpmMultiplier = getItAsAppOpenMultiplierValue();
        }
        double finalCpmMultiplier1 = finalCpmMultiplier;
        // Ranks like getAdUnitsToSurface but boosts names containing interstitial in any case, or
        // exactly RV_BACKFILL. For example, an interstitial at 2.0 with multiplier 1.5 scores 3.0
        // and outranks an app-open unit at 2.5.
        Arrays.sort(adUnitNames, (o1, o2) -> {
            double cpm1 = 0, cpm2 = 0;
            if (decisionMaker.getAdUnitForAdUnitName(o1) != null) {
                cpm1 = decisionMaker.getAdUnitForAdUnitName(o1).getCpm();
            }
            if (decisionMaker.getAdUnitForAdUnitName(o2) != null) {
                cpm2 = decisionMaker.getAdUnitForAdUnitName(o2).getCpm();
            }
            if (o1.toLowerCase().contains("INTERSTITIAL".toLowerCase()) || o1.equals("RV_BACKFILL")) {
                cpm1 = cpm1 * finalCpmMultiplier1;
            }
            if (o2.toLowerCase().contains("INTERSTITIAL".toLowerCase()) || o2.equals("RV_BACKFILL")) {
                cpm2 = cpm2 * finalCpmMultiplier1;
            }
            return Double.compare(cpm2, cpm1);
        });
        Log.d("WordBliss", "mediation log: MediationAoHandler: showAnyPlacementAvailableNative: final adUnitNames: " + Arrays.toString(adUnitNames));
        // 4 is the app open ad type, as in isAnyAdAvailable, and the DecisionMaker receives the
        // names in their ranked order.
        adShown = decisionMaker.showAnyAdUnitAvailable(adUnitNames, 4);
        if (adShown) {
            // Marks the app paused for APP_OPEN, so the check above blocks another show while that
            // flag stays set.
            Mediation.getInstance().setIsAdAppPause(true, "APP_OPEN");
        }
        return adShown;
    }

}
