/*
 * Keeps one process-wide map from ad unit id to MaxAppOpenAd objects, and uses it to request, set
 * the price floor for, and show individual app-open ad units. Every method that acts on an ad
 * object first looks up the matching AdUnitAo in Mediation's app-open model. The floor and show
 * paths write the changed unit back into that model under its name. An object is visible to the
 * getters only after updateAdUnitIdToAdObjMap has stored it.
 */
package in.mellavo.admon.src.admonNetwork.max.model.appOpen.multipleAdUnit;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.ads.MaxAppOpenAd;

import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.model.adUnitModel.AdUnitAo;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.model.UidIntegration;
import in.mellavo.common.PSUtil;

import java.util.HashMap;

public class MaxMediationAppOpenModel {
    /**
     * Static, so every instance shares it; each id holds one object, and a later put for the same
     * id replaces the earlier one.
     */
    private static final HashMap<String, MaxAppOpenAd> adUnitIdToAdObjMap = new HashMap<>();
    private static MaxMediationAppOpenModel maxMediationMultipleAppOpen;
    private final MaxAds maxAds;

    public MaxMediationAppOpenModel(MaxAds maxAds) {
        this.maxAds = maxAds;
    }

    /**
     * The MaxAds argument is only used when the instance is first created; later calls return that
     * same instance and ignore their argument.
     */
    public static MaxMediationAppOpenModel getMaxMediationMultipleAppOpenInstance(MaxAds context) {
        if(maxMediationMultipleAppOpen==null)maxMediationMultipleAppOpen = new MaxMediationAppOpenModel(context);

        return maxMediationMultipleAppOpen;
    }

    public MaxAppOpenAd getAdObjForAdUnitId(String adUnitId) {
        if(!adUnitIdToAdObjMap.containsKey(adUnitId)) return null;
        return adUnitIdToAdObjMap.get(adUnitId);
    }

    public HashMap<String, MaxAppOpenAd> getAdUnitIdToAdObjMap() {
        return adUnitIdToAdObjMap;
    }

    /**
     * Returns true only when three things hold: the unit is flagged loaded, an object is
     * registered for its id, and the SDK reports that object ready; anything else gives false.
     */
    public boolean isAdUnitAvailable(AdUnit adUnit){
        MaxAppOpenAd objectForAdUnitId = getAdObjForAdUnitId(adUnit.getAdUnitId());

        if (adUnit.getLoaded() && objectForAdUnitId != null) {
            return objectForAdUnitId.isReady();
        }
        return false;
    }

    /**
     * The true result means a load was requested, not that it succeeded; false comes back for a
     * null object or an id the app-open model does not know. UID tokens are pushed to the networks
     * before loadAd so the request can carry them.
     */
    public boolean load(MaxAppOpenAd adObj) {
        if (adObj == null) {
            return false;
        }

        AdUnitAo adUnit = Mediation.getInstance().getAppOpenAdModel().getAdUnitForAdUnitId(adObj.getAdUnitId());

        if (adUnit == null) return false;

        Log.d("WordBliss", "mediation log: max: multiple appOpen: setting uid token AO load");
        UidIntegration.getUidIntegrationObj().setUidTokenToNetworks();

        adObj.loadAd();

        Log.d("WordBliss", "mediation log: max: multiple appOpen: request appOpen " + adUnit.getName());

        return true;
    }

    public void setDynamicBidForAdView(Activity activity, MaxAppOpenAd adObj, String cpmFloor) {
        if (adObj == null || cpmFloor == null) return;

        AdUnitAo adUnitAo = Mediation.getInstance().getAppOpenAdModel().getAdUnitForAdUnitId(adObj.getAdUnitId());

        if (adUnitAo == null) return;

        Log.d("WordBliss", "mediation log: max: multiple appOpen: setDynamicBid data " + adObj.getAdUnitId() + " floor: " + cpmFloor);
        // An empty floor becomes "0.0" (for example "" becomes "0.0", while "1.25" is kept). The
        // same value goes to the ad object as an extra parameter and to the unit, and the unit is
        // then stored back under its name.
        String floor = cpmFloor;
        if (floor.isEmpty()) floor = "0.0";

        adObj.setExtraParameter("jC7Fp", floor);
        adUnitAo.setCpmFloor(floor);

        Mediation.getInstance().getAppOpenAdModel().updateNameToAdUnitMap(adUnitAo.getName(), adUnitAo);
    }

    public boolean showAdForAdUnit(AdUnitAo adUnit) {
        MaxAppOpenAd adObj = getAdObjForAdUnitId(adUnit.getAdUnitId());

        if (adObj == null) return false;

        // The show call is queued on the activity's UI thread, so the method returns true before
        // the ad is actually displayed.
        Mediation.getInstance().getMActivity().runOnUiThread(() -> adObj.showAd(adUnit.getName()));
        Mediation.getInstance().getUnifiedTracking().viewRequest(adUnit);

        // Resetting cpm and clearing loaded makes isAdUnitAvailable return false for this unit
        // until its loaded flag is set again.
        adUnit.setCpm(0.0);
        adUnit.setLoaded(false);
        Mediation.getInstance().getAppOpenAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);

        this.maxAds.sendAdTrackingWithAdUnitId(adUnit, "view_request", "", "" + PSUtil.isOnline(), adUnit.getAdUnitId());

        return true;
    }

    /**
     * An earlier object under the same id is overwritten here without being destroyed.
     */
    public void updateAdUnitIdToAdObjMap(String adUnitId, MaxAppOpenAd adObj) {
        adUnitIdToAdObjMap.put(adUnitId, adObj);
        Log.d("WordBliss", "mediation log: max: multiple appOpen: updateAdUnitIdToAdObjMap: " + adUnitIdToAdObjMap);
    }
}
