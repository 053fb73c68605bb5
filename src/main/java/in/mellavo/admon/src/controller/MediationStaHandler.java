/*
 * Decides whether a "SCREEN_TRANSITION" ad can be shown and, if so, filters and orders the
 * eligible ad units and hands them to the DecisionMaker to show. Each method reads its settings
 * from the Mediation singleton's feature controller. getEligibleAdUnitNames supplies the
 * ":"-separated candidate list that both isAnyAdAvailable and showAnyAdAvailable use.
 * showAnyAdAvailable drops units using the two compare multipliers, depending on whether an
 * app-open unit is loaded, and sorts the rest by weighted cpm. It may show an ad-break screen,
 * then posts the actual show call to the main thread after the configured delay; the lazily
 * created Handler is the only state kept between calls.
 */
package in.mellavo.admon.src.controller;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import in.mellavo.admon.features.screenTransitionAds.ScreenTransitionAds;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.src.model.DecisionMaker;
import in.mellavo.admon.src.model.FileManager;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Track;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MediationStaHandler {
    /**
     * Created on the first show request and bound to the main looper, so the delayed show call
     * runs on the UI thread whatever thread called showAnyAdAvailable.
     */
    private Handler handler;

    /**
     * Returns 1.0 unless three things hold: the unit is an interstitial or RV backfill shown as a
     * screen-transition ad, at least two multipliers are configured, and the compare switch is on
     * with an app-open unit loaded. In that case the first multiplier is returned. Example:
     * multipliers {0.8, 1.5} with an app-open unit loaded give 0.8.
     */
    public double getCpmComparisonMultiplier(AdUnit adUnit) {
        double cpmMultiplier = 1.0;//default multiplier
        if (adUnit.isInterstitialShownAsScreenTransitionAd() || adUnit.isRvBackFillShownAsScreenTransitionAd()) {
            double[] multipliers = getItCompareMultipliers();
            if (multipliers.length < 2)
                return cpmMultiplier;
            double multiplier1 = multipliers[0];

            if (getItCompareSwitch() && Mediation.getInstance().getDecisionMaker().numberOfAppOpenAdUnitsLoaded() > 0) {
                cpmMultiplier = multiplier1;//if app open ad is loaded that is inventory being held right now use the multiplier1
            }
        }
        return cpmMultiplier;
    }

    /**
     * Returns the candidate names as one string that callers split on ":", or an empty string when
     * the feature is not eligible, so callers then see no units.
     */
    public String getEligibleAdUnitNames() {
        Mediation mediation = Mediation.getInstance();
        boolean isStaEligible = Mediation.getInstance().getFeatureController().getAdsSdk().getStaEligibility();
        if (!isStaEligible)
            return "";
        DecisionMaker decisionMaker = mediation.getDecisionMaker();
        return decisionMaker.appendScreenTransitionAdUnitNames("APP_OPEN");
    }

    public double[] getItCompareMultipliers() {
        return Mediation.getInstance().getFeatureController().getAdsSdk().getStaObj().getItCompareMultipliers();
    }

    public boolean getItCompareSwitch() {
        return Mediation.getInstance().getFeatureController().getAdsSdk().getStaObj().isEligibleForItAds();
    }

    //it will get count from shared pref value that got updated at last app pause and add the time user spent in current app resume period
    public long getTimeSinceLastSta() {
        long prevTime = FileManager.getLongDataFromSharedPref("prefs_mediation", "time_since_last_sta");
        long lastAppResumeTime = FileManager.getLongDataFromSharedPref("prefs_mediation", "last_app_resume_time");
        // Example: a stored total of 120, a last resume at 1000 and a current timestamp of 1030
        // give 150.
        return prevTime + (MediationUtil.getCurrentTimestamp() - lastAppResumeTime);
    }

    /**
     * True only when initialisation has finished, the feature is eligible and the DecisionMaker
     * reports a loaded unit among the eligible names, with 7 as its second argument, the same
     * value the show call below uses.
     */
    public boolean isAnyAdAvailable(boolean isNativeThreadCall) {
        if (Mediation.getInstance().getMediationInitPending())
            return false;

        boolean isStaEligible = Mediation.getInstance().getFeatureController().getAdsSdk().getStaEligibility();

        if (!isStaEligible)
            return false;

        String allAvailableAdUnitNames = getEligibleAdUnitNames();
        return Mediation.getInstance().getDecisionMaker().isAnyAdUnitAvailable(allAvailableAdUnitNames, 7);
    }


    /**
     * Returns true as soon as the show call is scheduled, not when an ad appears; the
     * DecisionMaker's show result is only known inside the posted runnable, which then sets the
     * ad-pause flag.
     */
    protected boolean showAnyAdAvailable() {
        DecisionMaker decisionMaker = Mediation.getInstance().getDecisionMaker();
        // Bails out while initialisation is pending, when the feature is not eligible, when
        // nothing is loaded, or while the ad-pause flag set by an earlier show is still on.
        if (Mediation.getInstance().getMediationInitPending() || !Mediation.getInstance().getFeatureController().getAdsSdk().getStaEligibility() || !isAnyAdAvailable(false)|| Mediation.getInstance().getIsAdAppPause())
            return false;

        //now make the array of adUnitNames
        String[] adUnitNames = getEligibleAdUnitNames().split(":");

        double[] itCompareMultipliers = getItCompareMultipliers();

        double multiplier1 = 1.0;
        double multiplier2 = 1.0;

        // Both multipliers stay at 1.0 unless exactly two values are configured, whereas
        // getCpmComparisonMultiplier accepts two or more.
        if (itCompareMultipliers.length == 2) {
            multiplier1 = itCompareMultipliers[0];
            multiplier2 = itCompareMultipliers[1];
        }

        boolean isAppOpenAvailable = Mediation.getInstance().getDecisionMaker().numberOfAppOpenAdUnitsLoaded() > 0;

        //create list of adunits and if cpm is lesser than the average of MULTIPLIER2 then remove that adUnit from list
        ArrayList<String> adUnitList = new ArrayList<>(Arrays.asList(adUnitNames));
        // With an app-open unit loaded, a multiplier1 of zero or less removes every interstitial
        // and RV_BACKFILL unit. A positive multiplier1 keeps the list unchanged and is applied
        // later in the sort.
        if (isAppOpenAvailable) {
            //remove all interstial and rv back fill ad units
            if (multiplier1 <= 0) {
                adUnitList.removeIf(adUnit -> adUnit.toLowerCase().contains("INTERSTITIAL".toLowerCase()) || adUnit.equals("RV_BACKFILL"));
                Log.d("WordBliss", "mediation log: " + MediationStaHandler.class.getSimpleName() + ": sta: showAnyPlacementAvailableNative: app open available, removed all it placements since multiplier1 is 0 " + adUnitList);
            }
        } else {
            // The average from getAvgRevenue is compared against cpm divided by 1000, so both
            // sides sit on the same per-impression scale.
            double avgOfLast25ImpressionOfSta = Mediation.getInstance().getFeatureController().getAdsSdk().getAvgRevenue(-1, 7, -1, 0, 25, true);
            Log.d("WordBliss", "mediation log: " + MediationStaHandler.class.getSimpleName() + ": sta: showAnyPlacementAvailableNative: app open not available, avgOfLast25ImpressionOfSta - multiplier2: " + avgOfLast25ImpressionOfSta + " - " + multiplier2);
            for (Iterator<String> iterator = adUnitList.iterator(); iterator.hasNext(); ) {
                String adUnit = iterator.next();
                double adUnitCpm = 0;
                // A name with no AdUnit counts as cpm 0, so it is removed whenever the bar is zero
                // or positive.
                if (Mediation.getInstance().getDecisionMaker().getAdUnitForAdUnitName(adUnit) != null)
                    adUnitCpm = Mediation.getInstance().getDecisionMaker().getAdUnitForAdUnitName(adUnit).getCpm() / 1000;

                Log.d("WordBliss", "mediation log: " + MediationStaHandler.class.getSimpleName() + ": sta: showAnyPlacementAvailableNative: current adUnit cpm " + adUnit + " " + adUnitCpm);

                // App-open names are dropped outright, and the other units must beat average *
                // multiplier2. Example: an average of 0.002 and multiplier2 of 1.5 give a bar of
                // 0.003, so a cpm of 4.0 (0.004) stays and a cpm of 2.5 (0.0025) is removed.
                if (adUnit.toLowerCase().contains("APP_OPEN".toLowerCase()) || adUnitCpm <= avgOfLast25ImpressionOfSta * multiplier2)
                    iterator.remove();
            }
            Log.d("WordBliss", "mediation log: " + MediationStaHandler.class.getSimpleName() + ": sta: showAnyPlacementAvailableNative: updated adUnits data post comparison with avg " + adUnitList);

            // When nothing clears the bar, a counter is tracked and the request fails. It carries
            // the default interstitial and RV_BACKFILL cpms joined by "@", with two decimals and
            // the trailing "@" trimmed, plus the average multiplied back by 1000 to the raw cpm
            // scale.
            if (adUnitList.isEmpty()) {
                Log.d("WordBliss", "mediation log: " + MediationStaHandler.class.getSimpleName() + ": sta: showAnyPlacementAvailableNative: none of the adUnit is available because of avg * multiplier2 is greater than or equal to all adUnits cpm " + avgOfLast25ImpressionOfSta * multiplier2);

                String defaultInterstitialAdUnitNames = Mediation.getInstance().getDecisionMaker().getDefaultInterstitialAdUnitNames();
                defaultInterstitialAdUnitNames += "@" + "RV_BACKFILL";
                String[] defaultInterstitialAdUnitNamesArray = defaultInterstitialAdUnitNames.split("@");

                StringBuilder defaultAdUnitCpms = new StringBuilder("");
                for (String adUnitInAr : defaultInterstitialAdUnitNamesArray) {
                    double cpm = 0;
                    if (Mediation.getInstance().getDecisionMaker().getAdUnitForAdUnitName(adUnitInAr) != null)
                        cpm = Mediation.getInstance().getDecisionMaker().getAdUnitForAdUnitName(adUnitInAr).getCpm();
                    defaultAdUnitCpms.append(String.format(Locale.US, "%.2f", cpm)).append("@");  // adunits cpms
                }
                if (!defaultAdUnitCpms.toString().isEmpty())
                    defaultAdUnitCpms = new StringBuilder(defaultAdUnitCpms.substring(0, defaultAdUnitCpms.length() - 1));

                Track.trackCounter("ad_tracking_max", "screen_transition", "multiplier2_fail_condition", "", "" + (multiplier2+"@"+ avgOfLast25ImpressionOfSta * 1000), defaultAdUnitCpms.toString(), "", "", "");

                return false;//since the avg * multiplier2 is greater than or equal to all adUnits cpm
            }
        }

        adUnitNames = adUnitList.toArray(new String[0]);

        // multiplier1 weights interstitials only against a loaded app-open unit; in every other
        // case it is reset to 1, so the sort uses raw cpm.
        if (!getItCompareSwitch() || !isAppOpenAvailable)
            multiplier1 = 1; // if compare 1 switch off or app open ad is not available

        Log.d("WordBliss", "mediation log: " + MediationStaHandler.class.getSimpleName() + ": sta: showAnyPlacementAvailableNative: multiplier1 value used for comparison " + multiplier1);

        double finalMultiplier = multiplier1;
        DecisionMaker finalDecisionMaker = decisionMaker;
        // Sorts by weighted cpm, highest first, weighting only interstitial and RV_BACKFILL names.
        // Example: an app-open cpm of 10 against an interstitial cpm of 12 with multiplier1 0.8
        // scores the interstitial at 9.6, so the app-open unit is tried first.
        Arrays.sort(adUnitNames, (a, b) -> {
            double cpmA = finalDecisionMaker.getAdUnitForAdUnitName(a) != null ? finalDecisionMaker.getAdUnitForAdUnitName(a).getCpm() : 0;
            double cpmB = finalDecisionMaker.getAdUnitForAdUnitName(b) != null ? finalDecisionMaker.getAdUnitForAdUnitName(b).getCpm() : 0;

            if (a.toLowerCase().contains("INTERSTITIAL".toLowerCase()) || a.equals("RV_BACKFILL"))
                cpmA *= finalMultiplier;
            if (b.toLowerCase().contains("INTERSTITIAL".toLowerCase()) || b.equals("RV_BACKFILL"))
                cpmB *= finalMultiplier;

            return Double.compare(cpmB, cpmA);
        });

        // For logging only: here the multiplier is applied to every name, whatever its type.
        List<String> cpMs = new ArrayList<>();
        for (String adUnit : adUnitNames) {
            double cpm = finalDecisionMaker.getAdUnitForAdUnitName(adUnit) != null ? finalDecisionMaker.getAdUnitForAdUnitName(adUnit).getCpm() : 0;
            cpm *= finalMultiplier;
            cpMs.add(String.valueOf(cpm));
        }

        Log.d("WordBliss", "mediation log: " + MediationStaHandler.class.getSimpleName() + ": sta: showAnyPlacementAvailableNative: final adUnitNames: " + Arrays.toString(adUnitNames));
        Log.d("WordBliss", "mediation log: " + MediationStaHandler.class.getSimpleName() + ": sta: showAnyPlacementAvailableNative: final adUnitCPMs: " + cpMs);

        ScreenTransitionAds staObj = Mediation.getInstance().getFeatureController().getAdsSdk().getStaObj();
        boolean canShowSplashScreenVal = staObj.getSplashScreenSwitch();
        int showCallDelayVal = staObj.getShowCallDelayVal();
        boolean rwEligibility = staObj.getRewardFlowSwitch();
        int rwVal = staObj.getRewardValue();
        // The ad-break screen and its delay apply only when the reward flow and splash switches
        // are both on and the reward value is positive; otherwise the show call is posted with no
        // delay.
        if(rwEligibility && canShowSplashScreenVal && rwVal > 0)//show only rw based splash screen
        {
            Mediation.getInstance().showAdBreakScreen(showCallDelayVal, rwVal, "SCREEN_TRANSITION");
        }
        else
            showCallDelayVal = 0;

        if (handler == null)
            handler = new Handler(Looper.getMainLooper());
        String[] finalAdUnitNames = adUnitNames;
        // showCallDelayVal is in seconds; multiplying by 1000L gives the milliseconds postDelayed
        // expects, in long arithmetic. The runnable uses the names as filtered and sorted when it
        // was posted.
        handler.postDelayed(() -> {
            if (finalDecisionMaker.showAnyAdUnitAvailable(finalAdUnitNames, 7)) {
                Mediation.getInstance().setIsAdAppPause(true, "SCREEN_TRANSITION");
            }
        }, showCallDelayVal * 1000L);

        return true;
    }
}
