/*
 * Each instance keeps its own map from ad unit id to interstitial ad object. It uses that map to
 * load, apply CPM ceiling and floor values to, and show interstitials, and it sends request and
 * view tracking. A floorSwitch flag decides whether the floor value is passed to the ad object. Ad
 * objects must be registered with updateAdUnitIdToAdObjMap before load or show can find them. The
 * constructor and members are protected, so they are reached only from this package or from
 * subclasses.
 */
package in.mellavo.admon.src.admonNetwork.max.model.interstitials.multipleAdUnitV3;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.ads.MaxInterstitialAd;

import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.model.adUnitModel.AdUnitIt;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;

import java.util.HashMap;
import java.util.Locale;

public class MaxMediationInterstitialModelV3 {
    private final MaxAds _maxAds;

    /**
     * Per instance: a new instance starts with an empty map.
     */
    private final HashMap<String, MaxInterstitialAd> _adUnitIdToAdObjMap = new HashMap<>();

    /**
     * Defaults to false, so floors are not sent to ad objects until setFloorSwitch(true) is
     * called.
     */
    private boolean floorSwitch = false;

    protected MaxMediationInterstitialModelV3(MaxAds maxAds){
        _maxAds = maxAds;
    }

    protected MaxInterstitialAd getAdObjForAdUnitId(String adId){
        if(!_adUnitIdToAdObjMap.containsKey(adId)){
            return null;
        }
        return _adUnitIdToAdObjMap.get(adId);
    }

    protected HashMap<String, MaxInterstitialAd> getAdUnitIdToAdObjMap(){
        return _adUnitIdToAdObjMap;
    }

    protected boolean getFloorSwitch(){
        return  floorSwitch;
    }

    protected boolean isAdUnitAvailable(AdUnit adUnit) {
        MaxInterstitialAd adObj = getAdObjForAdUnitId(adUnit.getAdUnitId());
        return adUnit.getLoaded() && adObj != null && adObj.isReady();
    }

    /**
     * Returns false without requesting or tracking when adObj is null or has no matching ad unit.
     * A true result means the request was issued, not that an ad loaded.
     */
    protected boolean load(MaxInterstitialAd adObj, String requestFrom) {
        if(adObj != null){
            AdUnit adUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(adObj.getAdUnitId());
            if(adUnit == null){
                return false;
            }

            Mediation.getInstance().getFeatureController().sendDataBeforeAdLoad();

            // video interstitials go through Amazon bidding first when APS is ready
            if(_maxAds.maxMediationAPS.getInitDone() && _maxAds.maxMediationAPS.isAmazonVIAdsEnabled() && adUnit.getPsAdType() == 1){
                _maxAds.maxMediationAPSVideoInterstitials.getAmazonVideoInterstitialBids(adObj);
            }else{
                adObj.loadAd();
            }

            Log.d("WordBliss", "mediation log: max: multiple interstitials V3: request interstitial " + adUnit.getName());

            _maxAds.sendAdTrackingWithAdUnitId(adUnit, "request", "" + adUnit.getRequestCount(), "");
            Mediation.getInstance().getUnifiedTracking().requestTracking(adUnit, requestFrom);

            return true;
        }else{
            return false;
        }

    }

    /**
     * Returns without effect if any argument is null or the ad unit is unknown.
     */
    protected void setDynamicBidForAdView(Activity mActivity, MaxInterstitialAd adObj, String ceil, String floor){
        if(adObj != null && ceil != null && floor != null){
            AdUnitIt adUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(adObj.getAdUnitId());

            if(adUnit == null){
                return;
            }

            String formattedCeil = "";
            String formattedFloor = "";

            if(MediationUtil.isStringValid(ceil)){
                // Formatted only for the log line. "%5f" gives six decimals, so "1.5" is logged as
                // "1.500000". A string that passes isStringValid but is not numeric makes
                // parseDouble throw NumberFormatException, which leaves this method before any
                // parameter is set.
                formattedCeil = String.format(Locale.US,"%5f", Double.parseDouble(ceil));
            }

            if(MediationUtil.isStringValid(floor)){
                formattedFloor = String.format(Locale.US,"%5f", Double.parseDouble(floor));
            }



            Log.d("WordBliss", "mediation log: max: multiple interstitials V3: setDynamicBid data " + adObj.getAdUnitId()
                    + " ceil: "+ formattedCeil + " floor: " + formattedFloor);

            if(!MediationUtil.isStringValid(ceil)){
                ceil = "1000.0";
            }
            // ceiling CPM
            adObj.setExtraParameter("mCv4b",ceil);

            // floor CPM is only sent when the floor switch is on
            if(floorSwitch){
                if(!MediationUtil.isStringValid(floor)){
                    floor = "0.0";
                }

                adObj.setExtraParameter("jC7Fp", floor);
            }

            // The ceiling stored here is the value sent to the ad object, including the "1000.0"
            // default.
            adUnit.setCpmCeil(ceil);
            adUnit.setCpmFloor(floor);
            Mediation.getInstance().getInterstitialAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);

        }
    }

    protected void setFloorSwitch(boolean floorSwitch){
        this.floorSwitch = floorSwitch;
    }

    /**
     * Only showAd is posted to the UI thread, so the tracking below runs first on the calling
     * thread. The unit's loaded flag and CPM are left as they are, so availability afterwards
     * depends on the SDK's isReady.
     */
    protected boolean showAdForAdUnit(AdUnit adUnitInfo) {
        MaxInterstitialAd adObj = getAdObjForAdUnitId(adUnitInfo.getAdUnitId());
        if(adObj != null){
            Mediation.getInstance().getMActivity().runOnUiThread(() -> {
                adObj.showAd(adUnitInfo.getName(), Mediation.getInstance().getMActivity());
            });


            Mediation.getInstance().getUnifiedTracking().viewRequest(adUnitInfo);
            _maxAds.sendAdTrackingWithAdUnitId(adUnitInfo, "view_request", "", "" + PSUtil.isOnline(), adUnitInfo.getAdUnitId());
            return true;
        }else{
            // Tracking errors are logged and swallowed, so the caller still receives false.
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
     * An existing entry with the same id is replaced.
     */
    protected void updateAdUnitIdToAdObjMap(String adUnitId, MaxInterstitialAd adObj) {
        _adUnitIdToAdObjMap.put(adUnitId, adObj);
        Log.d("WordBliss", "mediation log: max: multiple interstitials V3: updateAdUnitIdToAdObjMap: " + _adUnitIdToAdObjMap);
    }
}
