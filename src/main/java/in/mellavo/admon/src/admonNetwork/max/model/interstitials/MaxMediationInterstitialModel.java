/*
 * Keeps a registry of AppLovin MAX interstitial ad objects and the server-side AdUnit records that
 * describe them, and drives load, show and price-bound requests for them. Lookups go from ad unit
 * id to placement name to AdUnit. A unit must therefore be registered in the id-to-name map, the
 * name-to-AdUnit map and the ad object map before load, showPlacement or setDynamicBidForAdView
 * will act on it. The maps are static, so every instance reads and writes the same registry. The
 * provider given to each instance supplies the Amazon bidding path and the request and view
 * tracking.
 */
package in.mellavo.admon.src.admonNetwork.max.model.interstitials;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;

import in.mellavo.admon.src.admonNetwork.max.MaxMediationProvider;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.model.AdUnit;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;

import java.util.HashMap;

public class MaxMediationInterstitialModel
{
    /**
     * Static, so entries survive when getMaxMediationMultipleInterstitialsInstance replaces the
     * instance.
     */
    private static final HashMap<String, String> _adUnitIdToNameMap = new HashMap<>(); //Max AdUnitId: AdServer PlacementName
    private static final HashMap<String, AdUnit> _nameToAdUnitMap = new HashMap<>(); //AdServer PlacementName: AdUnit
    private static final HashMap<String, MaxInterstitialAd> _adUnitIdToAdObjMap = new HashMap<>(); //Max AdUnitId: AdObj

    private static MaxMediationInterstitialModel _maxMediationMultipleInterstitials;
    private final MaxMediationProvider _maxMediationProvider;

    public MaxMediationInterstitialModel(MaxMediationProvider maxMediationProvider)
    {
        _maxMediationProvider = maxMediationProvider;
    }

    /**
     * Builds a fresh instance on every call and overwrites the static field. Earlier registrations
     * persist because the maps are static, but the returned instance loads and tracks through the
     * provider passed here.
     */
    public static MaxMediationInterstitialModel getMaxMediationMultipleInterstitialsInstance(MaxMediationProvider maxMediationProvider)
    {
        _maxMediationMultipleInterstitials = new MaxMediationInterstitialModel(maxMediationProvider);
        return _maxMediationMultipleInterstitials;
    }

    /**
     * Returns null both for an unregistered id and for an id that was stored with a null ad
     * object.
     */
    public MaxInterstitialAd getAdObjForAdUnitId(final String pMaxAdUnitId)
    {
        if (!_adUnitIdToAdObjMap.containsKey(pMaxAdUnitId))
            return null;

        MaxInterstitialAd pMaxAdObj = _adUnitIdToAdObjMap.get(pMaxAdUnitId);

        return pMaxAdObj;
    }

    /**
     * Resolves in two steps, from id to placement name and then from name to AdUnit. A missing
     * link at either step yields null. Any exception is printed, sent to Analytics and also turned
     * into null.
     */
    public AdUnit getAdUnitForAdUnitId(final String pMaxAdUnitId)
    {
        try
        {
            String placementName = getNameForAdUnitId(pMaxAdUnitId);

            if( placementName != null )
                return getAdUnitForName(placementName);
            else
                return null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Analytics.logException(e);
        }

        return null;
    }

    public AdUnit getAdUnitForName(final String pPlacementName)
    {
        if (!_nameToAdUnitMap.containsKey(pPlacementName))
            return null;

        AdUnit pAdUnit = _nameToAdUnitMap.get(pPlacementName);

        return pAdUnit;
    }

    public HashMap<String, MaxInterstitialAd> getAdUnitIdToAdObjMap() {
        return _adUnitIdToAdObjMap;
    }

    public HashMap<String, AdUnit> getAdUnitsMap()
    {
        return _nameToAdUnitMap;
    }

    public String getNameForAdUnitId( final String pMaxAdUnitId)
    {
        if (!_adUnitIdToNameMap.containsKey(pMaxAdUnitId))
            return null;

        String pAdUnitName = _adUnitIdToNameMap.get(pMaxAdUnitId);

        return pAdUnitName;
    }

    /**
     * True only when the AdUnit's loaded flag is set, an ad object is registered for its id, and
     * the SDK reports that object ready. adUnit must be non-null.
     */
    public boolean isPlacementAvailable(AdUnit adUnit)
    {
        boolean bReady = false;

        MaxInterstitialAd maxInterstitialAd = getAdObjForAdUnitId(adUnit.getAdUnitId());

        if(adUnit.getLoaded() && maxInterstitialAd != null)
            bReady = maxInterstitialAd.isReady();

        return bReady;
    }

    /**
     * Returns false without a request if the object is null or its id has no AdUnit. Otherwise
     * true means only that the request was issued, not that an ad arrived.
     */
    public boolean load(MaxInterstitialAd pMaxInterstitialAd)
    {
        if( pMaxInterstitialAd == null )
        	return false;
        AdUnit adUnit = getAdUnitForAdUnitId(pMaxInterstitialAd.getAdUnitId());
        if( adUnit == null )
            return false;


        // ps ad type 1 is interstitial
        if(_maxMediationProvider.maxMediationAPS.getInitDone() && _maxMediationProvider.maxMediationAPS.isAmazonVIAdsEnabled() && adUnit.getPsAdType() == 1)
            _maxMediationProvider.maxMediationAPSVideoInterstitials.getAmazonVideoInterstitialBids(pMaxInterstitialAd);
        else
            pMaxInterstitialAd.loadAd();

        Log.d("WordBliss", "mediation log: max: multiple interstitials: request interstitial " + adUnit.getName());

        // Both load branches are logged and tracked here. The AdUnit's current request count is
        // sent as a string, so 3 becomes "3".
        _maxMediationProvider.sendAdTrackingWithAdUnitId(adUnit, "request", "" + adUnit.getRequestCount(), "");

        return true;
    }

    /**
     * The placement name must be read before the id-to-name entry is removed, or the
     * name-to-AdUnit entry could no longer be found. If the id was never registered, the name is
     * null and that map is left as it is unless it holds a null key.
     */
    public void removeAdUnitFromMaps(final String pMaxAdUnitId)
    {
        String pPlacementName = getNameForAdUnitId(pMaxAdUnitId);

        if (_adUnitIdToNameMap.containsKey(pMaxAdUnitId))
            _adUnitIdToNameMap.remove(pMaxAdUnitId);

        if (_adUnitIdToAdObjMap.containsKey(pMaxAdUnitId))
            _adUnitIdToAdObjMap.remove(pMaxAdUnitId);

        if (_nameToAdUnitMap.containsKey(pPlacementName))
            _nameToAdUnitMap.remove(pPlacementName);
    }

    /**
     * Sets price bounds on one ad object and records them on its AdUnit. A null argument or an
     * unregistered id returns without changes.
     */
    public void setDynamicBidForAdView(Activity pActivity, MaxInterstitialAd pMaxObj, String pCpmCeil, String pCpmFloor)
    {
        if(pMaxObj == null || pCpmCeil == null || pCpmFloor == null)
            return;

        final AdUnit adUnit = getAdUnitForAdUnitId(pMaxObj.getAdUnitId());

        if( adUnit == null )
            return;

        Log.d("WordBliss", "mediation log: max: multiple interstitials: setDynamicBid data " + pMaxObj.getAdUnitId() + " ceil: " + pCpmCeil + " floor: " + pCpmFloor);

        // Empty strings fall back to defaults: ceil "" with floor "2.5" ends as "1000.0" and
        // "2.5".
        if (pCpmCeil.equals(""))
            pCpmCeil = "1000.0";

        pMaxObj.setExtraParameter("mCv4b", pCpmCeil);

        if (pCpmFloor.equals(""))
            pCpmFloor = "0.0";

        pMaxObj.setExtraParameter("jC7Fp", pCpmFloor);

        // Writes an SDK-wide setting keyed by this one ad unit id, not a parameter on the ad
        // object.
        AppLovinSdk.getInstance(pActivity).getSettings().setExtraParameter("disable_b2b_ad_unit_ids", adUnit.getAdUnitId());

        adUnit.setCpmCeil(pCpmCeil);
        adUnit.setCpmFloor(pCpmFloor);

        updateNameToAdUnitMap(adUnit.getName(), adUnit);
    }

    /**
     * Returns false only when no ad object is registered; adUnit must be non-null. The show runs
     * later on the UI thread, while the AdUnit is reset and the view request tracked at once, so
     * true does not mean the ad appeared.
     */
    public boolean showPlacement(AdUnit adUnit)
    {
        final MaxInterstitialAd pMaxObj = getAdObjForAdUnitId(adUnit.getAdUnitId());

        if( pMaxObj == null )
            return false;

        Mediation.mediation.getMActivity().runOnUiThread(() -> pMaxObj.showAd(adUnit.getName()));

        // Clearing the loaded flag makes isPlacementAvailable false for this unit until something
        // marks it loaded again.
        adUnit.setCpm(0.0);
        adUnit.setLoaded(false);
        updateNameToAdUnitMap(adUnit.getName(), adUnit);

        _maxMediationProvider.sendAdTrackingWithAdUnitId(adUnit, "view_request", "", "" + PSUtil.isOnline(), adUnit.getAdUnitId());

        return true;
    }

    /**
     * Replaces any earlier ad object stored under the same id.
     */
    public void updateAdUnitIdToAdObjMap(String pMaxAdUnitId, MaxInterstitialAd pAdObj)
    {
        _adUnitIdToAdObjMap.put(pMaxAdUnitId, pAdObj);
        Log.d("WordBliss", "mediation log: max: multiple interstitials: updateAdUnitIdToAdObjMap: " + _adUnitIdToAdObjMap.toString());
    }

    public void updateAdUnitIdToNameMap(String pMaxAdUnitId, String pName)
    {
        _adUnitIdToNameMap.put(pMaxAdUnitId, pName);
        Log.d("WordBliss", "mediation log: max: multiple interstitials: updateAdUnitIdToNameMap: " + _adUnitIdToNameMap.toString());
    }

    /**
     * Puts the AdUnit and then reads it back only to log it as JSON; a null AdUnit is stored but
     * not logged.
     */
    public void updateNameToAdUnitMap(String pName, AdUnit pAdUnit)
    {
        _nameToAdUnitMap.put(pName, pAdUnit);
        AdUnit adUnit = _nameToAdUnitMap.get(pName);
        if( adUnit != null )
            Log.d("WordBliss", "mediation log: max: multiple interstitials: updateNameToAdUnitMap: " + adUnit.getJSONObject().toString());
    }
}
