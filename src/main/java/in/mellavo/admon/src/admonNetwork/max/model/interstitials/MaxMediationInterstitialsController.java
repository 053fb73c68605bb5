/*
 * Keeps a pool of AppLovin MAX interstitial ad units, named interstitial_0, interstitial_1 and so
 * on, plus one RV_BACKFILL unit, and drives their creation, loading, price bounds, display
 * bookkeeping and teardown. updateAdUnit registers units from remote config, but only
 * interstitial_0 and RV_BACKFILL get an ad object at once. The other units are brought up one at a
 * time by scheduleInterstitialAdUnitInitializer, within an allowance and a memory threshold that
 * setCachingMultipleInterstitialsData must supply first. checkDeInitialiseAdUnit repeatedly
 * destroys the highest-numbered live unit while free memory is low. All state sits in one lazily
 * created instance and in the shared model's name, id and ad-object maps.
 */
package in.mellavo.admon.src.admonNetwork.max.model.interstitials;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.src.admonNetwork.max.MaxMediationProvider;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.model.AdUnit;
import in.mellavo.admon.src.model.DeviceInfo;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;

import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MaxMediationInterstitialsController {

    /**
     * Shared model holding the name to AdUnit, ad unit id to name, and ad unit id to ad object
     * maps. Every method here reads or writes unit state through it.
     */
    private final MaxMediationInterstitialModel _maxMediationMultipleInterstitials;
    /**
     * Single shared instance, created on the first call to
     * getMaxMediationInterstitialsControllerInstance. onAdHidden reads this field directly rather
     * than using this.
     */
    private static MaxMediationInterstitialsController _maxMediationInterstitialsController;
    private final MaxMediationProvider _maxMediationProvider;
    private boolean _isPlacementPlaying = false;
    private boolean _isInterstitialShownAsRewardedVideo = false;
    private boolean _isRvBackfillShownAsIT = false;
    /**
     * Static, so the flag is shared by every instance of the class rather than held per object.
     */
    private static boolean isInterstitialShownAsAppOpen;
    /**
     * Name of the unit on screen: set in onAdDisplayed and cleared in onAdHidden. deInitAdUnit
     * refuses to destroy the unit named here.
     */
    private String _placementNameInView = "";
    /**
     * Absolute deadline, equal to the cooldown plus the current timestamp, stored by
     * setUserCoolDownTime. load compares the time still remaining on it against
     * _timeTillNextInterstitial.
     */
    private long _coolDownTime = 0L;
    /**
     * _initRetryCount drives the initializer's backoff and drops back to 0 after each successful
     * init. _reloadCap is the number of failed loads that are retried with no delay.
     */
    private int _initRetryCount = 0, _reloadCap = 0;
    private boolean _isInitializationCompleted = false;
    /**
     * Sampling counters for memory tracking on load, view and close; the -1 start makes the first
     * event of each kind always tracked.
     */
    private int _memoryTrackingLoadCount = -1, _memoryTrackingViewCount = -1, _memoryTrackingCloseCount = -1;

    /**
     * _maxInterstitialAdUnitsAllowed counts how many more units may get an ad object. It goes down
     * on each init and up on each memory de-init. _memoryThreshold of -1 disables the memory check
     * in the initializer.
     */
    private int _memoryThreshold = 0,_maxInterstitialAdUnitsAllowed = 0,_interstitialThreshold = 0,_timeTillNextInterstitial = 0;
    private int _destroySwitch = 0, _rvbSwitch = 0, _rvSwitch = 0; // switches for destroying ad units, rv backfill and rv
    /**
     * _memoryDeInit is compared with DeviceInfo.getAvailableMemory, and -1 turns the de-init loop
     * off. _intervalDeInit is in seconds.
     */
    private int _memoryDeInit = 0, _intervalDeInit = 0; // variables for de-init logic
    /**
     * Raw strings passed to the SDK as price bounds; an empty value means that bound is not
     * applied in load.
     */
    private String _cpmCeilValueToSet = "", _cpmFloorValueToSet = "";
    private boolean _cachingMultipleInterstitialOn = false;
    private int _totalAdUnitsAllowedInSession = 0;

    public MaxMediationInterstitialsController(MaxMediationProvider maxMediationProvider) {
        _maxMediationMultipleInterstitials = MaxMediationInterstitialModel.getMaxMediationMultipleInterstitialsInstance(maxMediationProvider);
        _maxMediationProvider = maxMediationProvider;
    }

    /**
     * Destroys at most one unit per call, then posts itself again after _intervalDeInit seconds,
     * so it runs as a repeating loop on the calling thread's Handler. The loop ends for good the
     * first time it sees the custom ad unit flag on or memoryDeInit at -1. updateAdUnit starts the
     * loop after every config update.
     */
    public void checkDeInitialiseAdUnit(Activity activity) {
        if(MaxMediationProvider._customAdUnitInit.getCustomAdUnitEnabledForUser()){
            return;
        }
        // Read once into a local, so a change in the middle of the call does not split this pass
        // between two values.
        int memoryDeInit = _memoryDeInit;
        if (memoryDeInit == -1) return; // -1 means no de-init logic
        long availableMemory = DeviceInfo.getAvailableMemory(activity);
        Log.d("WordBliss","mediation log: max: multiple interstitials: de-init logic: checkDeInitialiseAdUnit "+availableMemory);
        // Example: with memoryDeInit 300 and 250 available, the last initialised unit is torn
        // down; with 350 available nothing happens, but the next check is still scheduled.
        if (availableMemory < memoryDeInit) {
            AdUnit adUnitToDeInit = getLastInitializedPlacementName();
            // interstitial_0 and any unit whose load is in flight are never torn down here.
            // getLastInitializedPlacementName already skips RV_BACKFILL.
            if(adUnitToDeInit != null && !adUnitToDeInit.getName().equals(getFirstInterstitialName()) && !adUnitToDeInit.getLoadInProgress()){
                // The unit's state is reset before its object is destroyed, so nothing reads a
                // loaded flag or CPM for an object that no longer exists.
                adUnitToDeInit.setCpm(0.0);
                adUnitToDeInit.setLoaded(false);
                adUnitToDeInit.setLoadInProgress(false);
                _maxMediationMultipleInterstitials.updateNameToAdUnitMap(adUnitToDeInit.getName(),adUnitToDeInit);
                MaxInterstitialAd interstitialToDeInit = _maxMediationMultipleInterstitials.getAdObjForAdUnitId(adUnitToDeInit.getAdUnitId());
                if(interstitialToDeInit != null) {
                    Log.d("WordBliss","mediation log: max: multiple interstitials: de-init logic: destroying ad unit: " + adUnitToDeInit.getJSONObject().toString());
                    interstitialToDeInit.destroy();
                    // The id is kept in the map with a null object rather than removed, so
                    // getAdUnitWithNullAdObj can pick the unit again and the initializer can
                    // re-create it later.
                    _maxMediationMultipleInterstitials.updateAdUnitIdToAdObjMap(adUnitToDeInit.getAdUnitId(),null);
                    // Gives the slot back to the initializer's allowance, matching the decrement
                    // made when the unit was created.
                    _maxInterstitialAdUnitsAllowed++;
                    // Before initialization has completed, the running initializer chain will pick
                    // up the nulled unit on its own. After completion it has to be restarted here.
                    if(_isInitializationCompleted) { // if init is already completed, then we have to re-init the de-init ads
                        scheduleInterstitialAdUnitInitializer(activity);
                    }
                }
            }
        }
        // Seconds to milliseconds, for example 60 becomes 60000. This runs even when nothing was
        // destroyed, so the loop keeps polling.
        long intervalDeInit = TimeUnit.SECONDS.toMillis(_intervalDeInit);
        new Handler().postDelayed(()->checkDeInitialiseAdUnit(activity), intervalDeInit);
    }

    /**
     * Builds a MAX interstitial for the id and registers the provider as its revenue, event and
     * review listener, so SDK callbacks go to the provider first. Does not touch the model maps;
     * callers store the object themselves.
     */
    public MaxInterstitialAd createInterstitialAdObj(Activity activity, String adUnitId) {
        MaxInterstitialAd multipleInterstitial = new MaxInterstitialAd(adUnitId, activity);
        Log.i("WordBliss", "mediation log: max: multiple interstitials: init logic: ad object is created: " + adUnitId);
        multipleInterstitial.setRevenueListener(_maxMediationProvider);
        multipleInterstitial.setListener(_maxMediationProvider);
        multipleInterstitial.setAdReviewListener(_maxMediationProvider);
        return multipleInterstitial;
    }

    // last argument is the ps ad type: 1 for interstitial, 3 for rv backfill
    public AdUnit createInterstitialAdUnit(String placementName,String adUnitId) {
        // Only the exact name RV_BACKFILL gets psAdType 3, which the counting, ordering and
        // pricing code in this class excludes. Every other name becomes an ordinary interstitial
        // of type 1.
        return placementName.equals("RV_BACKFILL")?
                new AdUnit(2,placementName,1,adUnitId,"w2e","max_rv_backfill",3):
                new AdUnit(1,placementName,1,adUnitId,"interstitial","max_vi",1);
    }

    /**
     * Unlike checkDeInitialiseAdUnit, this removes the unit from the model maps entirely and does
     * not change the init allowance. It returns true only when a live object was found and
     * destroyed. It refuses interstitial_0, the unit on screen and any unit that is loading.
     */
    public boolean deInitAdUnit(AdUnit adUnitToDeInit) {
        if(adUnitToDeInit != null && !adUnitToDeInit.getName().equals(getFirstInterstitialName()) && !_placementNameInView.equals(adUnitToDeInit.getName()) && !adUnitToDeInit.getLoadInProgress()){
            try {
                // containsKey separates an id that was never registered from one registered with a
                // null placeholder. Both cases end in false, but only the second is logged.
                if (_maxMediationMultipleInterstitials.getAdUnitIdToAdObjMap().containsKey(adUnitToDeInit.getAdUnitId())) {
                    MaxInterstitialAd interstitialToDeInit = _maxMediationMultipleInterstitials.getAdUnitIdToAdObjMap().get(adUnitToDeInit.getAdUnitId());
                    if (interstitialToDeInit != null) {
                        interstitialToDeInit.destroy();
                        _maxMediationMultipleInterstitials.removeAdUnitFromMaps(adUnitToDeInit.getAdUnitId());
                        Log.d("WordBliss","mediation log: max: cait: destroyed interstitial adUnit successfully "+adUnitToDeInit.getName());
                        return true;
                    }else{
                        Log.d("WordBliss","mediation log: max: cait: unable to destroy interstitial adUnit - ad object not created "+adUnitToDeInit.getName());
                    }
                }
            } catch (Exception e) {
                // Any exception during destroy or removal is reported, and the method returns
                // false as if nothing happened.
                Analytics.logException(e);
            }
            return false;
        }
        Log.d("WordBliss","mediation log: max: cait: unable to destroy interstitial adUnit - either loading or showing");
        return false;
    }

    public AdUnit getAdUnitForAdUnitId(String value) {
        return _maxMediationMultipleInterstitials.getAdUnitForAdUnitId(value);
    }

    /**
     * Names are sorted by length and then as strings, so interstitial_2 comes before interstitial_10. RV_BACKFILL
     * (psAdType 3) is never picked. Callers treat a null result as nothing left to initialise.
     */
    private AdUnit getAdUnitWithNullAdObj() {
        ArrayList<String> namesArray = new ArrayList<>(getAdUnitsMap().keySet());
        Collections.sort(namesArray, (a, b) -> a.length() != b.length() ? Integer.compare(a.length(), b.length()) : a.compareTo(b));
        String adUnitIdToInitialise = "";
        for(String adUnitName: namesArray) {
            AdUnit adUnit = _maxMediationMultipleInterstitials.getAdUnitForName(adUnitName);
            // A candidate is an ordinary interstitial that is registered but has no ad object yet.
            // That is either a placeholder from initialiseAdUnit or a unit nulled by memory
            // de-init.
            if(adUnit != null && adUnit.getPsAdType() != 3 && _maxMediationMultipleInterstitials.getAdObjForAdUnitId(adUnit.getAdUnitId()) == null){
                adUnitIdToInitialise = adUnit.getAdUnitId();
                break;
            }
        }
        return _maxMediationMultipleInterstitials.getAdUnitForAdUnitId(adUnitIdToInitialise);
    }

    public HashMap<String, AdUnit> getAdUnitsMap() {
        return _maxMediationMultipleInterstitials.getAdUnitsMap();
    }

    public String getCPMDataForAllAdUnits() { // shares the cpm of all the loaded ad units in the session
        StringBuilder adUnitsCpmData = new StringBuilder();
        for (Map.Entry<String, AdUnit> entry : getAdUnitsMap().entrySet()) {
            AdUnit adUnit = entry.getValue();
            if (adUnit != null && adUnit.getLoaded()) {
                adUnitsCpmData.append(adUnit.getCpm());
                adUnitsCpmData.append("@");
            }
        }
        if (adUnitsCpmData.length() > 0) {
            // Drops the trailing "@" added after the last value.
            adUnitsCpmData = new StringBuilder(adUnitsCpmData.substring(0, adUnitsCpmData.length() - 1));
            return adUnitsCpmData.toString();
        }
        return "";
    }

    /**
     * The provider argument is used only when the instance is first created; later calls return
     * the existing instance and ignore it.
     */
    public static MaxMediationInterstitialsController getMaxMediationInterstitialsControllerInstance(MaxMediationProvider maxMediationProvider) {
        if(_maxMediationInterstitialsController == null) {
            _maxMediationInterstitialsController = new MaxMediationInterstitialsController(maxMediationProvider);
        }
        return _maxMediationInterstitialsController;
    }

    public boolean getDestroySwitch() {
        // Only the exact value 1 counts as on; any other parsed value reads as off.
        return _destroySwitch == 1;
    }

    public String getFirstInterstitialName() {
        // Yields "interstitial_0", the base unit that always gets an ad object from config, is
        // never de-initialised, and is what load falls back to for an empty id.
        return "INTERSTITIAL".toLowerCase() + "_0";
    }

    /**
     * Lists every ordinary interstitial whose ad object exists, leaving out RV_BACKFILL. Only the
     * last character is trimmed, so the separator is expected to be a single character.
     */
    public String getInitializedPlacementNames(String separator) { // returns a set separated string of initialised ad units
        StringBuilder initializedPlacementNames = new StringBuilder();
        for (Map.Entry<String, AdUnit> entry : getAdUnitsMap().entrySet()) {
            AdUnit adUnit = entry.getValue();
            if(adUnit != null && adUnit.getPsAdType() != 3 && _maxMediationMultipleInterstitials.getAdObjForAdUnitId(adUnit.getAdUnitId()) != null){
                initializedPlacementNames.append(entry.getKey());
                initializedPlacementNames.append(separator);
            }
        }
        if (!initializedPlacementNames.toString().equals("")) {
            initializedPlacementNames = new StringBuilder(initializedPlacementNames.substring(0, initializedPlacementNames.length() - 1));
        }
        return initializedPlacementNames.toString();
    }

    public boolean getIsInterstitialShownAsAppOpen() {return isInterstitialShownAsAppOpen;}

    public boolean getIsPlacementPlaying() {return _isPlacementPlaying;}

    public boolean getIsRvBackFillShownAsIT() {
        return _isRvBackfillShownAsIT;
    }

    /**
     * Mirror of getAdUnitWithNullAdObj: names are sorted longest first and then in reverse string
     * order, so interstitial_10 comes before interstitial_9. Returns the highest-numbered ordinary
     * unit that has an object. This can be interstitial_0 itself, which callers then reject by
     * name.
     */
    public AdUnit getLastInitializedPlacementName() {
        ArrayList<String> namesArray = new ArrayList<>(getAdUnitsMap().keySet());
        Collections.sort(namesArray, (a, b) -> a.length() != b.length() ? Integer.compare(b.length(), a.length()) : b.compareTo(a));
        String adUnitIdToDeInit = "";
        for(String adUnitName: namesArray) {
            AdUnit adUnit = _maxMediationMultipleInterstitials.getAdUnitForName(adUnitName);
            if(adUnit != null && adUnit.getPsAdType() != 3 && _maxMediationMultipleInterstitials.getAdObjForAdUnitId(adUnit.getAdUnitId()) != null){
                adUnitIdToDeInit = adUnit.getAdUnitId();
                break;
            }
        }
        return _maxMediationMultipleInterstitials.getAdUnitForAdUnitId(adUnitIdToDeInit);
    }

    /**
     * Highest CPM among loaded units, RV_BACKFILL included; 0.0 when nothing is loaded.
     */
    public double getMaxLoadedCpmForInterstitial() {
        double maxCpm = 0.0;
        for (Map.Entry<String, AdUnit> entry : getAdUnitsMap().entrySet()) {
            AdUnit adUnit = entry.getValue();
            if (adUnit != null && adUnit.getLoaded()) {
                maxCpm = Double.max(maxCpm, adUnit.getCpm());
            }
        }
        return maxCpm;
    }

    /**
     * Counts non-null ad objects, skipping RV_BACKFILL. The keys are copied to a list first so the
     * loop walks a snapshot. An object whose unit cannot be found is still counted.
     */
    public int getNumberOfAdUnitsInitialised() {
        List<String> keysInAdObjMap = new ArrayList<>(_maxMediationMultipleInterstitials.getAdUnitIdToAdObjMap().keySet());
        int totalAdUnitsInitialised = 0;
        try {
            for (String key : keysInAdObjMap) {
                MaxInterstitialAd interstitialAd = _maxMediationMultipleInterstitials.getAdObjForAdUnitId(key);
                if (interstitialAd != null) {
                    AdUnit adUnitForInterstitialAd = getAdUnitForAdUnitId(interstitialAd.getAdUnitId());
                    if (adUnitForInterstitialAd != null && adUnitForInterstitialAd.getPsAdType() == 3) {
                        continue;
                    }
                    totalAdUnitsInitialised++;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Analytics.logException(ex);
        }
        return totalAdUnitsInitialised;
    }

    /**
     * Loaded ordinary interstitials only; RV_BACKFILL is excluded, unlike in the CPM helpers
     * above.
     */
    public int getNumberOfLoadedAdUnits() {
        int totalLoadedAdUnits = 0;
        for (Map.Entry<String, AdUnit> entry : getAdUnitsMap().entrySet()) {
            AdUnit adUnit = entry.getValue();
            if (adUnit != null && adUnit.getLoaded() && adUnit.getPsAdType() != 3) {
                totalLoadedAdUnits++;
            }
        }
        return totalLoadedAdUnits;
    }

    public boolean getRvSwitch() {
        return _rvSwitch == 1;
    }

    public boolean getRvbSwitch() {
        return _rvbSwitch == 1;
    }

    // MARK: - HANDLING FOR INTERSTITIAL EVENTS

    public void init() {
        // Only records a tracking counter; no unit is created here.
        Track.trackCounter("ad_tracking_max","interstitial_init",Mediation.AD_MEDIATION_MAX,"","","","","","");
    }

    /**
     * Always registers the unit in both name maps. With isInitializable, it creates the object and
     * loads it. With scheduleInit too, it starts the initializer 30 seconds later, so each
     * successful init chains to the next unit about 30 seconds apart.
     */
    public void initialiseAdUnit(Activity activity, String placementName, String adUnitId, boolean isInitializable, boolean scheduleInit) { // just creates the mapping and initializes the interstitial ad unit
        AdUnit interstitialAdUnit = createInterstitialAdUnit(placementName, adUnitId);
        _maxMediationMultipleInterstitials.updateNameToAdUnitMap(placementName, interstitialAdUnit);
        _maxMediationMultipleInterstitials.updateAdUnitIdToNameMap(adUnitId, placementName);
        Log.d("WordBliss","mediation log: max: multiple interstitials: init logic: initialiseAdUnit: "+interstitialAdUnit.getJSONObject().toString());
        // The 30 second follow-up is posted even when caching is off; in that case the initializer
        // returns at once from its own gate.
        if(isInitializable) { // create a max ad unit and send load call
            MaxInterstitialAd interstitialAd = createInterstitialAdObj(activity, adUnitId);
            _maxMediationMultipleInterstitials.updateAdUnitIdToAdObjMap(adUnitId, interstitialAd);
            load(adUnitId,false);
            if(scheduleInit) {
                Log.d("WordBliss", "mediation log: max: multiple interstitials: init logic: scheduleInterstitialAdUnitInitializer");
                long delayMs = TimeUnit.SECONDS.toMillis(30);
                new Handler().postDelayed(() -> scheduleInterstitialAdUnitInitializer(activity), delayMs);
            }
        }else{ // place a null value so the init logic will take care of the ad later
            // A null object marks the unit as waiting, which is exactly what
            // getAdUnitWithNullAdObj searches for.
            _maxMediationMultipleInterstitials.updateAdUnitIdToAdObjMap(adUnitId, null);
        }
    }

    public boolean isCachingMultipleInterstitialsOn() {
        return _cachingMultipleInterstitialOn;
    }

    /**
     * True for any id that went through initialiseAdUnit, the RV_BACKFILL id included, since that
     * unit is registered the same way.
     */
    public boolean isInterstitialAdUnit(String adUnitId) {
        return _maxMediationMultipleInterstitials.getNameForAdUnitId(adUnitId) != null;
    }

    public boolean isIsInterstitialShownAsRewardedVideo() {return _isInterstitialShownAsRewardedVideo;}

    // checks if there is a placement available
    public boolean isPlacementAvailable(AdUnit adUnit) {
        if(adUnit == null) {
            return false;
        }
        return _maxMediationMultipleInterstitials.isPlacementAvailable(adUnit);
    }

    /**
     * Looks the unit up by its fixed name, then applies the same availability check as ordinary
     * placements.
     */
    public boolean isRvBackFillPlacementAvailable() { // checks if rv backfill is available
        AdUnit adUnit = _maxMediationMultipleInterstitials.getAdUnitForName("RV_BACKFILL");
        if (adUnit != null) {
            return isPlacementAvailable(adUnit);
        }
        return false;
    }

    /**
     * Returns false without loading when the id is unknown, when the unit has no ad object
     * (tracked as request_fail), or when it is already loaded and its object reports ready.
     * Otherwise it queues the bookkeeping on the UI thread and returns the model's load result.
     * isRetry is true only for backoff retries from onAdLoadFailed.
     */
    public boolean load(String tempInterstitialAdUnitId, boolean isRetry) {
        Log.d("WordBliss","mediation log: max: multiple interstitials: calling to load interstitial "+tempInterstitialAdUnitId);
        AdUnit adUnitForAdUnitId = null;
        if(tempInterstitialAdUnitId.equals("")) { // an empty id falls back to the first interstitial
            adUnitForAdUnitId = _maxMediationMultipleInterstitials.getAdUnitForName(getFirstInterstitialName());
        }else{
            adUnitForAdUnitId = _maxMediationMultipleInterstitials.getAdUnitForAdUnitId(tempInterstitialAdUnitId);
        }
        if(adUnitForAdUnitId == null){
            Log.d("WordBliss","mediation log: max: multiple interstitials: interstitial adUnit is null for "+tempInterstitialAdUnitId);
            return false;
        }
        AdUnit adUnitToLoad = adUnitForAdUnitId;
        MaxInterstitialAd interstitialAd = _maxMediationMultipleInterstitials.getAdObjForAdUnitId(adUnitToLoad.getAdUnitId());
        if( interstitialAd == null) {
            _maxMediationProvider.sendAdTrackingWithAdUnitId(adUnitToLoad, "request_fail","","");
            Log.d("WordBliss","mediation log: max: multiple interstitials: ad object is null, so not loading");
            return false;
        }
        // Both flags must hold. A unit marked loaded whose object is not ready is loaded again.
        if(adUnitToLoad.getLoaded() && interstitialAd.isReady()) { // no need to load
            Log.d("WordBliss","mediation log: max: multiple interstitials: interstitial is already loaded, so not loading");
            return false;
        }
        // runOnUiThread runs the block at once when called on the UI thread, so the price bounds
        // are set before the load starts. From another thread the block is queued and may run
        // after the load call below.
        Mediation.mediation.getMActivity().runOnUiThread(() -> { // updates the request state, sets the price data and tracks the request
            adUnitToLoad.incRequestCount();
            adUnitToLoad.setAdRequestTime();
            adUnitToLoad.setLoadInProgress(true);
            _maxMediationMultipleInterstitials.updateNameToAdUnitMap(adUnitToLoad.getName(),adUnitToLoad);
            Log.d("WordBliss","mediation log: max: multiple interstitials: load call for "+interstitialAd.getAdUnitId()+" "+tempInterstitialAdUnitId);
            boolean toSendPcfSetEvent = false, pcfSetSuccess = false;
            // Price bounds apply only to ordinary interstitials while caching is on; RV_BACKFILL
            // loads with no bounds.
            if(isCachingMultipleInterstitialsOn() && adUnitToLoad.getPsAdType() == 1) {
                int loadedAdUnits = getNumberOfLoadedAdUnits();
                Log.d("WordBliss","mediation log: max: multiple interstitials: call to set price data: "+loadedAdUnits+" "+ _interstitialThreshold+" "+isRetry+" "+_cpmFloorValueToSet+" "+_cpmCeilValueToSet);
                // A floor is set when enough units are loaded, at least _timeTillNextInterstitial
                // remains on the cooldown, and this is not a backoff retry; otherwise a ceiling is
                // set. Example: threshold 2, 3 loaded, 100 remaining, 60 required and not a retry
                // gives a floor. After the cooldown ends the difference turns negative, so a
                // ceiling is set.
                if(loadedAdUnits >= _interstitialThreshold && _coolDownTime - PSUtil.getCurrentTimestamp() >= _timeTillNextInterstitial && !isRetry) { // set floor bid
                    if(!_cpmFloorValueToSet.equals("")){
                        _maxMediationMultipleInterstitials.setDynamicBidForAdView(Mediation.mediation.getMActivity(),interstitialAd,"",_cpmFloorValueToSet);
                        pcfSetSuccess = true;
                    }
                }else{ // set ceil bid
                    if(!_cpmCeilValueToSet.equals("")){
                        _maxMediationMultipleInterstitials.setDynamicBidForAdView(Mediation.mediation.getMActivity(),interstitialAd,_cpmCeilValueToSet,"");
                        toSendPcfSetEvent = true;
                    }
                }
            }
            // Format is loaded@initialised@rvbAvailable, for example "2@3@true". The same string
            // is built in the display, load and failure handlers.
            String loadStatus = getNumberOfLoadedAdUnits()+"@"+getNumberOfAdUnitsInitialised()+"@"+isRvBackFillPlacementAvailable();
            // A pcf_set event is sent only when a bound was actually applied. The floor branch
            // sets pcfSetSuccess and the ceiling branch sets toSendPcfSetEvent.
            if(toSendPcfSetEvent || pcfSetSuccess) {
                String metaData = adUnitToLoad.getCpmCeil()+"@"+adUnitToLoad.getCpmFloor()+"@"+adUnitToLoad.getRequestCount();
                String cpmData = getCPMDataForAllAdUnits();
                String adUnitData = adUnitToLoad.getAdUnitId()+"@"+adUnitToLoad.getName();
                _maxMediationProvider.sendAdTracking("multiple_interstitials","pcf_set",loadStatus,metaData,cpmData,adUnitData);
            }
            // The request event always goes out, carrying
            // ceiling@ceilingApplied@floor@floorApplied so rows without a bound can be told apart.
            String metaData = _cpmCeilValueToSet+"@"+toSendPcfSetEvent+"@"+_cpmFloorValueToSet+"@"+pcfSetSuccess;
            String adUnitData = adUnitToLoad.getAdUnitId()+"@"+adUnitToLoad.getName()+"@"+getCPMDataForAllAdUnits();
            _maxMediationProvider.sendAdTracking("multiple_interstitials","request",loadStatus,""+adUnitToLoad.getRequestCount(),metaData,adUnitData);
        });
        return _maxMediationMultipleInterstitials.load(interstitialAd); // starts loading the ad
    }

    public void onAdClicked(MaxAd ad) {
        Log.d("WordBliss", "mediation log: max: multiple interstitials: "+ad.getPlacement()+": onAdClicked");
    }

    public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
        Log.d("WordBliss", "mediation log: max: multiple interstitials: "+ad.getPlacement()+": onAdDisplayFailed");
        // A failed display is left to Mediation.showInterstitialRetry; no unit state is changed
        // here.
        Mediation.showInterstitialRetry();
    }

    public void onAdDisplayed(MaxAd ad) {
        Log.d("WordBliss", "mediation log: max: multiple interstitials: "+ad.getPlacement()+": onAdDisplayed, network "+ad.getNetworkName());
        // The playing flag is set before the unit lookup, so it is set even for an ad whose unit
        // cannot be found.
        _isPlacementPlaying = true;
        AdUnit adUnitForAdUnitId = _maxMediationProvider.getAdUnitForAdUnitId(ad.getAdUnitId());
        if (adUnitForAdUnitId == null) {
            return;
        }
        adUnitForAdUnitId.incViewCount();
        _maxMediationMultipleInterstitials.updateNameToAdUnitMap(adUnitForAdUnitId.getName(), adUnitForAdUnitId);
        String loadStatus = getNumberOfLoadedAdUnits()+"@"+getNumberOfAdUnitsInitialised()+"@"+isRvBackFillPlacementAvailable();
        AdUnit videoAd1AdUnit =_maxMediationProvider.getAdUnitForPlacementName("VIDEO_1"), videoAd2AdUnit =_maxMediationProvider.getAdUnitForPlacementName("VIDEO_2");
        // CPMs of the VIDEO_1 and VIDEO_2 placements, with 0 for a missing one, followed by this
        // unit's view count.
        String metaData = (videoAd1AdUnit == null? 0.0 :videoAd1AdUnit.getCpm())+"@"+(videoAd2AdUnit == null? 0D :videoAd2AdUnit.getCpm())+"@"+adUnitForAdUnitId.getViewCount();
        String revenue = ad.getRevenue()+"";
        String adUnitData = adUnitForAdUnitId.getAdUnitId()+"@"+adUnitForAdUnitId.getName()+"@"+getCPMDataForAllAdUnits();
        _maxMediationProvider.sendAdTracking("multiple_interstitials","view_cpm",loadStatus,metaData,revenue,adUnitData);
        _maxMediationProvider.updateForAdView(adUnitForAdUnitId);
        _placementNameInView = adUnitForAdUnitId.getName();
        // View memory tracking also needs the global view switch. With a sampling rate of 3, views
        // 1, 5, 9 and so on are tracked: the counter is reset to 0, counts up, and fires again
        // once it exceeds 3.
        if (Mediation.mediation.getMemoryTrackingViewSwitch() && (_memoryTrackingViewCount == -1 || _memoryTrackingViewCount > Mediation.mediation.getMemoryTrackingUnderSamplingRate())) {
            _maxMediationProvider.trackMemoryForUser(adUnitForAdUnitId,"view");
            _memoryTrackingViewCount = 0;
        }
        _memoryTrackingViewCount++;
        _maxMediationProvider.trackDeviceVolumePercentage(adUnitForAdUnitId.getName(),"start");
    }

    /**
     * Clears the on-screen name, samples close memory the same way as views (without the view
     * switch), and hands off to the provider's caching reset and bid fetch. The unit just shown is
     * not reloaded here.
     */
    public void onAdHidden(MaxAd ad) {
        Log.d("WordBliss", "mediation log: max: multiple interstitials: "+ad.getPlacement()+": onAdHidden");
        AdUnit adUnit = _maxMediationProvider.getAdUnitForAdUnitId(ad.getAdUnitId());
        if (adUnit == null) {
            return;
        }
        AdsGameSpecific.interstitialAdDismiss();
        _placementNameInView = "";
        if (_memoryTrackingCloseCount == -1 || _memoryTrackingCloseCount > Mediation.mediation.getMemoryTrackingUnderSamplingRate()){
            _maxMediationProvider.trackMemoryForUser(adUnit,"close");
            _memoryTrackingCloseCount = 0;
        }
        _memoryTrackingCloseCount++;
        _maxMediationProvider.trackDeviceVolumePercentage(adUnit.getName(),"end");
        // Hiding any unit other than interstitial_0 triggers reLoadInterstitialAd, which rebuilds
        // interstitial_0 itself; hiding interstitial_0 does not.
        if (!adUnit.getName().equals(_maxMediationInterstitialsController.getFirstInterstitialName())) {
            reLoadInterstitialAd();
        }
        _maxMediationProvider.resetCachingParameters();
        _maxMediationProvider.getBids(adUnit.getName());
    }

    /**
     * Clears the loading flag, counts the failure and schedules another load. Attempts up to
     * _reloadCap retry at once. Later ones wait 2^min(6, attempt - cap) seconds. Example with cap
     * 2: attempts 1 and 2 retry at once, attempt 3 waits 2 s, attempt 4 waits 4 s, attempt 8 and
     * beyond wait 64 s.
     */
    public void onAdLoadFailed(String adUnitId, MaxError maxError) {
        AdUnit adUnit = _maxMediationMultipleInterstitials.getAdUnitForAdUnitId(adUnitId);
        if( adUnit == null) {
            Log.d("WordBliss", "mediation log: max: multiple interstitials: onAdLoadFailed: adUnit is null "+adUnitId);
            return;
        }
        adUnit.setLoadInProgress(false);
        adUnit.incRetryAttempt();
        _maxMediationMultipleInterstitials.updateNameToAdUnitMap(adUnit.getName(),adUnit);
        Log.d("WordBliss", "mediation log: max: multiple interstitials: "+adUnit.getName()+": interstitial failed to load: " + maxError);
        _maxMediationProvider.updatePlacementLoadStatus(false, adUnit);
        // RV_BACKFILL always takes the backoff branch. Example with cap 2 at attempt 1: 2^-1 is
        // 0.5 and truncates to 0, so its first retries still have no delay.
        boolean shouldSendLoadFailEvent = adUnit.getRetryAttempt() > _reloadCap || adUnit.getPsAdType() == 3;
        long retryDelayInMilli = shouldSendLoadFailEvent? TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, adUnit.getRetryAttempt() - _reloadCap))) : 0;
        Log.d("WordBliss", "mediation log: max: multiple interstitials: "+adUnit.getName()+": load failure, retry after: " + retryDelayInMilli+" "+adUnit.getRetryAttempt());
        String adIdForTracking = adUnit.getAdUnitId()+"@";
        // Appends the waterfall name when the error carries one, giving id@waterfall or just id@.
        adIdForTracking = maxError.getWaterfall()!= null? adIdForTracking+maxError.getWaterfall().getName() : adIdForTracking;
        String placementName = "ad_tracking_max" + "-" + adUnit.getTrackP() + "-" + "load_fail";
        _maxMediationProvider.sendAdTrackingWithAdUnitId(adUnit, "load_fail", adUnit.getAdTimeToLoad()+"",maxError.toString().substring(0,50),adIdForTracking);
        Track.trackCounter("exception", "", maxError.toString(), placementName,"","","","","");
        sendLoadFailTracking(adUnit,shouldSendLoadFailEvent);
        // The retry holds this AdUnit reference. If its object is destroyed meanwhile, load
        // returns false with request_fail and the retry chain stops.
        new Handler().postDelayed(new Runnable() { // retries the load after the computed delay
            @Override
            public void run() {
                String adIdForRetry = adUnit.getAdUnitId()+"@";
                adIdForRetry = maxError.getWaterfall()!= null? adIdForRetry+maxError.getWaterfall().getName() : adIdForRetry;
                _maxMediationProvider.sendAdTrackingWithAdUnitId(adUnit, "retry", adUnit.getRetryAttempt()+"","",adIdForRetry);
                // A backoff retry passes isRetry true, which keeps load from applying a floor
                // price on that attempt.
                load(adUnit.getAdUnitId(), shouldSendLoadFailEvent);
            }
        }, retryDelayInMilli);
    }

    public void onAdLoaded(MaxAd ad) {
        if(ad == null) return;
        // Revenue times 1000 is logged as a CPM, for example 0.0015 becomes 1.5. Locale.US keeps a
        // decimal point so Double.parseDouble can read the formatted text back.
        Log.d("WordBliss", "mediation log: max: multiple interstitials: onAdLoaded: id " + ad.getAdUnitId() + ", network " + ad.getNetworkName()+" revenue "+Double.parseDouble(new java.util.Formatter(java.util.Locale.US).format("%.6f", ad.getRevenue() * 1000).toString()));
        AdUnit adUnit = _maxMediationMultipleInterstitials.getAdUnitForAdUnitId(ad.getAdUnitId());
        if(adUnit == null) {
            Log.d("WordBliss", "mediation log: max: multiple interstitials: onAdLoaded: adUnit is null "+ad.getAdUnitId());
            return;
        }
        // Same sampling rule as views: the first load is always tracked, then one in every rate +
        // 1 loads.
        boolean shouldSendLoadEvent = _memoryTrackingLoadCount == -1 || _memoryTrackingLoadCount > Mediation.mediation.getMemoryTrackingUnderSamplingRate();
        if(shouldSendLoadEvent) {
            _maxMediationProvider.trackMemoryForUser(adUnit, "load");
            _memoryTrackingLoadCount = 0;
        }
        _memoryTrackingLoadCount++;
        // Cleared before the object check, so a unit whose object is gone does not stay marked as
        // loading, although none of the load events are sent for it.
        adUnit.setLoadInProgress(false);
        MaxInterstitialAd interstitialAd = _maxMediationMultipleInterstitials.getAdObjForAdUnitId(adUnit.getAdUnitId());
        if(interstitialAd == null) return;
        // A load callback whose object is not ready is tracked as load_s_fail. The unit is then
        // left unloaded with its old CPM.
        String trackEvent = interstitialAd.isReady()? "load" : "load_s_fail";
        if (trackEvent.equals("load")) {
            // The per-impression revenue of the loaded ad becomes the unit's CPM, which is what
            // getMaxLoadedCpmForInterstitial and getCPMDataForAllAdUnits report.
            adUnit.setCpm(ad.getRevenue());
            adUnit.setLoaded(true);
            _maxMediationMultipleInterstitials.updateNameToAdUnitMap(adUnit.getName(), adUnit);
        } else {
            Log.d("WordBliss", "mediation log: max: multiple interstitials: "+adUnit.getName()+": is loaded: fail" + ad.getNetworkName()+" - "+adUnit.getAdUnitId());
        }
        _maxMediationProvider.updatePlacementLoadStatus(trackEvent.equals("load"), adUnit);
        String adIdForLoad = adUnit.getAdUnitId()+"@"+ad.getNetworkPlacement()+"@";
        adIdForLoad+=ad.getWaterfall() != null ? ad.getWaterfall().getName() : "";
        String data = adUnit.getAdTimeToLoad()+"@"+adUnit.getTimeFromLastLoad()+"@"+adUnit.getRequestCount();
        String networkAndRevenue = ad.getNetworkName()+"@";
        // Revenue formatted to 6 decimals after network@. If formatting throws, the exception is
        // reported and only network@ is sent.
        try {
            java.util.Formatter formatter = new java.util.Formatter();
            formatter.format("%.6f", ad.getRevenue());
            networkAndRevenue+=formatter.toString();
            formatter.close();
        } catch (Exception e) {
            Analytics.logException(e);
        }
        _maxMediationProvider.sendAdTrackingWithAdUnitId(adUnit, trackEvent, data,networkAndRevenue, adIdForLoad);
        _maxMediationProvider.sendAdTrackingWithAdUnitId(adUnit, "load_status", "", adUnit.getName(), adIdForLoad);
        String loadStatus = getNumberOfLoadedAdUnits()+"@"+getNumberOfAdUnitsInitialised()+"@"+isRvBackFillPlacementAvailable();
        String loadAttemptAndViewData = adUnit.getAdLoadTime()+"@"+(adUnit.getAdLoadTime() - adUnit.getLastViewTime())+"@"+adUnit.getRetryAttempt()+"@"+adUnit.getRequestCount();
        // Format is cpm@ceil@ceilFlag@floor@floorFlag. Each flag is true when the bound string
        // differs from "1000.0" or "0.0".
        String loadedAdUnitsData = adUnit.getCpm()+"@"+adUnit.getCpmCeil()+"@"+(!(adUnit.getCpmCeil().equals("1000.0")))+"@"+adUnit.getCpmFloor()+"@"+(!(adUnit.getCpmFloor().equals("0.0")));
        String cpmData = adUnit.getAdUnitId()+"@"+adUnit.getName()+"@"+getCPMDataForAllAdUnits();
        _maxMediationProvider.sendAdTracking("multiple_interstitials","load",loadStatus,loadAttemptAndViewData,loadedAdUnitsData,cpmData);
        // The timestamps are updated and the retry counter reset only after all events are sent,
        // so the values read above come from before this update.
        adUnit.setAdLoadTime();
        adUnit.setLastLoadTime();
        adUnit.resetRetryAttempt();
        _maxMediationMultipleInterstitials.updateNameToAdUnitMap(adUnit.getName(), adUnit);
    }

    // MARK: - AD HANDLING AND TRACKING

    // fetches interstitial if caching is on and destroy is on
    public void reLoadInterstitialAd() {
        if(!isCachingMultipleInterstitialsOn()) {
            return;
        }
        if(getDestroySwitch()) {
            String firstInterstitial = getFirstInterstitialName();
            AdUnit adUnit = _maxMediationMultipleInterstitials.getAdUnitForName(firstInterstitial);
            if (adUnit == null) {
                Log.d("WordBliss", "mediation log: max: multiple interstitials: reLoadInterstitialAd: adUnit is null");
                return;
            }
            if(adUnit.getLoadInProgress()) {
                Log.d("WordBliss", "mediation log: max: multiple interstitials: load in progress");
                return;
            }
            MaxInterstitialAd interstitialAd = _maxMediationMultipleInterstitials.getAdObjForAdUnitId(adUnit.getAdUnitId());
            if (interstitialAd != null) {
                // The unit is marked unloaded before the old object is destroyed, so it cannot
                // count as available in between.
                adUnit.setCpm(0.0);
                adUnit.setLoaded(false);
                _maxMediationMultipleInterstitials.updateNameToAdUnitMap(adUnit.getName(), adUnit);
                interstitialAd.destroy();
                interstitialAd = createInterstitialAdObj(Mediation.mediation.getMActivity(), adUnit.getAdUnitId());
                _maxMediationMultipleInterstitials.updateAdUnitIdToAdObjMap(adUnit.getAdUnitId(), interstitialAd);
                load(adUnit.getAdUnitId(),false);
            }
        }
    }

    /**
     * Only the flag is cleared; thresholds and allowances keep their values. The initializer stops
     * at its next check, and load stops applying price bounds.
     */
    public void resetCachingMultipleInterstitialStatus() {
        _cachingMultipleInterstitialOn = false;
    }
    // initialises the next ad unit; retries wait 10 * 2^(initRetryCount - 1) seconds, capped at 160 seconds
    public void scheduleInterstitialAdUnitInitializer(Activity activity) {
        if(!isCachingMultipleInterstitialsOn()) {
            return;
        }
        long delay = (_initRetryCount == 0)? 0 : TimeUnit.SECONDS.toMillis((long)Math.min(160,10 * ( Math.pow(2, _initRetryCount - 1) )));
        // The memory reading and the chosen unit are taken before the delay, so the check inside
        // the runnable uses values from scheduling time.
        long availableMemory = DeviceInfo.getAvailableMemory(activity);
        int memoryThreshold = _memoryThreshold;
        AdUnit adUnit = getAdUnitWithNullAdObj();
        String metaData = _initRetryCount+"@"+delay+"@"+availableMemory;
        Log.d("WordBliss","mediation log: max: multiple interstitials: init logic: _maxInterstitialAdUnitsAllowed: "+ _maxInterstitialAdUnitsAllowed+" "+_maxMediationMultipleInterstitials);
        if(_maxInterstitialAdUnitsAllowed > 0 && adUnit != null) {
            // Raised before the delayed attempt, so a failed memory check reschedules with a
            // longer backoff.
            _initRetryCount++;
            new Handler().postDelayed(()->{
                Log.d("WordBliss","mediation log: max: multiple interstitials: init logic: availableMemory: "+availableMemory+" "+memoryThreshold);
                String cpmData = _totalAdUnitsAllowedInSession+"@"+(getNumberOfAdUnitsInitialised() + 1);
                String placementNameAndId = adUnit.getAdUnitId()+"@"+adUnit.getName();
                // A threshold of -1 skips the memory check. Otherwise memory must be strictly
                // above it. Example: threshold 200 with 200 available fails and reschedules.
                if (memoryThreshold == -1 || availableMemory > memoryThreshold) { // initialise view of interstitial
                    Log.d("WordBliss","mediation log: max: multiple interstitials: init logic");
                    // Initialising with scheduleInit true posts the next initializer run 30
                    // seconds later, which keeps the chain going after a success.
                    initialiseAdUnit(activity, adUnit.getName(), adUnit.getAdUnitId(), true,true);
                    _maxMediationProvider.sendAdTracking("multiple_interstitials","ad_unit_init",cpmData,"success",metaData,placementNameAndId);
                    _maxMediationProvider.sendCustomAdUnitInitTracking("interstitial_init");
                    _maxInterstitialAdUnitsAllowed--;
                    _initRetryCount = 0;
                } else {
                    _maxMediationProvider.sendAdTracking("multiple_interstitials","ad_unit_init",cpmData,"failed",metaData,placementNameAndId);
                    scheduleInterstitialAdUnitInitializer(activity);
                }
            }, delay);
        }else{
            Log.d("WordBliss","mediation log: max: multiple interstitials: init logic: init completed for all adUnits");
            _isInitializationCompleted = true;
            String cpmData = _totalAdUnitsAllowedInSession+"@"+getNumberOfAdUnitsInitialised();
            _maxMediationProvider.sendAdTracking("multiple_interstitials","ad_unit_init",cpmData,"completed","","");
        }
    }

    /**
     * Sends two events for each failure: load_fail with the elapsed time since the request, and
     * retry with the cap and attempt counts.
     */
    private void sendLoadFailTracking(AdUnit adUnit, boolean isExponentialDelayApplied) {
        String loadStatus = getNumberOfLoadedAdUnits()+"@"+getNumberOfAdUnitsInitialised()+"@"+isRvBackFillPlacementAvailable();
        String timeData = (PSUtil.getCurrentTimestamp() - adUnit.getAdRequestTime())+"@"+adUnit.getRetryAttempt()+"@"+adUnit.getRequestCount();
        String cpmData = adUnit.getCpmCeil()+"@"+(!(adUnit.getCpmCeil().equals("1000.0")))+"@"+adUnit.getCpmFloor()+"@"+(!(adUnit.getCpmFloor().equals("0.0")));
        String adUnitData = adUnit.getAdUnitId()+"@"+adUnit.getName()+"@"+getCPMDataForAllAdUnits();
        _maxMediationProvider.sendAdTracking("multiple_interstitials","load_fail",loadStatus,timeData,cpmData,adUnitData);
        String metaData = _reloadCap+"@"+adUnit.getRetryAttempt()+"@"+adUnit.getAdRequestTime()+"@"+adUnit.getRetryAttempt();
        // The second field is true when the retry goes out with no delay, that is, while the
        // attempts are still within _reloadCap.
        String cpmDataRetry = _cpmCeilValueToSet+"@"+(!isExponentialDelayApplied);
        _maxMediationProvider.sendAdTracking("multiple_interstitials","retry",loadStatus,metaData,cpmDataRetry,adUnitData);
    }

    /**
     * Turns caching on before parsing, so it stays on even if a value fails to parse. Each value
     * arrives as a string and is parsed by itself. One bad number aborts the rest, leaving later
     * fields at their old values.
     */
    public void setCachingMultipleInterstitialsData(MethodCall call) {
        Log.d("WordBliss","mediation log: max: multiple interstitials: setMultipleInterstitialsCachingData: " +call.arguments().toString());
        _cachingMultipleInterstitialOn = true;
        try {
            if (call.hasArgument("minMemory")) {
                String value = call.argument("minMemory");
                if (value != null) {
                    _memoryThreshold = Integer.parseInt(value);
                }
            }
            if (call.hasArgument("maxInterstitialAdUnits")) {
                String value = call.argument("maxInterstitialAdUnits");
                if (value != null) {
                    _totalAdUnitsAllowedInSession = Integer.parseInt(value);
                    // One slot is held back for interstitial_0, which config creates directly.
                    // Example: 5 allowed gives 4 more units for the initializer.
                    _maxInterstitialAdUnitsAllowed = _totalAdUnitsAllowedInSession - 1;
                }
            }
            if (call.hasArgument("interstitialThreshold")) {
                String value = call.argument("interstitialThreshold");
                if (value != null) {
                    _interstitialThreshold = Integer.parseInt(value);
                }
            }
            if (call.hasArgument("timeTillNextInterstitial")) {
                String value = call.argument("timeTillNextInterstitial");
                if (value != null) {
                    _timeTillNextInterstitial = Integer.parseInt(value);
                }
            }
            if (call.hasArgument("reloadCap")) {
                String value = call.argument("reloadCap");
                if (value != null) {
                    _reloadCap = Integer.parseInt(value);
                }
            }
            if (call.hasArgument("destroySwitch")) {
                String value = call.argument("destroySwitch");
                if (value != null) {
                    _destroySwitch = Integer.parseInt(value);
                }
            }
            if (call.hasArgument("rvbSwitch")) {
                String value = call.argument("rvbSwitch");
                if (value != null) {
                    _rvbSwitch = Integer.parseInt(value);
                    // The backfill multiplier is reset to 1.0 whenever the switch is sent,
                    // whatever its value.
                    Mediation.mediation.setRvbMultiplierValue(1.0);
                }
            }
            if (call.hasArgument("rvSwitch")) {
                String value = call.argument("rvSwitch");
                if (value != null) {
                    _rvSwitch = Integer.parseInt(value);
                    // The multiplier is read only when rvSwitch is also present; sent alone, it is
                    // ignored.
                    if(call.hasArgument("rvMultipler")) {
                        value = call.argument("rvMultipler");
                        if (value != null) {
                            Mediation.mediation.setRvMultiplierValue(Double.parseDouble(value));
                        }
                    }
                }
            }
            if (call.hasArgument("memoryDeInit")) {
                String value = call.argument("memoryDeInit");
                if (value != null) {
                    _memoryDeInit = Integer.parseInt(value);
                }
            }
            if (call.hasArgument("intervalDeInit")) {
                String value = call.argument("intervalDeInit");
                if (value != null) {
                    _intervalDeInit = Integer.parseInt(value);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Analytics.logException(ex);
        }
    }

    /**
     * Stores the strings as given, with no parsing. load applies them on its next call, and a
     * missing argument keeps the previous value.
     */
    public void setCachingMultipleInterstitialsDynamicBid(MethodCall call) { // sets up floor and ceil price to set in the max sdk
        Log.d("WordBliss","mediation log: max: multiple interstitials: setMultipleInterstitialDynamicBid: " +call.arguments().toString());
        try {
            if (call.hasArgument("cpmCeil")) {
                String value = call.argument("cpmCeil");
                if (value != null) {
                    _cpmCeilValueToSet = value;
                }
            }
            if (call.hasArgument("cpmFloor")) {
                String value = call.argument("cpmFloor");
                if (value != null) {
                    _cpmFloorValueToSet = value;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Analytics.logException(ex);
        }
    }

    // MARK: - SETTERS AND GETTERS

    public void setIsInterstitialShownAsAppOpen(boolean isInterstitialShownAsAppOpen) {MaxMediationInterstitialsController.isInterstitialShownAsAppOpen = isInterstitialShownAsAppOpen;}

    public void setIsInterstitialShownAsRewardedVideo(boolean isShown) {
        _isInterstitialShownAsRewardedVideo = isShown;
    }

    public void setIsPlacementPlaying(boolean currentPlaying) {
        _isPlacementPlaying = currentPlaying;
    }

    public void setIsRvBackFillShownAsIT(boolean isShown) {
        _isRvBackfillShownAsIT = isShown;
    }

    public void setUserCoolDownTime(int coolDownTime) {
        // Stored as an absolute deadline. Example: a cooldown of 120 at timestamp 1000 stores
        // 1120, and load later compares 1120 minus the current time.
        _coolDownTime = coolDownTime + PSUtil.getCurrentTimestamp();
    }

    // returns success or failure for a placement
    public boolean showPlacement(String placementName, String screen, String puzzleInfo) {
        Mediation.mediation.setScreen(screen);
        Mediation.mediation.setPuzzleInfo(puzzleInfo);
        _isInterstitialShownAsRewardedVideo = false;
        _isRvBackfillShownAsIT = false;
        AdUnit adUnit = _maxMediationMultipleInterstitials.getAdUnitForName(placementName);
        if(adUnit == null) {
            Log.d("WordBliss","mediation log: max: multiple interstitials: "+placementName+": ad unit is null");
            return false;
        }
        if(isPlacementAvailable(adUnit)) {
            Log.d("WordBliss","mediation log: max: multiple interstitials: "+placementName+": is ready and is shown");
            return _maxMediationMultipleInterstitials.showPlacement(adUnit);
        }
        Log.d("WordBliss","mediation log: max: multiple interstitials: "+placementName+": is not ready and not shown");
        _maxMediationProvider.sendAdTrackingWithAdUnitId(adUnit, "view_error","",PSUtil.isOnline()+"",adUnit.getAdUnitId());
        return false;

    }

    /**
     * MULTIPLE_INTERSTITIAL holds a JSON string mapping names to ad unit ids; "null" or an empty
     * value turns caching off. Names are walked from interstitial_0 upward and stop at the first
     * gap. For example, keys 0, 1 and 3 handle only 0 and 1. Units missing from the new config are
     * left as they are.
     */
    public void updateAdUnit(JSONObject remoteConfigResponse) {
        Log.d("WordBliss", "mediation log: max: multiple interstitials: updateAdUnits "+remoteConfigResponse);
        if(!remoteConfigResponse.has("MULTIPLE_INTERSTITIAL")){
            return;
        }
        try {
            String adUnitsConfig = remoteConfigResponse.getString("MULTIPLE_INTERSTITIAL");
            if(adUnitsConfig.equals("null") || adUnitsConfig.equals("")){
                Log.d("WordBliss", "mediation log: max: multiple interstitials: null config received: "+adUnitsConfig.equals("null")+" "+adUnitsConfig.equals(""));
                resetCachingMultipleInterstitialStatus();
                return;
            }
            JSONObject updateAdUnits = new JSONObject(adUnitsConfig);
            Log.d("WordBliss", "mediation log: max: multiple interstitials: updateAdUnits object: "+ updateAdUnits);
            int num = 0;
            while (true) { // loop over all interstitial named keys until a key is missing
                String name = "INTERSTITIAL".toLowerCase() + "_" + num;
                AdUnit adUnit = _maxMediationMultipleInterstitials.getAdUnitForName(name);
                if (updateAdUnits.has(name)) {
                    String adUnitId = updateAdUnits.getString(name);
                    // A changed id moves the unit to the new id in the maps. A unit that had a
                    // live object gets a new object under the new id, and a waiting unit stays a
                    // null placeholder.
                    if (adUnit != null) { // ad unit already exists, update its id and reload
                        String oldAdUnitId = adUnit.getAdUnitId();
                        if (!oldAdUnitId.equals(adUnitId)) {
                            MaxInterstitialAd oldInterstitialAd = _maxMediationMultipleInterstitials.getAdObjForAdUnitId(oldAdUnitId);
                            _maxMediationMultipleInterstitials.removeAdUnitFromMaps(oldAdUnitId);
                            _maxMediationMultipleInterstitials.updateAdUnitIdToNameMap(adUnitId, name);
                            adUnit.setCpm(0.0);
                            adUnit.setLoaded(false);
                            if (oldInterstitialAd != null) {
                                oldInterstitialAd.destroy();
                                _maxMediationMultipleInterstitials.updateAdUnitIdToAdObjMap(adUnitId, createInterstitialAdObj(Mediation.mediation.getMActivity(), adUnitId));
                            } else {
                                _maxMediationMultipleInterstitials.updateAdUnitIdToAdObjMap(adUnitId, null);
                            }
                        }
                        adUnit.setAdUnitId(adUnitId);
                        _maxMediationMultipleInterstitials.updateNameToAdUnitMap(name,adUnit);
                        // Called whether or not the id changed. For a waiting unit it returns
                        // false after a request_fail event, since the unit has no object yet.
                        load(adUnit.getAdUnitId(),false);
                    }else{ // only the first interstitial gets an ad object right away
                        boolean shouldScheduleInit = name.equals(getFirstInterstitialName());
                        initialiseAdUnit(Mediation.mediation.getMActivity(), name, adUnitId, shouldScheduleInit,true);
                    }
                } else {
                    // RV_BACKFILL is a top-level key, not part of the nested JSON. When present,
                    // any old backfill unit is removed and a new one is created and loaded on
                    // every update, without starting the initializer chain.
                    if(remoteConfigResponse.has("RV_BACKFILL")){
                        AdUnit oldRvBackfillAdUnit = _maxMediationMultipleInterstitials.getAdUnitForName("RV_BACKFILL");
                        if (oldRvBackfillAdUnit != null) {
                            MaxInterstitialAd oldRvBackfillAd = _maxMediationMultipleInterstitials.getAdObjForAdUnitId(oldRvBackfillAdUnit.getAdUnitId());
                            if (oldRvBackfillAd != null) {
                                oldRvBackfillAd.destroy();
                            }
                            _maxMediationMultipleInterstitials.removeAdUnitFromMaps(oldRvBackfillAdUnit.getAdUnitId());
                        }
                        initialiseAdUnit(Mediation.mediation.getMActivity(), "RV_BACKFILL", remoteConfigResponse.getString("RV_BACKFILL"), true,false);
                    }
                    break;
                }
                num++;
            }
            checkDeInitialiseAdUnit(Mediation.mediation.getMActivity());
        } catch (JSONException e) {
            e.printStackTrace();
            Analytics.logException(e);
        }
    }

}
