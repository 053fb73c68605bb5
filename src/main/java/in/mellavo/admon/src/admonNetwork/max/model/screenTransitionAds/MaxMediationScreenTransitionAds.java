/*
 * Handles MAX callbacks for screen-transition ads through one lazily created shared instance with
 * a playing flag. Display and hide look up the AdUnit for the ad's unit id and return early if
 * none is found. The unit's mediation ad type then picks the path. For type 4, view CPM tracking
 * and the app-open reload go through the app-open controller, but only while its multiple-caching
 * mode is on. For type 1, with interstitial multiple caching on, the unit is recorded in the
 * interstitial name map and view CPM is tracked. Hide always resets the unit and requests new
 * bids.
 */
package in.mellavo.admon.src.admonNetwork.max.model.screenTransitionAds;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.model.adUnitModel.AdUnitIt;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.controller.Mediation;

public class MaxMediationScreenTransitionAds {

    private static MaxMediationScreenTransitionAds maxMediationScreenTransitionAds;
    private boolean isAdPlaying = false;

    private MaxMediationScreenTransitionAds() {

    }

    public static MaxMediationScreenTransitionAds getMaxMediationScreenTransitionAds() {
        if (maxMediationScreenTransitionAds == null) {
            maxMediationScreenTransitionAds = new MaxMediationScreenTransitionAds();
        }

        return maxMediationScreenTransitionAds;
    }

    /**
     * True between a displayed callback and the matching hide for a known unit.
     */
    public boolean getIsPlacementPlaying() {
        return isAdPlaying;
    }

    public void onAdClicked(MaxAd ad) {
        Log.d("WordBliss", "mediation log: max: sta: " + ad.getPlacement() + ": onAdClicked");
    }

    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.d("WordBliss", "mediation log: max: sta: " + ad.getPlacement() + ": onAdDisplayFailed, error: " + error.getMessage());
    }

    public void onAdDisplayed(MaxAd ad) {
        Log.d("WordBliss", "mediation log: max: sta: " + ad.getPlacement() + ": onAdDisplayed, network " + ad.getNetworkName());
        String adUnit = ad.getAdUnitId();
        AdUnit adUnitObj = MaxAds.getInstance().getAdUnitForAdUnitId(adUnit);
        if (adUnitObj == null) return;
        isAdPlaying = true;

        // Only types 4 and 1 are acted on, each only when its controller's multiple-caching mode
        // is on; any other type only sets the flag.
        if(adUnitObj.getMediationAdType() == 4 && MaxAds.getInstance().getMaxMediationAppOpenController().isCachingMultipleAppOpenOn()){
            MaxAds.getInstance().fireAoViewCpmTracking(ad);
        }
        else if(adUnitObj.getMediationAdType() == 1 && MaxAds.getInstance().getMaxMediationInterstitialHandler().isCachingMultipleInterstitialsOn()){
            // The cast to AdUnitIt assumes that every type 1 unit is an AdUnitIt instance.
            Mediation.getInstance().getInterstitialAdModel().updateNameToAdUnitMap(adUnitObj.getName(), (AdUnitIt) adUnitObj);
            MaxAds.getInstance().fireItViewCpmTracking(ad);
        }
    }

    public void onAdHidden(MaxAd ad) {
        Log.d("WordBliss", "mediation log: max: sta: " + ad.getPlacement() + ": onAdHidden");
        String adUnit = ad.getAdUnitId();
        AdUnit adUnitObj = MaxAds.getInstance().getAdUnitForAdUnitId(adUnit);
        if (adUnitObj == null) return;
        isAdPlaying = false;

        if(adUnitObj.getMediationAdType() == 4 && MaxAds.getInstance().getMaxMediationAppOpenController().isCachingMultipleAppOpenOn()){
            // The reload unit list, unit count and CPM threshold are read from the
            // screen-transition config object at each hide, so config changes apply to the next
            // hide.
            MaxAds.getInstance().getMaxMediationAppOpenController().reloadAppOpenAdBasedOnScreenTransitionView(ad,
                    Mediation.getInstance().getFeatureController().getAdsSdk().getStaObj().getAppOpenReloadAdUnits(),
                    Mediation.getInstance().getFeatureController().getAdsSdk().getStaObj().getAppOpenReloadAdUnitCount(),
                    Mediation.getInstance().getFeatureController().getAdsSdk().getStaObj().getAppOpenAsStaReloadCpmThreshold());

        }

        // Runs for every known unit, whatever its type, before bids are requested again.
        adUnitObj.resetCurrentlyUsedAs();

        MaxAds.getInstance().getBids(adUnitObj.getName());
    }
}
