/*
 * Controls mid-puzzle ads, ending with the DecisionMaker being asked to show an ad or report
 * availability. It takes eligible unit names from the interstitial handler, drops rewarded units
 * when the force-close settings forbid them, and optionally sorts by adjusted cpm. Nothing is
 * eligible until setMidPuzzleEligible is called, and this class only ever sets that flag to true.
 * rvNotShownDueToForceClose is set while the show list is built and cleared when the show fails or
 * nothing is shown, so it stays true only after a successful show. The tracking methods reuse the
 * same list and report its first name.
 */
package in.mellavo.admon.src.controller;

import android.util.Log;

import in.mellavo.admon.adSources.postbid.PostBidConstants;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.src.feature.forceCloseAds.ForceCloseAds;
import in.mellavo.admon.src.model.FileManager;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class MidPuzzleController {
    /**
     * Set by getMidPuzzleAdUnitToSurface(true) when the top unit the interstitial handler would
     * surface is VIDEO_1 or VIDEO_2 but force close forbids rewarded units; showAnyAdAvailable
     * resets it unless an ad was shown.
     */
    private boolean rvNotShownDueToForceClose = false;
    private boolean midPuzzleEligible = false;

    /**
     * Returns the eligible names, highest adjusted cpm first when the handler asks for that, and
     * {""} while initialisation is pending. Splitting an empty string also yields {""}, so the
     * array is never empty, and showAnyAdAvailable detects the no-unit case by joining the names.
     * A sort failure is logged and reported, and the names come back without a guaranteed order.
     */
    private String[] getMidPuzzleAdUnitToSurface(boolean isRvForceCloseCheckForInterstitialAdBasedOnCapping) {
        Mediation mediation = Mediation.getInstance();

        if (mediation.getMediationInitPending())
            return new String[]{""};

        String[] adUnits = getEligibleAdUnitNames().split(":");

        //sort on the basis of cpm, highest first
        try {
            if (mediation.getMediationItHandler().shouldShowHighestCpmAdUnit())
                Arrays.sort(adUnits, (name1, name2) -> Double.compare(mediation.getMediationItHandler().getAdjustedCpm(Mediation.getInstance().getDecisionMaker().getAdUnitForAdUnitName(name2)), mediation.getMediationItHandler().getAdjustedCpm(Mediation.getInstance().getDecisionMaker().getAdUnitForAdUnitName(name1))));
        } catch (Exception e) {
            Log.d("WordBliss", "mediation log: getMidPuzzleAdPlacementToSurface exception " + e.getMessage());
            Analytics.logException(e);
        }

        // The force-close check looks at the handler's own surface list, not at the names returned
        // here, and runs only when the caller passes true.
        String[] highestEligibleFillRateAdUnit = mediation.getMediationItHandler().getItAdUnitsToSurface(true);
        if (isRvForceCloseCheckForInterstitialAdBasedOnCapping && mediation.getFeatureController().getForceCloseAds().getMidPuzzleAdForceCloseFlag() && !mediation.getFeatureController().getForceCloseAds().getCanShowRvInMidPuzzleAd()) {
            if (highestEligibleFillRateAdUnit.length > 0 && (highestEligibleFillRateAdUnit[0].equals("VIDEO_1") || highestEligibleFillRateAdUnit[0].equals("VIDEO_2"))) {
                setRvNotShownDueToForceClose(true);
            }
        }
        return adUnits;
    }

    /**
     * Rewarded units shown as mid-puzzle ads and their backfill each use their own multiplier from
     * the interstitial handler; all other units compare at raw cpm (1.0).
     */
    public double getCpmComparisonMultiplier(AdUnit adUnit) {
        double cpmMultiplier = 1.0;//default multiplier
        if (adUnit.isRvShownAsMidPuzzleAd()) {
            return Mediation.getInstance().getMediationItHandler().getRvMultiplierValue();
        } else if (adUnit.isRvBackFillShownAsMidPuzzleAd()) {
            return Mediation.getInstance().getMediationItHandler().getRvbMultiplierValue();
        }
        return cpmMultiplier;
    }

    /**
     * Returns ":"-separated names, or "" until setMidPuzzleEligible has been called.
     */
    public String getEligibleAdUnitNames() {
        if (!getMidPuzzleEligible())
            return "";

        String finalAdUnitNames = Mediation.getInstance().getMediationItHandler().getEligibleAdUnitNames();

        //remove the rewarded video adUnits if midpuzzle force close is on and midpuzzle force close canShowRvInMidPuzzleAds is false
        ForceCloseAds forceCloseAdv = Mediation.getInstance().getFeatureController().getForceCloseAds();
        boolean forceCloseFlag = forceCloseAdv.getMidPuzzleAdForceCloseFlag();
        boolean canShowEvenIfCapped = forceCloseAdv.getCanShowRvInMidPuzzleAd();

        if (forceCloseFlag && !canShowEvenIfCapped) {
            // List.remove(Object) drops only the first occurrence of each name, so a name listed
            // twice keeps one copy.
            List<String> eligibleAdunitList = Arrays.stream(finalAdUnitNames.split(":")).collect(Collectors.toList());
            eligibleAdunitList.remove("VIDEO_1");
            eligibleAdunitList.remove("VIDEO_2");
            eligibleAdunitList.remove(PostBidConstants.Companion.getPB_REWARDED_AD_UNIT_NAME());
            finalAdUnitNames = String.join(":", eligibleAdunitList);
        }

        return finalAdUnitNames;
    }

    /**
     * No sorting happens here: entries keep the order of getEligibleAdUnitNames. Each becomes
     * "name:cpm" with six decimals in the US locale, or "name:0" when no AdUnit is found. Example:
     * a unit VIDEO_1 with cpm 12.5 yields "VIDEO_1:12.500000".
     */
    public String[] getEligibleSortedAdUnitCpmArray(boolean adjustedCpm) {
        String[] adUnitCpm = getEligibleAdUnitNames().split(":");
        for (int i = 0; i < adUnitCpm.length; i++) {
            AdUnit adUnit = Mediation.getInstance().getDecisionMaker().getAdUnitForAdUnitName(adUnitCpm[i]);
            if (adUnit == null)
                adUnitCpm[i] += ":0";
            else if (adjustedCpm)
                adUnitCpm[i] += ":" + String.format(Locale.US, "%.6f", Mediation.getInstance().getMediationItHandler().getAdjustedCpm(adUnit));
            else
                adUnitCpm[i] += ":" + String.format(Locale.US, "%.6f", (adUnit).getCpm());
        }
        return adUnitCpm;
    }

    public boolean getMidPuzzleEligible() {
        return midPuzzleEligible;
    }

    //it will get count from shared pref value that got updated at last app pause and add the time user spent in current app resume period
    public long getTimeSinceLastMp() {
        long prevTime = FileManager.getLongDataFromSharedPref("prefs_mediation", "time_since_last_mp");
        long lastAppResumeTime = FileManager.getLongDataFromSharedPref("prefs_mediation", "last_app_resume_time");
        return prevTime + (MediationUtil.getCurrentTimestamp() - lastAppResumeTime);
    }

    /**
     * Passes 5 as the DecisionMaker's second argument, the same value showAnyAdAvailable uses.
     */
    public boolean isAnyAdAvailable(boolean isNativeThreadCall)
    {
        if(Mediation.getInstance().getMediationInitPending())
            return false;

        String allAvailableAdUnitNames = getEligibleAdUnitNames(); //get all available Ad Names

        return Mediation.getInstance().getDecisionMaker().isAnyAdUnitAvailable(allAvailableAdUnitNames, 5);
    }

    public boolean isRvNotShownDueToForceClose() {
        return rvNotShownDueToForceClose;
    }

    public void sendMidPuzzleAdAvailableTracking(String adType, String impsPerDau, String interstitialAdData)
    {
        Mediation mediation = Mediation.getInstance();
        if(mediation.getMediationInitPending())
            return;

        // Passing false skips the force-close check, so tracking never changes
        // rvNotShownDueToForceClose.
        String[] sortedAdunitNames = getMidPuzzleAdUnitToSurface(false);
        if (sortedAdunitNames.length == 0)
            return;
        String sortedAdunitName = sortedAdunitNames[0]; //get the top ad unit

        boolean isItImpsPerDauUpdateNeeded = false;
        // -1 marks an impsPerDau that could not be parsed; it still flags an update in the
        // tracking event but skips the cool-down update below.
        int currentImpsPerDau = -1;
        try {
            currentImpsPerDau = Integer.parseInt(impsPerDau);
        } catch (Exception ex) {
            Log.d("WordBliss", "mediation log: sendMidPuzzleAdAvailableTrackingNative - exception occurred " + ex.getMessage());
        }

        // An update is also flagged when the imps-per-dau check is on and canShowITForITImpsPerDau
        // rejects the current count.
        if(currentImpsPerDau == -1 || (mediation.getFeatureController().getItImprovement().getIsITImpsPerDauOn() && !mediation.getFeatureController().getItImprovement().canShowITForITImpsPerDau(currentImpsPerDau)))
            isItImpsPerDauUpdateNeeded = true;
        TrackingHandler.getInstance().sendAdAvailableTracking("mid_interstitial", sortedAdunitName, adType, isItImpsPerDauUpdateNeeded, interstitialAdData);

        // Sends the remaining cool-down as a string: a cool-down time of 10 and a current count of
        // 3 give "7".
        if(currentImpsPerDau != -1 && isItImpsPerDauUpdateNeeded)
            mediation.getMediationItHandler().updateUserCoolDownTimeNative(String.valueOf(mediation.getFeatureController().getItImprovement().getItImprovementsCoolDownTime() - currentImpsPerDau));

    }

    public void sendMidPuzzleAdGameViewRequestTracking(String adType)
    {
        if(Mediation.getInstance().getMediationInitPending())
            return;

        String[] sortedAdunitNames = getMidPuzzleAdUnitToSurface(false);
        if (sortedAdunitNames.length == 0)
            return;
        String sortedAdunitName = sortedAdunitNames[0]; //get the top ad unit

        // Reports the top name with a request count of 1.
        TrackingHandler.getInstance().sendGameViewRequestTracking(sortedAdunitName, "mid_interstitial", adType, 1);
    }

    public void setMidPuzzleEligible() {
        this.midPuzzleEligible = true;
    }

    public void setRvNotShownDueToForceClose(boolean rvNotShownDueToForceClose) {
        this.rvNotShownDueToForceClose = rvNotShownDueToForceClose;
    }

    public boolean showAnyAdAvailable() {
        if (Mediation.getInstance().getMediationInitPending())
            return false;

        String[] sortedAdunitNames = getMidPuzzleAdUnitToSurface(true);
        // Joining catches both the {""} returned during pending initialisation and an empty
        // eligible list. The force-close flag is cleared so it does not outlive a request that
        // showed nothing.
        if (String.join("", sortedAdunitNames).isEmpty()) {
            setRvNotShownDueToForceClose(false);
            return false;
        }
        StringBuilder allAvailableAdUnitNames = new StringBuilder();
        // Builds the debug payload as name@true or name@false per unit with no separator between
        // entries, so units A and B give "A@trueB@false".
        for (String s : sortedAdunitNames) {
            String avail = Mediation.getInstance().getDecisionMaker().isAnyAdUnitAvailable(s, 5) ? "@true" : "@false";
            allAvailableAdUnitNames.append(s).append(avail);
        }
        Track.trackCounter("debug", "interstitial", "view_request", Mediation.getInstance().getMediationItHandler().shouldShowHighestCpmAdUnit() ? "true" : "false", allAvailableAdUnitNames.toString(), "", "", "", "");
        Log.d("WordBliss", "mediation log: MediationItHandler: showAnyAdAvailableNative: " + Arrays.toString(sortedAdunitNames));
        boolean isAdShown = Mediation.getInstance().getDecisionMaker().showAnyAdUnitAvailable(sortedAdunitNames, 5);

        // Sets the ad-pause flag only on a successful show; a failed show clears the force-close
        // flag that may have been set above.
        if (isAdShown) {
            Mediation.getInstance().setIsAdAppPause(true, "MID_PUZZLE_AD");
        } else {
            setRvNotShownDueToForceClose(false);
        }
        return isAdShown;
    }
}
