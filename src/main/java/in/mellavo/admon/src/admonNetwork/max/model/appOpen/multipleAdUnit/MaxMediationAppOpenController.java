/*
 * Runs a pool of AppLovin MAX app-open ad units named app_open_0, app_open_1 and so on, built from
 * the "MULTIPLE_APPOPEN" JSON string in the config passed to updateAdUnit. init registers every
 * configured unit, but it creates a MaxAppOpenAd and loads only for app_open_0.
 * scheduleAppOpenAdUnitInitializer then gives the remaining units ad objects one at a time, with
 * delays, up to the runtime's maxAdUnitsAllowed. load sets a CPM floor from the historic average
 * passed in through setCachingMultipleAppOpenDynamicBid, the best loaded CPM and a compare bid.
 * The on* methods keep the shared AppOpenAdModel in step, retry failed loads with backoff and
 * recreate ad objects when ads are hidden or replaced on screen transitions.
 */
package in.mellavo.admon.src.admonNetwork.max.model.appOpen.multipleAdUnit;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;

import in.mellavo.admon.model.adTypeModel.AppOpenAdModel;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.model.adUnitModel.AdUnitAo;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.admonNetwork.max.features.appOpen.caching.AppOpenAdUnitCaching;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.model.DeviceInfo;
import in.mellavo.admon.src.supplemental.MediationConstants;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;

import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton: all state lives in one instance shared by init, the scheduler chain,
 * load and the SDK event handlers.
 */
public class MaxMediationAppOpenController {
    /**
     * Created on the first call to getMaxMediationAppOpenControllerInstance. Later calls return
     * this instance and ignore their MaxAds argument.
     */
    private static MaxMediationAppOpenController _maxMediationAppOpenController;
    /**
     * Holds the adUnitId-to-MaxAppOpenAd map. A null value marks a unit that is registered but has
     * not yet been given an ad object.
     */
    private final MaxMediationAppOpenModel _maxMediationMultipleAppOpen;
    private final MaxAds _maxAds;
    /**
     * Set once init has read a valid config. After that, later init calls do nothing. It is set
     * even when the JSON fails to parse, but not when the config string is invalid.
     */
    private boolean isInitDone = false;
    // number of further adUnits that may still be assigned an adObject.
    int _maxAppOpenAdUnitsAllowed = 0;
    /**
     * Set only through updateAdUnit. init reads its "MULTIPLE_APPOPEN" entry, so this must be set
     * before init runs.
     */
    JSONObject adUnitIdObj = null;
    /**
     * True from onAdDisplayed until onAdHidden. Nothing in this class clears it when a display
     * fails.
     */
    private boolean _isAdPlaying = false;
    // number of times init retry happened, this is reset to 0, when init is done for one adUnit
    private int _initRetryCount = 0;
    /**
     * Stays 0.0 until setCachingMultipleAppOpenDynamicBid parses a value. With 0.0, the first
     * candidate in load's floor is 0, so the floor is at most 0 whenever cpmFloorMultiplier1 is
     * non-negative.
     */
    private double historicAvgValue = 0.0;


    /**
     * The model instance is obtained once from the MaxAds given to the first getInstance call.
     */
    private MaxMediationAppOpenController(MaxAds maxAds) {
        _maxMediationMultipleAppOpen = MaxMediationAppOpenModel.getMaxMediationMultipleAppOpenInstance(maxAds);
        _maxAds = maxAds;
    }

    /**
     * Sends the limit and the number of units that have an ad object as "limit@count". For
     * example, a limit of 3 with three units initialised sends "3@3".
     */
    private void fireAdUnitInitCompletedTracking() {
        Log.d("WordBliss", "mediation log: max: multiple appOpen: init logic: init completed for all adUnits");
        String adUnits = _maxAds.getMaxFeatureControllerInstance().getAppOpenCachingInstance().getAppOpenCachingRuntime().maxAdUnitsAllowed + "@" + getNumberOfAdUnitsInitialised();
        _maxAds.sendAdTracking("app_open", "ad_unit_init", adUnits, "completed", "", "");
    }

    /**
     * Picks the next unit for the scheduler: the first name, in length-then-text order, whose id
     * has no ad object. If every unit already has one, the lookup is made with the empty id, and
     * the scheduler treats a null result as all units being initialised.
     */
    private AdUnitAo getAdUnitWithNullAdObj() {
        AppOpenAdModel appOpenAdModel = Mediation.getInstance().getAppOpenAdModel();
        // names are sorted so that the lowest adUnit without an adObject is picked
        List<String> keys = new ArrayList<>(appOpenAdModel.getNameToAdUnitMap(1).keySet());
        // Names are sorted by length and then as strings, so app_open_2 comes before app_open_10.
        Collections.sort(keys, (a, b) -> a.length() != b.length() ? Integer.compare(a.length(), b.length()) : a.compareTo(b));
        // Get an adUnitId for which an adObject is not assigned yet
        String adUnitId = "";
        for (String key : keys) {
            AdUnit adUnitObj = appOpenAdModel.getAdUnitForName(key);
            if (adUnitObj == null) {
                continue;
            }
            // Returns null both for units registered with a null object and for ids missing from
            // the map, so either case makes this unit a candidate.
            MaxAppOpenAd maxAppOpenAdObj = _maxMediationMultipleAppOpen.getAdObjForAdUnitId(adUnitObj.getAdUnitId());
            if (maxAppOpenAdObj == null) { // If there is no existing maxAppOpenAdObj for the adUnit use this
                adUnitId = adUnitObj.getAdUnitId();
                break;
            }
        }
        return appOpenAdModel.getAdUnitForAdUnitId(adUnitId);
    }

    /**
     * Highest CPM among units flagged as loaded, or 0.0 when none are loaded. For example, loaded
     * units at 1.2 and 3.5 give 3.5. load uses it as one side of the second floor candidate.
     */
    private double getMaxLoadedCpmForAppOpen() {
        double maxCpm = 0.0;
        Map<String, AdUnitAo> nameToAdUnitMap = Mediation.getInstance().getAppOpenAdModel().getNameToAdUnitMap(1);
        for (Map.Entry<String, AdUnitAo> entry : nameToAdUnitMap.entrySet()) {
            AdUnit adUnitAo = entry.getValue();
            if (adUnitAo != null && adUnitAo.getLoaded()) {
                maxCpm = Double.max(maxCpm, adUnitAo.getCpm());
            }
        }
        return maxCpm;
    }

    /**
     * Lazily creates the singleton. There is no locking, so the first call decides which MaxAds is
     * kept.
     */
    public static MaxMediationAppOpenController getMaxMediationAppOpenControllerInstance(MaxAds maxAds) {
        if (_maxMediationAppOpenController == null) {
            _maxMediationAppOpenController = new MaxMediationAppOpenController(maxAds);
        }
        return _maxMediationAppOpenController;
    }

    /**
     * Each new object reports revenue, ad and review events to the shared MaxAds instance. Callers
     * must store the object in the model map before calling load, because load fetches it by id.
     */
    public MaxAppOpenAd createAppOpenAdObj(Activity activity, String adUnitId) {
        MaxAppOpenAd appOpenAd = new MaxAppOpenAd(adUnitId, activity);
        Log.i("WordBliss", "mediation log: max: multiple appOpen: init logic: ad object is created: " + adUnitId);
        appOpenAd.setRevenueListener(_maxAds);
        appOpenAd.setListener(_maxAds);
        appOpenAd.setAdReviewListener(_maxAds);
        return appOpenAd;
    }

    /**
     * Builds a new model entry on every call, so a unit registered through initialiseAdUnit starts
     * without loaded or CPM state from any earlier entry of the same name.
     */
    public AdUnitAo createAppOpenAdUnit(String name, String adUnitId) {
        return new AdUnitAo(6, name, 4, adUnitId, "app_open", "max_app_open", 4, 1);
    }

    public String getAllAppOpenAvailableCpm() {
        List<String> allAppOpens = new ArrayList<>();
        TreeMap<String, AdUnitAo> sortedMap = new TreeMap<>(Mediation.getInstance().getAppOpenAdModel().getNameToAdUnitMap(1));
        for (Map.Entry<String, AdUnitAo> entry : sortedMap.entrySet()) {
            AdUnit adUnit = entry.getValue();
            if (adUnit != null && adUnit.getLoaded() ) {
                allAppOpens.add(String.valueOf(adUnit.getCpm()));
            }
        }
        return String.join("@", allAppOpens);
    }

    /**
     * Joins every registered name, loaded or not, with "@", for example "app_open_0@app_open_1".
     * The trailing "@" is removed afterwards.
     */
    public String getDefaultAppOpenAdUnitNames() {
        StringBuilder adUnitStringBuilder = new StringBuilder();
        TreeMap<String, AdUnitAo> sortedMap = new TreeMap<>(Mediation.getInstance().getAppOpenAdModel().getNameToAdUnitMap(1));
        for (Map.Entry<String, AdUnitAo> entry : sortedMap.entrySet()) {
            AdUnitAo adUnitAo = entry.getValue();
            if (adUnitAo != null) {
                adUnitStringBuilder.append(entry.getKey());
                adUnitStringBuilder.append("@");
            }
        }
        // This check keeps an empty map from trimming an empty builder, so that case returns "".
        if (!adUnitStringBuilder.toString().isEmpty()) {
            adUnitStringBuilder = new StringBuilder(adUnitStringBuilder.substring(0, adUnitStringBuilder.length() - 1));
        }

        return adUnitStringBuilder.toString();
    }

    /**
     * Always "app_open_0". This is the only unit init creates an ad object for directly. load
     * falls back to it on an empty id, onAdHidden does not call reLoadAppOpenAd for it, and
     * reLoadAppOpenAd only ever recreates it.
     */
    public String getFirstAppOpenName() {
        return "APP_OPEN".toLowerCase() + "_0";
    }

    /**
     * Lists the names of units whose ad object exists, in the map's iteration order. For example,
     * with separator ", " it gives "app_open_0, app_open_1".
     */
    public String getInitializedAdUnitNames(String separator) {
        StringBuilder adUnitStringBuilder = new StringBuilder();
        Map<String, AdUnitAo> nameToAdUnitMap = Mediation.getInstance().getAppOpenAdModel().getNameToAdUnitMap(1);
        for (Map.Entry<String, AdUnitAo> entry : nameToAdUnitMap.entrySet()) {
            AdUnitAo adUnit = entry.getValue();
            if (adUnit != null) {
                MaxAppOpenAd maxAppOpenAdObj = _maxMediationMultipleAppOpen.getAdObjForAdUnitId(adUnit.getAdUnitId());
                if (maxAppOpenAdObj != null) { // If there is an existing maxAppOpenAdObj for the adUnit use this
                    adUnitStringBuilder.append(entry.getKey());
                    adUnitStringBuilder.append(separator);
                }
            }
        }
        // Removes the whole trailing separator.
        if (!adUnitStringBuilder.toString().isEmpty()) {
            adUnitStringBuilder = new StringBuilder(adUnitStringBuilder.substring(0, adUnitStringBuilder.length() - separator.length()));
        }

        Log.d("WordBliss", "mediation log: max: multiple appOpen: getInitializedAdUnitNames: " + adUnitStringBuilder);
        return adUnitStringBuilder.toString();
    }

    public boolean getIsAdPlaying() {
        return _isAdPlaying;
    }

    /**
     * Counts ids in the ad-object map that have a non-null object and are still known to the
     * model. Null placeholders are not counted. If a model call throws, the exception is logged
     * and the count reached so far is returned.
     */
    public int getNumberOfAdUnitsInitialised() {
        List<String> currentMaxAdObjectsAttachedToAdUnits = new ArrayList<>(_maxMediationMultipleAppOpen.getAdUnitIdToAdObjMap().keySet());
        int numberOfAdUnitsInitialised = 0;

        try {
            AppOpenAdModel appOpenAdModel = Mediation.getInstance().getAppOpenAdModel();

            for (String adUnitId : currentMaxAdObjectsAttachedToAdUnits) {
                MaxAppOpenAd maxAppOpenAd = _maxMediationMultipleAppOpen.getAdObjForAdUnitId(adUnitId);
                if (maxAppOpenAd != null) {
                    // Looks the unit up by the object's own id, so ids no longer known to the
                    // model after init cleared it are left out of the count.
                    AdUnit adUnit = appOpenAdModel.getAdUnitForAdUnitId(maxAppOpenAd.getAdUnitId());
                    if (adUnit != null) {
                        numberOfAdUnitsInitialised++;
                    }
                }
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return numberOfAdUnitsInitialised;
    }

    // Below function returns total number of adUnits that are loaded at any point of time
    public int getNumberOfLoadedAdUnits() {
        // Used by load to decide whether to apply a floor, and reported in the request and load
        // tracking.
        int numberOfAdUnitsLoaded = 0;
        Map<String, AdUnitAo> nameToAdUnitMap = Mediation.getInstance().getAppOpenAdModel().getNameToAdUnitMap(1);
        for (Map.Entry<String, AdUnitAo> entry : nameToAdUnitMap.entrySet()) {
            AdUnit adUnit = entry.getValue();
            if (adUnit != null && adUnit.getLoaded()) {
                numberOfAdUnitsLoaded++;
            }
        }
        return numberOfAdUnitsLoaded;
    }

    // Below function is used to init appopen adunits
    public void init() {
        // Runs only after updateAdUnit has supplied a config that contains the key, and only until
        // isInitDone is set.
        if (adUnitIdObj != null && adUnitIdObj.has("MULTIPLE_APPOPEN") && !isInitDone) {
            Track.trackCounter("ad_tracking_max", "app_open_init", MediationConstants.AD_MEDIATION_MAX, "", "", "", "", "", "");
            try {
                Log.d("WordBliss", "mediation log: max: multiple appOpen: init adUnits " + adUnitIdObj.getString("MULTIPLE_APPOPEN"));
                String appOpenCachingString = adUnitIdObj.getString("MULTIPLE_APPOPEN");
                // On an invalid string the feature is switched off and the method returns before
                // isInitDone is set, so a later call with a new config can still run.
                if (!MediationUtil.isStringValid(appOpenCachingString)) {
                    Log.d("WordBliss", "mediation log: max: multiple appOpen: null config received: " + appOpenCachingString.isEmpty() + " " + appOpenCachingString.equals("null"));
                    _maxAds.getMaxFeatureControllerInstance().getAppOpenCachingInstance().setFeatureEligibility(false);
                    return;
                }
                // get the number of adUnits allowed from the caching runtime
                // it is highly possible that we might not be initializing adunits now, so define a variable to keep track
                this._maxAppOpenAdUnitsAllowed = _maxAds.getMaxFeatureControllerInstance().getAppOpenCachingInstance().getAppOpenCachingRuntime().maxAdUnitsAllowed - 1;

                // A parse failure jumps to the catch block. The unit allowance has already been
                // set at that point, and isInitDone is still set afterwards.
                JSONObject appOpenCachingJson = new JSONObject(appOpenCachingString);
                // remove the existing data from the names to adUnit map
                AppOpenAdModel appOpenAdModel = Mediation.getInstance().getAppOpenAdModel();
                appOpenAdModel.removeAdUnitData("APP_OPEN");

                Log.d("WordBliss", "mediation log: max: multiple appOpen: updateAdUnits object: " + appOpenCachingJson);
                int i = 0;
                // Walks app_open_0, app_open_1 and so on, and stops at the first name missing from
                // the JSON. With only app_open_0 and app_open_2 configured, app_open_2 is never
                // read.
                while (true) {
                    String config = "APP_OPEN".toLowerCase() + "_" + i;
                    AdUnitAo adUnitObj = Mediation.getInstance().getAppOpenAdModel().getAdUnitForName(config);
                    if (!appOpenCachingJson.has(config)) {
                        break;
                    }
                    String adUnitToSet = appOpenCachingJson.getString(config);
                    // A name the model still knows keeps its entry, gets the new id and is
                    // reloaded. Unknown names are created through initialiseAdUnit instead.
                    if (adUnitObj != null) {
                        adUnitObj.setAdUnitId(adUnitToSet);
                        // update the hash maps here
                        appOpenAdModel.updateNameToAdUnitMap(config, adUnitObj);
                        // Issue a fresh load request for the adUnit
                        load(adUnitObj.getAdUnitId(), "initial_request");
                    } else {
                        // Only app_open_0 gets an ad object and starts the scheduler chain. Every
                        // other unit is registered with a null object for the scheduler to fill
                        // later.
                        boolean isFirstAppOpen = config.equals(getFirstAppOpenName());
                        // verify the adUnit before initialising is to be done
                        if (_maxAds.checkAndVerifyAdUnitBasedOnSelectiveInit(adUnitToSet)) {
                            initialiseAdUnit(Mediation.getInstance().getMActivity(), config, adUnitToSet, isFirstAppOpen, true);
                        }
                    }
                    i++;
                }
            } catch (JSONException e) {
                Analytics.logException(e);
            }
            isInitDone = true;
        }
    }

    // Below function is used to initialise selected adUnit
    public void initialiseAdUnit(Activity activity, String name, String adUnitId, boolean isFirstAppOpen, boolean triggerNextInit) {
        // Both the name-to-unit and the id-to-name entries are written first, so the load below
        // and later SDK callbacks can resolve the unit by its id.
        AdUnitAo adUnitToInitialize = createAppOpenAdUnit(name, adUnitId);
        AppOpenAdModel appOpenAdModel = Mediation.getInstance().getAppOpenAdModel();
        appOpenAdModel.updateNameToAdUnitMap(name, adUnitToInitialize);
        appOpenAdModel.updateAdUnitIdToNameMap(adUnitId, name);

        Log.d("WordBliss", "mediation log: max: multiple appOpen: init logic: initialiseAdUnit: " + adUnitToInitialize.getJSONObject().toString());
        // Create adObject for adUnit
        if (isFirstAppOpen) {
            // The object must be in the map before load runs, because load looks it up by id and
            // returns false when it finds none.
            MaxAppOpenAd maxAppOpenAd = createAppOpenAdObj(activity, adUnitId);
            _maxMediationMultipleAppOpen.updateAdUnitIdToAdObjMap(adUnitId, maxAppOpenAd);
            // Issue a load request for this adUnit
            load(adUnitId, "initial_request");
        } else {
            // adUnits that are not created with an adObject are kept with a null adObject
            _maxMediationMultipleAppOpen.updateAdUnitIdToAdObjMap(adUnitId, null);
        }

        // Chain example with maxAdUnitsAllowed 3: init leaves the allowance at 2, and app_open_0
        // schedules the next unit. The scheduler drops the allowance to 1 and initialises
        // app_open_1, which schedules again. It then drops it to 0 and initialises app_open_2,
        // which finds 0 and fires completed tracking.
        if (triggerNextInit && isFirstAppOpen) { // Triggering an init for next available appOpen adUnit from the model
            // If there is no new adunit is allowed, fire completed tracking from here
            if (_maxAppOpenAdUnitsAllowed <= 0) {
                fireAdUnitInitCompletedTracking();
            } else {
                Log.d("WordBliss", "mediation log: max: multiple appOpen: init logic: scheduleAppOpenAdUnitInitializer");
                long retryDelayMs = TimeUnit.SECONDS.toMillis(30);
                // The no-argument Handler binds to the calling thread's Looper, so this must be
                // called from a thread that has one, such as the main thread.
                new Handler().postDelayed(() -> scheduleAppOpenAdUnitInitializer(activity), retryDelayMs);
            }
        }
    }

    /**
     * Returns false for a null unit; otherwise readiness is decided by the model.
     */
    public boolean isAdUnitAvailable(AdUnit adUnit) {
        if(adUnit == null) {
            return false;
        }
        return _maxMediationMultipleAppOpen.isAdUnitAvailable(adUnit);
    }

    public boolean isCachingMultipleAppOpenOn() {
        return _maxAds.getMaxFeatureControllerInstance().getAppOpenCachingInstance().getFeatureEligibility();
    }

    /**
     * Returns the model's load result. It returns false without requesting when the unit is
     * unknown, has no ad object, or is already loaded and ready. An empty id means app_open_0.
     */
    public boolean load(String adUnitId, String triggerPoint) {
        Log.d("WordBliss", "mediation log: max: multiple appOpen: calling to load appOpen " + adUnitId);
        AdUnitAo adUnitObj;
        if (adUnitId.isEmpty()) {
            adUnitObj = Mediation.getInstance().getAppOpenAdModel().getAdUnitForName(getFirstAppOpenName());
        } else {
            adUnitObj = Mediation.getInstance().getAppOpenAdModel().getAdUnitForAdUnitId(adUnitId);
        }
        if (adUnitObj == null) {
            Log.d("WordBliss", "mediation log: max: multiple appOpen: appOpen adUnit is null for " + adUnitId);
            return false;
        }
        MaxAppOpenAd appOpenAd = _maxMediationMultipleAppOpen.getAdObjForAdUnitId(adUnitObj.getAdUnitId());
        if (appOpenAd == null) {
            _maxAds.sendAdTrackingWithAdUnitId(adUnitObj, "request_fail", "", "");
            Log.d("WordBliss", "mediation log: max: multiple appOpen: ad object is null, so not loading");
            return false;
        }
        // Both conditions must hold to skip. A unit flagged loaded whose object is no longer ready
        // is requested again.
        if (adUnitObj.getLoaded() && appOpenAd.isReady()) {
            Log.d("WordBliss", "mediation log: max: multiple appOpen: appOpen is already loaded, so not loading");
            return false;
        }
        // Set the request time, this is used to calculate the time to load, in the onAdLoaded() callback
        Mediation.getInstance().getMActivity().runOnUiThread(() -> {
            adUnitObj.updateDataBeforeRequest(triggerPoint);
            adUnitObj.setAdRequestTime();
            adUnitObj.setLoadInProgress(true);

            adUnitObj.setUserAvgCpmAtRequest(String.valueOf(historicAvgValue));
            Mediation.getInstance().getAppOpenAdModel().updateNameToAdUnitMap(adUnitObj.getName(), adUnitObj);
            // Below code is set to set dynamic cpm for adUnits
            Log.d("WordBliss", "mediation log: max: multiple appOpen: load call for " + appOpenAd.getAdUnitId() + " " + adUnitId);

            // Uses the IT multiplier when the compare switch is on. Otherwise it uses 1.0 when
            // backfill is enabled, and 0.0 when it is not, which removes the IT CPM from the
            // floor.
            double compareBidMultiplier;
            boolean appOpenApplyMultiplier = Mediation.getInstance().getMediationAoHandler().getIsItCompareSwitchOnForAppOpen();
            if (appOpenApplyMultiplier) {
                compareBidMultiplier = Mediation.getInstance().getMediationAoHandler().getItAsAppOpenMultiplierValue();
            } else {
                compareBidMultiplier = Mediation.getInstance().getMediationAoHandler().getIsAppOpenBackfillSwitchEnabled()? 1.0 : 0.0;
            }
            AppOpenAdUnitCaching appOpenAdUnitHandler = _maxAds.getMaxFeatureControllerInstance().getAppOpenCachingInstance();
            // Computes min(historicAvg × m1, max(bestLoadedCpm, itCpm × compare) × m2). For
            // example, with historicAvg 2.0 and m1 1.5 the first candidate is 3.0. With bestLoaded
            // 2.5, itCpm 4.0, compare 0.5 and m2 1.1, the second is max(2.5, 2.0) × 1.1 = 2.75, so
            // the floor is 2.75.
            double cpmFloorToSet = Math.min(historicAvgValue * appOpenAdUnitHandler.getAppOpenCachingRuntime().cpmFloorMultiplier1, Math.max(getMaxLoadedCpmForAppOpen(), ((_maxAds.getMaxITCpm() * compareBidMultiplier)))* appOpenAdUnitHandler.getAppOpenCachingRuntime().cpmFloorMultiplier2);
            String cpmFloorValue = String.valueOf(cpmFloorToSet);
            boolean dynamicCpmSet = false;
            if (isCachingMultipleAppOpenOn() && appOpenAdUnitHandler.getAppOpenCachingRuntime().cpmFloorSwitch) {
                // instead of applying the floor from the first request,
                // the dynamic bid is applied once at least one adUnit has loaded successfully
                if (getNumberOfLoadedAdUnits() < 1) {
                    // While no unit has loaded, the ad object gets an empty floor string instead
                    // of the computed value.
                    cpmFloorValue = "";
                }
                Log.d("WordBliss", "mediation log: max: multiple appOpen: _cpmFloorValueToSet: " + cpmFloorValue);
                _maxMediationMultipleAppOpen.setDynamicBidForAdView(Mediation.getInstance().getMActivity(), appOpenAd, cpmFloorValue);
                dynamicCpmSet = true;
                adUnitObj.setCpmFloor(cpmFloorValue);
                // The label comes from comparing string forms. If both candidates are equal, it is
                // labelled multiplier 1. An empty floor never matches a number string, so it is
                // labelled floor_multiplier_2 while the stored floor stays empty.
                if (cpmFloorValue.equals(String.valueOf(historicAvgValue * appOpenAdUnitHandler.getAppOpenCachingRuntime().cpmFloorMultiplier1))) {
                    adUnitObj.setFloorType("floor_multiplier_1");
                    adUnitObj.setCpmFloorMultiplier(String.valueOf(appOpenAdUnitHandler.getAppOpenCachingRuntime().cpmFloorMultiplier1));
                } else {
                    adUnitObj.setFloorType("floor_multiplier_2");
                    adUnitObj.setCpmFloorMultiplier(String.valueOf(appOpenAdUnitHandler.getAppOpenCachingRuntime().cpmFloorMultiplier2));
                }
            } else {
                adUnitObj.setCpmFloor("0.0");
                adUnitObj.setCpmFloorMultiplier("0.0");
                adUnitObj.setFloorType("no_floor");
                dynamicCpmSet = false;
            }
            // Counted after the floor decision, so the tracking reflects the units loaded at
            // request time, for example "true@2".
            int numberOfAdUnitsLoaded = getNumberOfLoadedAdUnits();
            boolean someAdUnitLoaded = numberOfAdUnitsLoaded > 0;
            // the floor is tracked only when it was applied, "0" otherwise
            String trackedCpmFloor = dynamicCpmSet && !cpmFloorValue.isEmpty() ? cpmFloorValue : "0";
            // The floor field reads "value@applied", for example "2.75@true". It reads "0@true"
            // for the empty floor and "0@false" when no floor was applied.
            _maxAds.sendAdTracking("app_open", "request", Mediation.getInstance().getScreen(), someAdUnitLoaded + "@" + numberOfAdUnitsLoaded, trackedCpmFloor + "@" + dynamicCpmSet, adUnitId);
            Mediation.getInstance().getUnifiedTracking().requestTracking(adUnitObj, triggerPoint);
        });
        return _maxMediationMultipleAppOpen.load(appOpenAd);
    }

    public void onAdClicked(final MaxAd ad) {
        Log.d("WordBliss", "mediation log: max: multiple appOpen: " + ad.getPlacement() + ": onAdClicked");
    }

    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        Log.d("WordBliss", "mediation log: max: multiple appOpen: " + ad.getPlacement() + ": onAdDisplayFailed: error: " + error.getMessage());
    }

    public void onAdDisplayed(final MaxAd ad) {
        Log.d("WordBliss", "mediation log: max: multiple appOpen: " + ad.getPlacement() + ": onAdDisplayed, network " + ad.getNetworkName());
        // Set before any lookup, so it stays true even when neither model knows the ad's id.
        _isAdPlaying = true;

        // The app-open model is checked first and the entry is stored back. MaxAds is only asked
        // when this model does not know the id. View CPM tracking is skipped when neither knows
        // it.
        AdUnitAo adUnitAo = Mediation.getInstance().getAppOpenAdModel().getAdUnitForAdUnitId(ad.getAdUnitId());
        AdUnit adUnit = adUnitAo;
        if (adUnit != null) {
            Mediation.getInstance().getAppOpenAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnitAo);
        } else {
            adUnit = _maxAds.getAdUnitForAdUnitId(ad.getAdUnitId());
        }

        if (adUnit == null) {
            return;
        }
        _maxAds.fireAoViewCpmTracking(ad);
    }

    public void onAdHidden(final MaxAd ad) {
        Log.d("WordBliss", "mediation log: max: multiple appOpen: " + ad.getPlacement() + ": onAdHidden");
        // Cleared before the lookup, so an unknown id still ends the playing state.
        _isAdPlaying = false;
        AdUnit adUnit = _maxAds.getAdUnitForAdUnitId(ad.getAdUnitId());

        if (adUnit == null) {
            return;
        }
        adUnit.resetCurrentlyUsedAs();

        // Hiding any unit other than app_open_0 calls reLoadAppOpenAd, which always acts on
        // app_open_0, never on the hidden unit. Hiding app_open_0 itself triggers no reload here.
        if (!adUnit.getName().equals(getFirstAppOpenName())) {
            reLoadAppOpenAd(ad);
        }
        // Bids are requested for the hidden unit's name whether or not a reload happened.
        _maxAds.getBids(adUnit.getName());
    }

    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        // Failures for ids this model does not know are ignored, and no retry is scheduled for
        // them.
        AdUnitAo adUnit = Mediation.getInstance().getAppOpenAdModel().getAdUnitForAdUnitId(adUnitId);
        if (adUnit == null) {
            Log.d("WordBliss", "mediation log: max: multiple appOpen: onAdLoadFailed: adUnit is null " + adUnitId);
            return;
        }
        Mediation.getInstance().getAppOpenAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);
        // App open ad failed to load, retry with exponentially higher delays
        // up to a maximum delay of 64 seconds.

        Log.d("WordBliss", "mediation log: max: multiple appOpen: " + adUnit.getName() + ": appOpen failed to load: " + error);
        // The delay is min(64, 2^retryAttempt) seconds: attempt 0 gives 1 s, attempt 3 gives 8 s,
        // and attempt 6 or more gives 64 s. The attempt count comes from the unit and is not
        // changed here.
        long retryDelay = TimeUnit.SECONDS.toMillis((long) Math.min(64, Math.pow(2, adUnit.getRetryAttempt())));
        Log.d("WordBliss", "mediation log: max: multiple appOpen: " + adUnit.getName() + ": load failure, retry after: " + retryDelay + " " + adUnit.getRetryAttempt());
        String suffix = adUnit.getAdUnitId() + "@";
        if (error.getWaterfall() != null) {
            suffix += error.getWaterfall().getName();
        }
        _maxAds.sendAdTrackingWithAdUnitId(adUnit, "load_fail", adUnit.getAdTimeToLoad() + "", error.toString().substring(0, 50), suffix);
        // The retry keeps the unit object captured here but reloads by id. If that id has been
        // dropped from the model or has no object, load returns false and no request is made.
        new Handler().postDelayed(() -> {
            String retryAdTrackingSuffix = adUnit.getAdUnitId() + "@";
            if (error.getWaterfall() != null) {
                retryAdTrackingSuffix += error.getWaterfall().getName();
            }
            _maxAds.sendAdTrackingWithAdUnitId(adUnit, "retry", adUnit.getRetryAttempt() + "", "", retryAdTrackingSuffix);
            load(adUnit.getAdUnitId(), "retry_request");
        }, retryDelay);
    }

    public void onAdLoaded(final MaxAd ad) {
        if (ad == null) {
            return;
        }
        // Per-ad revenue × 1000 gives CPM, for example 0.0025 becomes 2.5. Locale.US keeps a dot
        // decimal so parseDouble accepts it. This rounded value is only logged; setCpm below uses
        // the unrounded product.
        double revenue = Double.parseDouble(new Formatter(Locale.US).format("%.6f", ad.getRevenue() * 1000.0).toString());
        Log.d("WordBliss", "mediation log: max: multiple appOpen: onAdLoaded: id " + ad.getAdUnitId() + ", network " + ad.getNetworkName() + " revenue " + revenue);
        AdUnitAo adUnit = Mediation.getInstance().getAppOpenAdModel().getAdUnitForAdUnitId(ad.getAdUnitId());
        if (adUnit == null) {
            Log.d("WordBliss", "mediation log: max: multiple appOpen: onAdLoaded: adUnit is null " + ad.getAdUnitId());
            return;
        }
        String adTrackingEvent = "";
        // Returning here skips updateAdUnitLoadStatus and all load tracking for this callback.
        MaxAppOpenAd adObj = _maxMediationMultipleAppOpen.getAdObjForAdUnitId(adUnit.getAdUnitId());
        // some times above getAdObjForAdUnitId returns null
        if (adObj == null) {
            return;
        }
        boolean adReady = adObj.isReady();
        // Only a ready object marks the unit loaded with its CPM. A callback without a ready
        // object is tracked as load_s_fail and leaves the loaded flag as it was.
        if (adReady) {
            adUnit.setCpm(ad.getRevenue() * 1000.0);
            adUnit.setLoaded(true);
            Mediation.getInstance().getAppOpenAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);
            adTrackingEvent = "load";
        } else {
            Log.d("WordBliss", "mediation log: max: multiple appOpen: " + adUnit.getName() + ": is loaded: fail" + ad.getNetworkName() + " - " + adUnit.getAdUnitId());
            adTrackingEvent = "load_s_fail";
        }
        Mediation.getInstance().updateAdUnitLoadStatus(adReady, adUnit);
        String suffix = "";
        String networkPlacement = adUnit.getAdUnitId() + "@" + ad.getNetworkPlacement() + "@";
        if (ad.getWaterfall() != null) {
            suffix += ad.getWaterfall().getName();
        }
        suffix = networkPlacement + suffix;
        int numberOfAdUnitsLoaded = getNumberOfLoadedAdUnits();
        boolean someAdUnitLoaded = numberOfAdUnitsLoaded > 0;
        // Sends "timeToLoad@timeFromLastLoad@requestCount@someLoaded@loadedCount". The loaded
        // count already includes this unit when it was ready.
        String adSuffix = adUnit.getAdTimeToLoad() + "@" + adUnit.getTimeFromLastLoad() + "@" + adUnit.getRequestCount() + "@" + someAdUnitLoaded + "@" + numberOfAdUnitsLoaded;
        String networkAndRevenue = ad.getNetworkName() + "@";
        try {
            Formatter formatter = new Formatter(Locale.US);
            // This formats the raw per-ad revenue, not the CPM: 0.0025 becomes "0.002500".
            String formattedRevenue = formatter.format("%.6f", ad.getRevenue()).toString();
            networkAndRevenue += formattedRevenue;
            formatter.close();
        } catch (Exception e) {
            Analytics.logException(e);
        }
        _maxAds.sendAdTrackingWithAdUnitId(adUnit, adTrackingEvent, adSuffix, networkAndRevenue, suffix);
        Mediation.getInstance().getAppOpenAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);
    }

    public void reLoadAppOpenAd(MaxAd ad) {
        // Acts only when caching is on and the runtime's destroySwitch is set. The target is
        // always app_open_0, whichever ad was hidden; the given ad only supplies the waterfall
        // name for tracking.
        if (!isCachingMultipleAppOpenOn()) {
            return;
        }
        if (_maxAds.getMaxFeatureControllerInstance().getAppOpenCachingInstance().getAppOpenCachingRuntime().destroySwitch) {
            String firstAppOpenName = getFirstAppOpenName();
            AdUnitAo adUnit = Mediation.getInstance().getAppOpenAdModel().getAdUnitForName(firstAppOpenName);
            if (adUnit == null) {
                Log.d("WordBliss", "mediation log: max: multiple appOpen: reLoadAppOpenAd: adUnit is null");
                return;
            }
            // Skips while a request for app_open_0 is running, so its object is not destroyed
            // mid-load.
            if(adUnit.getLoadInProgress()) {
                Log.d("WordBliss", "mediation log: max: multiple appOpen: load in progress");
                return;
            }
            // Get the existing ad object attached to the adUnitId
            MaxAppOpenAd oldAdObj = _maxMediationMultipleAppOpen.getAdObjForAdUnitId(adUnit.getAdUnitId());
            if (oldAdObj == null) // if there is no existing adObj for given adUnit, return here
            {
                return;
            }
            Mediation.getInstance().getUnifiedTracking().destroyTracking(adUnit, "appOpenCaching", "RELOAD_SWITCH", 4);
            // The loaded flag and CPM are reset and stored before the object is destroyed, so the
            // load below does not stop at its already-loaded check and the floor ignores the old
            // CPM.
            adUnit.setCpm(0.0);
            adUnit.setLoaded(false);

            // Increment the destroy count
            adUnit.incDestroyCount();
            Mediation.getInstance().getAppOpenAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);
            // Destroy the existing ad object
            oldAdObj.destroy();
            // Send destroy tracking
            String suffix = adUnit.getAdUnitId() + "@";
            if (ad.getWaterfall() != null) {
                suffix += ad.getWaterfall().getName();
            }
            _maxAds.sendAdTrackingWithAdUnitId(adUnit, "ad_destroy", adUnit.getDestroyCount() + "", "", suffix);
            // Create a new ad object and attach it to the adUnitId for future loads
            MaxAppOpenAd maxAppOpenAd = createAppOpenAdObj(Mediation.getInstance().getMActivity(), adUnit.getAdUnitId());
            // The replacement must be registered under the same id before load, which fetches the
            // object by id.
            _maxMediationMultipleAppOpen.updateAdUnitIdToAdObjMap(adUnit.getAdUnitId(), maxAppOpenAd);
            // Make a request unit for the adUnit with the newly created and attached maxAppOpenAd object
            load(adUnit.getAdUnitId(), "RELOAD_SWITCH");
        }
    }


    /**
     * Walks the units in ascending CPM order, so the cheapest listed units are considered first.
     * reloadCount limits how many listed, loaded units are examined, and it drops on both a reload
     * and a skip. The ad argument is not read.
     */
    public void reloadAppOpenAdBasedOnScreenTransitionView(MaxAd ad, List<String> reloadList, int reloadCount, double avgMultiplier) {
        if (!isCachingMultipleAppOpenOn()) {
            return;
        }
        Map nameToAdUnitMap = Mediation.getInstance().getAppOpenAdModel().getNameToAdUnitMap();
        List<AdUnitAo> adUnitsStatus = new ArrayList<>(nameToAdUnitMap.values());
        try {
            // Null entries sort as CPM 0.0. If sorting throws, the error is logged and the list is
            // processed in its current order.
            adUnitsStatus.sort((o1, o2) -> {
                double cpm1 = o1 != null ? o1.getCpm() : 0.0;
                double cpm2 = o2 != null ? o2.getCpm() : 0.0;
                return Double.compare(cpm1, cpm2);
            });
        } catch (Exception e) {
            Analytics.logException(e);
        }

        for (AdUnitAo adUnit : adUnitsStatus) {
            if (adUnit == null) {
                continue;
            }
            String currAdunitName = adUnit.getName();
            if (!reloadList.contains(currAdunitName)) {
                continue;
            }
            // Checked only after the name filter, so the loop stops on the first listed unit
            // reached once the budget is spent.
            if (reloadCount <= 0) {
                break;
            }
            // Unloaded units and units without an object are skipped without using up reloadCount.
            if (!adUnit.getLoaded()) {
                continue; // there is no adObject to destroy in this case, so continue
            }
            MaxAppOpenAd oldAdObj = _maxMediationMultipleAppOpen.getAdObjForAdUnitId(adUnit.getAdUnitId());
            if (oldAdObj == null) // if there is no existing adObj for given adUnit, skip it
            {
                continue;
            }
            double cpm = adUnit.getCpm();
            double avgCpm = Mediation.getInstance().getFeatureController().getAdsSdk().getAvgRevenue(-1, 7, -1, 5, 25, true);
            Log.d("WordBliss", "mediation log: max: multiple appOpen: reload logic for screen transition ad: " + adUnit.getName() + " " + adUnit.getAdUnitId() + " " + adUnit.getCpm() + " " + avgCpm + " " + avgMultiplier);
            // Compares per-ad revenue (CPM / 1000) with the average times the multiplier. For
            // example, CPM 2.0 gives 0.002; with an average of 0.003 and multiplier 1.0, 0.002 <
            // 0.003, so the unit is destroyed and reloaded.
            if (adUnit.getCpm() / 1000 < (avgCpm * avgMultiplier)) {
                Log.d("WordBliss", "mediation log: max: multiple appOpen: reload logic for screen transition ad: reloading: " + adUnit.getName() + " " + adUnit.getAdUnitId());
                adUnit.setCpm(0.0);
                adUnit.setLoaded(false);
                // Increment the destroy count
                adUnit.incDestroyCount();
                Mediation.getInstance().getAppOpenAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);
                // Destroy the existing ad object
                oldAdObj.destroy();
                // Create a new ad object and attach it to the adUnitId for future loads
                MaxAppOpenAd appOpenAd = createAppOpenAdObj(Mediation.getInstance().getMActivity(), adUnit.getAdUnitId());
                _maxMediationMultipleAppOpen.updateAdUnitIdToAdObjMap(adUnit.getAdUnitId(), appOpenAd);
                // Make a request unit for the adUnit with the newly created and attached appOpenAd object
                load(adUnit.getAdUnitId(), "RELOAD_SWITCH");
                // Tracking is sent after the new load has been issued and records the old CPM
                // captured before the reset.
                reloadCount--;
                _maxAds.sendAdTracking("app_open", "ad_destroy", "success", "", cpm + "@" + avgMultiplier + "@" + avgCpm, adUnit.getAdUnitId() + "@" + adUnit.getName());
            } else {
                reloadCount--;
                _maxAds.sendAdTracking("app_open", "ad_destroy", "fail", "", cpm + "@" + avgMultiplier + "@" + avgCpm, adUnit.getAdUnitId() + "@" + adUnit.getName());
            }
        }
    }

    /**
     * Backoff depends on _initRetryCount before it is incremented: a count of 0 gives no delay, 1
     * gives 10 s, 2 gives 20 s, 3 gives 40 s, and 6 or more gives the 320 s cap. A successful init
     * resets the count, so the next unit starts with no extra delay.
     */
    public void scheduleAppOpenAdUnitInitializer(Activity activity) {
        if (!isCachingMultipleAppOpenOn()) {
            return;
        }
        AppOpenAdUnitCaching appOpenAdUnitHandler = _maxAds.getMaxFeatureControllerInstance().getAppOpenCachingInstance();
        long delayMs = _initRetryCount == 0 ? 0 : TimeUnit.SECONDS.toMillis((long) Math.min(320, Math.pow(2, _initRetryCount - 1) * 10));
        // Memory is read when the attempt is scheduled, not after the delay, and the unit is
        // chosen at the same moment.
        long availableMemory = DeviceInfo.getAvailableMemory(activity);
        int minMemoryRequired = appOpenAdUnitHandler.getAppOpenCachingRuntime().minMemoryAvailable;
        AdUnitAo adUnit = getAdUnitWithNullAdObj();
        String extraData = _initRetryCount + "@" + delayMs + "@" + availableMemory;
        Log.d("WordBliss", "mediation log: max: multiple appOpen: init logic: _maxAppOpenAdUnitsAllowed: " + _maxAppOpenAdUnitsAllowed + " " + _maxMediationMultipleAppOpen);
        // Attempts continue only while allowance remains and some unit lacks an object. Completion
        // is tracked here only when no unit is left. When the allowance runs out, initialiseAdUnit
        // fires completion instead.
        if (_maxAppOpenAdUnitsAllowed > 0 && adUnit != null) {
            _initRetryCount++;
            // Implementing a delay for fetching load request for new appOpen adunit
            new Handler().postDelayed(() -> {
                Log.d("WordBliss", "mediation log: max: multiple appOpen: init logic: availableMemory: " + availableMemory + " " + minMemoryRequired);
                // The +1 counts the unit about to be initialised, for example "3@2" before the
                // second unit.
                String trackingAdUnits = _maxAds.getMaxFeatureControllerInstance().getAppOpenCachingInstance().getAppOpenCachingRuntime().maxAdUnitsAllowed + "@" + (getNumberOfAdUnitsInitialised() + 1);
                String trackingSuffix = adUnit.getAdUnitId() + "@" + adUnit.getName();
                // A minimum of -1 turns the memory check off. Otherwise available memory must be
                // strictly greater than the minimum.
                if (minMemoryRequired == -1 || availableMemory > minMemoryRequired) {
                    Log.d("WordBliss", "mediation log: max: multiple appOpen: init logic");
                    // one fewer adUnit is left to be initialised
                    --_maxAppOpenAdUnitsAllowed;
                    _initRetryCount = 0;
                    _maxAds.sendAdTracking("app_open", "ad_unit_init", trackingAdUnits, "success", extraData, trackingSuffix);
                    _maxAds.sendCustomAdUnitInitTracking("app_open_init");
                    // Passes true for both flags, so the unit gets an object, loads at once and
                    // schedules the next unit 30 s later.
                    initialiseAdUnit(activity, adUnit.getName(), adUnit.getAdUnitId(), true, true);
                } else {
                    // not enough memory, so retry the above function again
                    _maxAds.sendAdTracking("app_open", "ad_unit_init", trackingAdUnits, "failed", extraData, trackingSuffix);
                    // The retry keeps the incremented count, so each failed memory check lengthens
                    // the next delay.
                    scheduleAppOpenAdUnitInitializer(activity);
                }
            }, delayMs);
        } else {
            // by here we have initialized adUnits within _maxAppOpenAdUnitsAllowed limit
            if (adUnit == null) {
                fireAdUnitInitCompletedTracking();
            }
        }
    }

    /**
     * Expects "historicAvg" as a string. A non-numeric or non-string value throws, is logged, and
     * leaves the previous average in place.
     */
    public void setCachingMultipleAppOpenDynamicBid(MethodCall call) {
        Log.d("WordBliss", "mediation log: max: multiple appOpen: setCachingMultipleAppOpenDynamicBid: " + call.arguments());
        try {
            if (call.hasArgument("historicAvg")) {
                String cpm = call.argument("historicAvg");
                if (cpm != null) {
                    this.historicAvgValue = Double.parseDouble(cpm);
                    Log.d("WordBliss", "mediation log: max: multiple appOpen: historicAverageValue: " + historicAvgValue);
                }
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * A unit that is not ready sends view_error tracking with the current online state and returns
     * false. Otherwise the model's show result is returned.
     */
    public boolean showAd(String name) {
        AdUnitAo adUnitObj = Mediation.getInstance().getAppOpenAdModel().getAdUnitForName(name);
        if (adUnitObj == null) {
            Log.d("WordBliss", "mediation log: max: multiple appOpen: " + name + ": ad unit is null");
            return false;
        }
        boolean adUnitReady = isAdUnitAvailable(adUnitObj);
        if (adUnitReady) {
            Log.d("WordBliss", "mediation log: max: multiple appOpen: " + name + ": is ready and is shown");
            return _maxMediationMultipleAppOpen.showAdForAdUnit(adUnitObj);
        } else {
            Log.d("WordBliss", "mediation log: max: multiple appOpen: " + name + ": is not ready and not shown");
            _maxAds.sendAdTrackingWithAdUnitId(adUnitObj, "view_error", "", PSUtil.isOnline() + "", adUnitObj.getAdUnitId());
            return false;
        }
    }

    /**
     * A null config is ignored and the previous one kept. isInitDone is not reset, so a config
     * stored after init has completed is not applied by init.
     */
    public void updateAdUnit(JSONObject config) {
        if (config == null) {
            return;
        }
        this.adUnitIdObj = config;
    }
}
