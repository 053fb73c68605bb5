/*
 * Handles MAX callbacks for ads shown in the mid-puzzle placement through one lazily created
 * shared instance that holds a playing flag. Click and display-failure callbacks only log.
 * onAdDisplayed and onAdHidden look up the AdUnit for the ad's unit id and stop if none is found.
 * Otherwise they set or clear the flag and sample memory tracking. On hide they also reset the
 * unit, reload it and request new bids for its name.
 */
package in.mellavo.admon.src.admonNetwork.max.model.midPuzzleAds;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.model.adUnitModel.AdUnitIt;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.controller.Mediation;

public class MaxMediationMidPuzzleAds {

    private static MaxMediationMidPuzzleAds maxMediationMidPuzzleAds;
    private boolean isAdPlaying = false;
    /**
     * Sampling counters: -1 means nothing has been tracked yet, so the first show and the first
     * close are always tracked.
     */
    private static int memoryTrackingCloseCount = -1;

    private MaxMediationMidPuzzleAds() {

    }

    private static int memoryTrackingViewCount = -1;

    public static MaxMediationMidPuzzleAds getMaxMediationMidPuzzleAds() {
        if (maxMediationMidPuzzleAds == null) {
            maxMediationMidPuzzleAds = new MaxMediationMidPuzzleAds();
        }

        return maxMediationMidPuzzleAds;
    }

    /**
     * Set by onAdDisplayed and cleared by onAdHidden; a callback whose unit id has no AdUnit
     * leaves it unchanged.
     */
    public boolean getIsPlacementPlaying() {
        return isAdPlaying;
    }

    public void onAdClicked(MaxAd ad) {
        Log.d("WordBliss", "mediation log: max: midPuzzleAd: " + ad.getPlacement() + ": onAdClicked");
    }

    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.d("WordBliss", "mediation log: max: midPuzzleAd: " + ad.getPlacement() + ": onAdDisplayFailed");
    }

    public void onAdDisplayed(MaxAd ad) {

        Log.d("WordBliss", "mediation log: max: midPuzzleAd: " + ad.getPlacement() + ": onAdDisplayed, network " + ad.getNetworkName());

        String adUnit = ad.getAdUnitId();
        AdUnit adUnitObj = MaxAds.getInstance().getAdUnitForAdUnitId(adUnit);
        if (adUnitObj == null) return;

        isAdPlaying = true;

        if (Mediation.getInstance().getMemoryTrackingViewSwitch()) {
            // Tracks on the first call and then every (rate + 1)th call: with rate 3, calls 1, 5
            // and 9 track, because the counter must climb past 3 before it resets.
            if (memoryTrackingViewCount == -1 || memoryTrackingViewCount > Mediation.getInstance().getMemoryTrackingUnderSamplingRate()) {
                MaxAds.getInstance().trackMemoryForUser(adUnitObj, "show");
                memoryTrackingViewCount = 0;
            }
        }
        // Incremented even while the view switch is off, so the count keeps growing between
        // tracked views.
        memoryTrackingViewCount++;

        if(MaxAds.getInstance().getMaxMediationInterstitialHandler().isCachingMultipleInterstitialsOn()){

            // The cast to AdUnitIt relies on this check that the unit is an interstitial or
            // rewarded-backfill unit.
            if(adUnitObj.isInterstitialAdUnit() || adUnitObj.isRvBackfillAdUnit()){
                Mediation.getInstance().getInterstitialAdModel().updateNameToAdUnitMap(adUnitObj.getName(), (AdUnitIt) adUnitObj);
            }

            MaxAds.getInstance().fireItViewCpmTracking(ad);
        }


    }

    public void onAdHidden(MaxAd ad) {
        Log.d("WordBliss", "mediation log: max: midPuzzleAd: " + ad.getPlacement() + ": onAdHidden");

        String adUnit = ad.getAdUnitId();
        AdUnit adUnitObj = MaxAds.getInstance().getAdUnitForAdUnitId(adUnit);
        if (adUnitObj == null) return;
        isAdPlaying = false;

        // Uses the same sampling rate as views but is not gated by the view switch.
        if (memoryTrackingCloseCount == -1 || memoryTrackingCloseCount > Mediation.getInstance().getMemoryTrackingUnderSamplingRate()) {
            MaxAds.getInstance().trackMemoryForUser(adUnitObj, "close");
            memoryTrackingCloseCount = 0;
        }
        memoryTrackingCloseCount++;

        // The unit is reset and reloaded before fresh bids are requested under its name.
        adUnitObj.resetCurrentlyUsedAs();

        MaxAds.getInstance().getMaxMediationInterstitialHandler().reloadAdUnits(adUnitObj);

        MaxAds.getInstance().getBids(adUnitObj.getName());
    }
}
