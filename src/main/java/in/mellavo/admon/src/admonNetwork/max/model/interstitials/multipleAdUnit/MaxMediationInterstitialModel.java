/*
 * Keeps a single map from ad unit id to its interstitial ad object, shared by every instance of
 * this class, and drives loading, bid limits, showing and removal for those ad units. Callers
 * register each ad object with updateAdUnitIdToAdObjMap before calling load or showAdForAdUnit,
 * because both look the object or its unit up by id. Load and show also read and update the ad
 * unit records held by the mediation interstitial model and send request and view tracking. A
 * lazily created instance is available through the static getter, but the public constructor also
 * allows other instances, which still share the static map.
 */
package in.mellavo.admon.src.admonNetwork.max.model.interstitials.multipleAdUnit;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;

import in.mellavo.admon.model.adTypeModel.InterstitialAdModel;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.model.adUnitModel.AdUnitIt;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.ExternalCustomAdapterController;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;

import java.util.HashMap;

public class MaxMediationInterstitialModel {

    /**
     * Static, so it is shared by every instance of this class.
     */
    private static final HashMap<String, MaxInterstitialAd> _adUnitIdToAdObjMap = new HashMap<>();
    private static MaxMediationInterstitialModel _maxMediationMultipleInterstitials = null;
    private final MaxAds _maxAds;

    public MaxMediationInterstitialModel(MaxAds maxAds) {
        _maxAds = maxAds;
    }

    /**
     * The first call creates the instance with its argument; later calls return that same instance
     * and ignore the argument passed.
     */
    public static MaxMediationInterstitialModel getMaxMediationMultipleInterstitialsInstance(MaxAds maxAds) {
        if (_maxMediationMultipleInterstitials == null) {
            _maxMediationMultipleInterstitials = new MaxMediationInterstitialModel(maxAds);
        }

        return _maxMediationMultipleInterstitials;
    }

    /**
     * Returns null both for an unknown id and for an id that was stored with a null object.
     */
    public MaxInterstitialAd getAdObjForAdUnitId(String adId){
        if(!_adUnitIdToAdObjMap.containsKey(adId)){
            return null;
        }
        return _adUnitIdToAdObjMap.get(adId);
    }

    public HashMap<String, MaxInterstitialAd> getAdUnitIdToAdObjMap(){
        return _adUnitIdToAdObjMap;
    }

    /**
     * All three must hold: the unit is flagged loaded, its ad object is registered here, and the
     * SDK reports that object ready.
     */
    public boolean isAdUnitAvailable(AdUnit adUnit) {
        MaxInterstitialAd adObj = getAdObjForAdUnitId(adUnit.getAdUnitId());
        return adUnit.getLoaded() && adObj != null && adObj.isReady();
    }

    /**
     * Returns true once a request has been issued, not when an ad has loaded. It returns false if
     * adObj is null or its id has no ad unit in the interstitial model, and in that case nothing
     * is requested or tracked.
     */
    public boolean load(MaxInterstitialAd adObj, String requestFrom) {
        if(adObj != null){
            AdUnit adUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(adObj.getAdUnitId());
            if(adUnit == null){
                return false;
            }

            Mediation.getInstance().getFeatureController().sendDataBeforeAdLoad();

            if(CustomAdapterController.getInstance().shouldDisableSequentialLoadingForInternalFlowLogic("interstitial")) {
                Log.d("admon", "mediation log: max: customAdapter: turning off sequential loading for IT");
                // Sets an SDK-wide extra parameter on the shared AppLovin settings, not on this ad
                // object.
                AppLovinSdk.getInstance(Mediation.getInstance().getMActivity()).getSettings().setExtraParameter("disable_b2b_ad_unit_ids", adUnit.getAdUnitId());
            }

            ExternalCustomAdapterController.getInstance().processLoadAdEvent(adUnit.getAdUnitId(), "interstitial");

            // video interstitials go through Amazon bidding first when APS is ready
            if(_maxAds.maxMediationAPS.getInitDone() && _maxAds.maxMediationAPS.isAmazonVIAdsEnabled() && adUnit.getPsAdType() == 1){
                _maxAds.maxMediationAPSVideoInterstitials.getAmazonVideoInterstitialBids(adObj);
            }else{
                adObj.loadAd();
            }

            Log.d("WordBliss", "mediation log: max: multiple interstitials: request interstitial " + adUnit.getName());

            // Request tracking runs right after the request is issued, whichever of the two load
            // branches was taken.
            _maxAds.sendAdTrackingWithAdUnitId(adUnit, "request", "" + adUnit.getRequestCount(), "");
            Mediation.getInstance().getUnifiedTracking().requestTracking(adUnit, requestFrom);

            return true;
        }else{
            return false;
        }

    }


    /**
     * The name is looked up first because removeAdUnitData is keyed by name, not by id.
     */
    public void removeAdUnitFromMaps(String adUnitId){
        InterstitialAdModel itAdModel = Mediation.getInstance().getInterstitialAdModel();
        String itName = itAdModel.getNameForAdUnitId(adUnitId);
        _adUnitIdToAdObjMap.remove(adUnitId);
        _adUnitIdToAdObjMap.remove(adUnitId);

        itAdModel.removeAdUnitData(itName);
    }

    /**
     * Does nothing if any argument is null or the ad unit is unknown. Empty limits get defaults:
     * ceil "" and floor "0.5" send "1000.0" and "0.5" to the ad object, and those same values are
     * stored on the ad unit.
     */
    public void setDynamicBidForAdView(Activity mActivity, MaxInterstitialAd adObj, String ceil, String floor){
        if(adObj != null && ceil != null && floor != null){
            AdUnitIt adUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(adObj.getAdUnitId());

            if(adUnit == null){
                return;
            }

            Log.d("WordBliss", "mediation log: max: multiple interstitials: setDynamicBid data " + adObj.getAdUnitId() + " ceil: "+ ceil + " floor: " + floor);

            if(ceil.isEmpty()){
                ceil = "1000.0";
            }
            // ceiling CPM
            adObj.setExtraParameter("mCv4b",ceil);

            if(floor.isEmpty()){
                floor = "0.0";
            }

            // floor CPM
            adObj.setExtraParameter("jC7Fp", floor);

            // Unlike the two limits, this setting is applied to the SDK as a whole and uses this
            // unit's id as the value.
            AppLovinSdk.getInstance(mActivity).getSettings().setExtraParameter("disable_b2b_ad_unit_ids", adUnit.getAdUnitId());

            // The unit record is written back by name, so later reads of this unit see the limits
            // actually applied.
            adUnit.setCpmCeil(ceil);
            adUnit.setCpmFloor(floor);
            Mediation.getInstance().getInterstitialAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);

        }
    }

    /**
     * Only the showAd call is posted to the UI thread. The tracking and state reset below run at
     * once on the calling thread, usually before the ad is shown.
     */
    public boolean showAdForAdUnit(AdUnitIt adUnitInfo) {
        MaxInterstitialAd adObj = getAdObjForAdUnitId(adUnitInfo.getAdUnitId());
        if(adObj != null){
            Activity activity = Mediation.getInstance().getMActivity();
            activity.runOnUiThread(() -> {
                adObj.showAd(adUnitInfo.getName(), Mediation.getInstance().getMActivity());
            });


            Mediation.getInstance().getUnifiedTracking().viewRequest(adUnitInfo);
            // Clearing CPM and the loaded flag makes isAdUnitAvailable false for this unit until
            // it loads again.
            adUnitInfo.setCpm(0.0);
            adUnitInfo.setLoaded(false);
            Mediation.getInstance().getInterstitialAdModel().updateNameToAdUnitMap(adUnitInfo.getName(), adUnitInfo);
            _maxAds.sendAdTrackingWithAdUnitId(adUnitInfo, "view_request", "", "" + PSUtil.isOnline(), adUnitInfo.getAdUnitId());
            return true;
        }else{
            // A failure inside this debug tracking is logged and swallowed, so the caller still
            // gets false.
            try {
                String trackingTagForLoadingFail = "adObj_null";
                Track.trackCounter("ad_tracking_debug", MediationUtil.getAdTypeNameForGamePlacement(adUnitInfo.getCurrentlyUsedAs()), "null_value_tracking", "", adUnitInfo.getName(), trackingTagForLoadingFail, "", "", "");
            }catch (Exception exId){
                Analytics.logException(exId);
            }
            return false;
        }
    }

    /**
     * A put with an id that is already present replaces the ad object stored for it.
     */
    public void updateAdUnitIdToAdObjMap(String adUnitId, MaxInterstitialAd adObj) {
        _adUnitIdToAdObjMap.put(adUnitId, adObj);
        Log.d("WordBliss", "mediation log: max: multiple interstitials: updateAdUnitIdToAdObjMap: " + _adUnitIdToAdObjMap);
    }
}
