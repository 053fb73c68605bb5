/*
 * Keeps a pool of AppLovin MAX interstitial ad objects, one per configured ad unit, for a
 * Flutter-driven mediation layer. Settings arrive through MethodCall setters. updateAdUnit reads a
 * JSON config and registers each unit in the interstitial model held by Mediation. It creates an
 * ad object at once only for the first unit; the rest are created one at a time by
 * scheduleInterstitialAdUnitInitializer when memory allows. load records request state and sets a
 * price ceiling or floor on the UI thread, then asks MaxMediationInterstitialModel to load. The
 * onAd callback methods update that state, retry failed loads and reload the first unit.
 * checkDeInitialiseAdUnit reschedules itself and destroys the newest object when memory is low,
 * which frees a slot for the initializer.
 */
package in.mellavo.admon.src.admonNetwork.max.model.interstitials.multipleAdUnit;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import in.mellavo.admon.model.adTypeModel.InterstitialAdModel;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.model.adUnitModel.AdUnitIt;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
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
 * Code paths in checkDeInitialiseAdUnit and onAdHidden read the static instance field, so the
 * controller must have been created through getMaxMediationInterstitialsControllerInstance before
 * those paths run.
 */
public class MaxMediationInterstitialsController {

    /**
     * Shared store that maps adUnitId to its MaxInterstitialAd. A key with a null value means the
     * unit is known but has no ad object yet.
     */
    private final MaxMediationInterstitialModel _maxMediationMultipleInterstitials;
    private final MaxAds _maxAds;
    /**
     * Created on the first getter call with the MaxAds passed then. Later calls return it and
     * ignore their argument.
     */
    private static MaxMediationInterstitialsController _maxMediationInterstitialsController = null;
    /**
     * Set true in onAdDisplayed and false in onAdHidden. It can also be changed through
     * setIsAdPlaying.
     */
    private boolean _isAdPlaying = false;
    /**
     * Name of the unit whose ad is on screen, or empty when none is. Both destroy paths compare
     * against it so they never destroy the showing unit.
     */
    private String _adUnitNameInView = "";
    private final long _coolDownTime = 0;
    /**
     * Number of initializer attempts since the last successful unit creation. It sets the backoff
     * delay: 0 gives 0 s, 1 gives 10 s, 2 gives 20 s, 3 gives 40 s, 4 gives 80 s, and 5 or more
     * gives 160 s.
     */
    private int _initRetryCount = 0;
    /**
     * Becomes true once the initializer finds no free slot or no unit without an object. After
     * that, a de-init restarts the initializer so the freed slot is filled again.
     */
    private boolean _isInitializationCompleted = false;
    /**
     * Sampling counters for memory tracking. The value -1 means nothing has been tracked yet, so
     * the first event is always tracked. After that an event is tracked only when the counter
     * exceeds the sampling rate. With rate 5, events 1, 7 and 13 are tracked.
     */
    private int _memoryTrackingLoadCount = -1, _memoryTrackingViewCount = -1, _memoryTrackingCloseCount = -1;

    /* Configuration data set through method calls */
    private int _memoryThreshold = 0;
    /**
     * Number of further ad objects the initializer may still create. Each successful init
     * decrements it and each memory de-init increments it. At zero or below, initialization is
     * treated as complete.
     */
    private int _maxInterstitialAdUnitsAllowed = 0;
    /**
     * Minimum number of loaded units before load may choose the price floor instead of the
     * ceiling.
     */
    private int _interstitialThreshold = 0;
    /**
     * Compared with the remaining cooldown (cooldown time minus now) when load decides between
     * floor and ceiling.
     */
    private int _timeTillNextInterstitial = 0;
    /**
     * Failed loads whose retry attempt is at or below this cap are retried at once. Loads above it
     * back off exponentially.
     */
    private int _reloadCap = 0;
    /**
     * Only the value 1 enables reLoadInterstitialAd.
     */
    private int _destroySwitch = 0;
    /**
     * Available-memory threshold for destroying the newest ad object. The value -1 stops the
     * de-init loop.
     */
    private int _memoryDeInit = 0;
    /**
     * Seconds between memory de-init checks. Zero reposts the next check with no delay.
     */
    private int _intervalDeInit = 0;
    /**
     * Ceiling price string passed to setDynamicBidForAdView. When empty, no ceiling is applied.
     */
    private String _cpmCeilValueToSet = "";
    /**
     * Floor price string. When empty, no floor is applied, and getCpmFloor returns 0.0.
     */
    private String _cpmFloorValueToSet = "";
    /**
     * Total unit count from the server config, used only in tracking strings.
     */
    private int _totalAdUnitsAllowedInSession = 0;

    /**
     * Binds this controller to the model instance that belongs to the same MaxAds.
     */
    public MaxMediationInterstitialsController(MaxAds maxAds) {
        _maxMediationMultipleInterstitials = MaxMediationInterstitialModel.getMaxMediationMultipleInterstitialsInstance(maxAds);
        _maxAds = maxAds;
    }

    /**
     * Returns the first unit by name that is not ps ad type 3 and has no ad object yet. Names sort
     * by length and then as strings, so "interstitial_2" comes before "interstitial_10". If none
     * matches, the lookup is done with an empty id.
     */
    private AdUnitIt getAdUnitWithNullAdObj() {
        InterstitialAdModel interstitialAdModel = Mediation.getInstance().getInterstitialAdModel();
        List<String> listOfKeys = new ArrayList<>(interstitialAdModel.getNameToAdUnitMap(1).keySet());
        Collections.sort(listOfKeys, (a, b) -> a.length() != b.length() ? Integer.compare(a.length(), b.length()) : a.compareTo(b));
        String adUnitId = "";
        for (String s : listOfKeys) {
            AdUnit adUnit = interstitialAdModel.getAdUnitForName(s);
            if (adUnit != null && adUnit.getPsAdType() != 3 && _maxMediationMultipleInterstitials.getAdObjForAdUnitId(adUnit.getAdUnitId()) == null) {
                adUnitId = adUnit.getAdUnitId();
                break;
            }
        }

        // May return null when no unit matches. scheduleInterstitialAdUnitInitializer treats a
        // null result as meaning every unit is initialized.
        return Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(adUnitId);
    }

    /**
     * Lazily creates the shared controller on first use.
     */
    public static MaxMediationInterstitialsController getMaxMediationInterstitialsControllerInstance(MaxAds maxAds) {
        if (_maxMediationInterstitialsController == null) {
            _maxMediationInterstitialsController = new MaxMediationInterstitialsController(maxAds);
        }
        return _maxMediationInterstitialsController;
    }

    /**
     * Sends two tracking events, load_fail and retry. Each field is built by joining values with
     * "@".
     */
    private void sendLoadFailTracking(AdUnit adUnit, boolean shouldExponentiallyRetry, String errorCode)
    {
        // Send load fail and retry tracking
        String itAdCounts = Mediation.getInstance().getInterstitialAdModel().getNumberOfLoadedAdUnits() + "@" + getNumberOfAdUnitsInitialised() + "@" + isRvBackFillAdUnitAvailable();
        // Time in ms since the request started, followed by the retry attempt and the request
        // count.
        String itTimingAndRetry = (MediationUtil.getCurrentTimestamp() - adUnit.getAdRequestTime()) + "@" + adUnit.getRetryAttempt() + "@" + adUnit.getRequestCount();
        // The booleans mark whether the ceiling differs from "1000.0" and the floor from "0.0".
        // load also treats these two strings as "no price set".
        String itCPMdata = adUnit.getCpmCeil() + "@" + (!adUnit.getCpmCeil().equals("1000.0")) + "@" + adUnit.getCpmFloor() + "@" + (!adUnit.getCpmFloor().equals("0.0"));
        // The last field lists the CPMs of every loaded unit, as built by getCPMDataForAllAdUnits.
        String itAuIdPrefixData = adUnit.getAdUnitId() + "@" + adUnit.getName() + "@" + getCPMDataForAllAdUnits();
        _maxAds.sendAdTracking("multiple_interstitials", "load_fail", itAdCounts, itTimingAndRetry, itCPMdata, itAuIdPrefixData);

        String itRetryData = _reloadCap + "@" + adUnit.getRetryAttempt() + "@" + adUnit.getAdRequestTime() + "@" + adUnit.getRetryAttempt();
        // The flag is the inverse of shouldExponentiallyRetry, so true means the retry is
        // immediate.
        String itRetryFlags = _cpmCeilValueToSet + "@" + !shouldExponentiallyRetry;
        _maxAds.sendAdTracking("multiple_interstitials", "retry", itAdCounts, itRetryData, itRetryFlags, itAuIdPrefixData);
    }

    /**
     * Runs as a self-rescheduling loop: every pass that gets past the two early returns posts the
     * next pass. Either early return ends the loop. new Handler() binds to the calling thread's
     * Looper, so this must be called on a thread that has one.
     */
    public void checkDeInitialiseAdUnit(Activity activity)
    {
        // If custom AdUnit is enabled, don't deinitialize adUnit object
        if (MaxAds.getInstance().getCustomAdUnitInitInstance().getCustomAdUnitEnabledForUser())
            return;

        // If de-init logic is disabled at server, return
        if (_memoryDeInit == -1)
            return;

        // If available memory is below the threshold, destroy the last initialised adUnit
        long availableMemory = DeviceInfo.getAvailableMemory(activity);
        Log.d("WordBliss", "mediation log: max: multiple interstitials: de-init logic: checkDeInitialiseAdUnit " + availableMemory);
        // Only a drop below the threshold destroys anything. The reschedule below happens either
        // way.
        if (availableMemory < _memoryDeInit)
        {
            // Picks the unit with the longest, then greatest, name that still has an object, which
            // is the most recently created slot.
            AdUnitIt adUnitIt = getLastInitializedAdUnitName();

            // Do not destroy the first interstitial or an adUnit which is loading
            if (adUnitIt != null && !adUnitIt.getName().equals(getFirstInterstitialName()) && !_adUnitNameInView.equals(adUnitIt.getName()) && !adUnitIt.getLoadInProgress())
            {
                // Reset ad unit parameters
                adUnitIt.setCpm(0);
                adUnitIt.setLoaded(false);
                adUnitIt.setLoadInProgress(false);
                Mediation.getInstance().getInterstitialAdModel().updateNameToAdUnitMap(adUnitIt.getName(), adUnitIt);

                // Get interstitial ad object, if exists
                MaxInterstitialAd maxInterstitialAd = _maxMediationMultipleInterstitials.getAdObjForAdUnitId(adUnitIt.getAdUnitId());
                if (maxInterstitialAd != null)
                {
                    Log.d("WordBliss", "mediation log: max: multiple interstitials: de-init logic: destroying ad unit: " + adUnitIt.getJSONObject().toString());
                    maxInterstitialAd.destroy();
                    // Keeps the key with a null value instead of removing it. That keeps the unit
                    // eligible for getAdUnitWithNullAdObj and leaves it out of
                    // getNumberOfAdUnitsInitialised.
                    _maxMediationMultipleInterstitials.updateAdUnitIdToAdObjMap(adUnitIt.getAdUnitId(), null);

                    // Send tracking
                    String itAdCounts = _maxMediationInterstitialsController._totalAdUnitsAllowedInSession + "@" + _maxMediationInterstitialsController.getNumberOfAdUnitsInitialised();
                    String itCPMAndFloorData = adUnitIt.getCpm() + "@" + adUnitIt.getCpmFloor() + "@" + adUnitIt.getRequestCount();
                    String itAuIdPrefixData = adUnitIt.getAdUnitId() + "@" + adUnitIt.getName();
                    String itFlags = availableMemory + "@" + _memoryDeInit;

                    _maxAds.sendAdTracking("multiple_interstitials", "ad_unit_de_init", itAdCounts, itCPMAndFloorData, itAuIdPrefixData, itFlags);

                    // Returns one slot to the initializer, but only when an object was actually
                    // destroyed.
                    _maxInterstitialAdUnitsAllowed++;

                    // If initialization was completed, schedule again for consistency
                    if (_isInitializationCompleted)
                        scheduleInterstitialAdUnitInitializer(activity);
                }
            }
        }

        // Converts the configured seconds to ms. For example, 60 becomes 60000 ms before the next
        // pass.
        long timeToWait = TimeUnit.SECONDS.toMillis(_intervalDeInit);
        new Handler().postDelayed(() -> {
            checkDeInitialiseAdUnit(activity);
        }, timeToWait);
    }

    /**
     * Builds an ad object and routes its revenue, load/display and review callbacks to MaxAds. It
     * neither stores nor loads the object; callers do both.
     */
    public MaxInterstitialAd createInterstitialAdObj(Activity activity, String adUnitId) {
        MaxInterstitialAd interstitialAd = new MaxInterstitialAd(adUnitId, activity);
        Log.i("WordBliss", "mediation log: max: multiple interstitials: init logic: ad object is created: " + adUnitId);
        interstitialAd.setRevenueListener(_maxAds);
        interstitialAd.setListener(_maxAds);
        interstitialAd.setAdReviewListener(_maxAds);

        AdUnit adUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(adUnitId);
        // The sequential-loading feature decides, using whether the unit is RV_BACKFILL, if MAX's
        // built-in retries are turned off for this object.
        if (adUnit != null && _maxAds.getMaxFeatureControllerInstance().getSequentialAdLoadingInstance().shouldDisableItAutoRetries(adUnit.getName().equals("RV_BACKFILL"))) {
            Log.d("WordBliss", "mediation log: max: multiple interstitials: disabling auto retry for adUnitId " + adUnit.getAdUnitId());
            interstitialAd.setExtraParameter("disable_auto_retries", "true");
            _maxAds.sendAdTracking("", "autoretries_status", "", adUnit.getAdUnitId(), "", "");
        }

        return interstitialAd;
    }

    /**
     * Builds the in-memory unit record. RV_BACKFILL gets its own constructor values; every other
     * name gets the interstitial ones.
     */
    public AdUnitIt createInterstitialAdUnit(String adUnitName, String adUnitId)
    {
        if (adUnitName.equals("RV_BACKFILL"))
            return new AdUnitIt(2, adUnitName, 1, adUnitId, "w2e", "max_rv_backfill", 3, 1);
        return new AdUnitIt(1, adUnitName, 1, adUnitId, "interstitial", "max_vi", 1, 1);
    }

    /**
     * Destroys one unit's object on request and returns true only when an object existed and was
     * destroyed. Unlike the memory de-init, it removes the id from the model maps completely and
     * does not change the slot count.
     */
    public boolean deInitAdUnit(AdUnit adUnit)
    {
        // Do not destroy the first interstitial or an adUnit which is in view or loading
        if (adUnit == null || adUnit.getName().equals(getFirstInterstitialName()) || _adUnitNameInView.equals(adUnit.getName()) || adUnit.getLoadInProgress())
        {
            Log.d("WordBliss", "mediation log: max: cait: unable to destroy interstitial adUnit - either loading or showing");
            return false;
        }

        try
        {
            // If the id was never registered, or maps to null, nothing happens and false is
            // returned.
            if (_maxMediationMultipleInterstitials.getAdUnitIdToAdObjMap().containsKey(adUnit.getAdUnitId()))
            {
                // Check if ad object is created
                MaxInterstitialAd interstitialAd = _maxMediationMultipleInterstitials.getAdUnitIdToAdObjMap().get(adUnit.getAdUnitId());
                if (interstitialAd != null)
                {
                    interstitialAd.destroy();
                    _maxMediationMultipleInterstitials.removeAdUnitFromMaps(adUnit.getAdUnitId());
                    Log.d("WordBliss", "mediation log: max: cait: destroyed interstitial adUnit successfully " + adUnit.getName());
                    Mediation.getInstance().getUnifiedTracking().destroyTracking(adUnit, "customAdUnitInit", "deInitializeAdUnit", 1);
                    return true;
                }
                Log.d("WordBliss", "mediation log: max: cait: unable to destroy interstitial adUnit - ad object not created " + adUnit.getName());
            }
        }
        catch (Exception exception)
        {
            // Any exception is logged and the method returns false.
            Analytics.logException(exception);
        }
        return false;
    }

    public String getCPMDataForAllAdUnits() {
        InterstitialAdModel rewardedAdModel = Mediation.getInstance().getInterstitialAdModel();
        Map<String, AdUnitIt> interstitialNameToAdUnitMap = rewardedAdModel.getNameToAdUnitMap(1);
        // A TreeMap sorts names as plain strings, so "interstitial_10" comes before
        // "interstitial_2". The length-first sorts elsewhere in this class order them the other
        // way.
        interstitialNameToAdUnitMap = new TreeMap<>(interstitialNameToAdUnitMap);
        StringBuilder nameToBannerAdUnitIDs = new StringBuilder();
        for (Map.Entry<String, AdUnitIt> entry : interstitialNameToAdUnitMap.entrySet()) {
            AdUnit adUnit = entry.getValue();
            if (adUnit != null && adUnit.getLoaded()) {
                nameToBannerAdUnitIDs.append(adUnit.getCpm()).append("@");
            }
        }
        if (nameToBannerAdUnitIDs.length() > 0)
            return nameToBannerAdUnitIDs.substring(0, nameToBannerAdUnitIDs.length() - 1);
        return "";
    }

    /**
     * A string that is not a number makes parseDouble throw, and this method does not catch it.
     */
    public double getCpmFloor()
    {
        if (MediationUtil.isStringValid(_cpmFloorValueToSet))
        {
            return Double.parseDouble(_cpmFloorValueToSet);
        }
        return 0.0;
    }

    /**
     * Joins with "@", in TreeMap order, the names of all registered units except ps ad type 3,
     * whether or not they have an object.
     */
    public String getDefaultInterstitialAdUnitNames()
    {
        StringBuilder stringBuilder = new StringBuilder();
        InterstitialAdModel rewardedAdModel = Mediation.getInstance().getInterstitialAdModel();
        Map<String, AdUnitIt> interstitialNameToAdUnitMap = rewardedAdModel.getNameToAdUnitMap(1);
        interstitialNameToAdUnitMap = new TreeMap<>(interstitialNameToAdUnitMap);
        for (Map.Entry<String, AdUnitIt> entry : interstitialNameToAdUnitMap.entrySet())
        {
            AdUnitIt adUnit = entry.getValue();
            if (adUnit == null || adUnit.getPsAdType() == 3)
                continue;
            stringBuilder.append(entry.getKey()).append("@");
        }

        // An empty builder means no names, so there is no trailing "@" to drop.
        if (!stringBuilder.toString().equals(""))
        {
            stringBuilder = new StringBuilder(stringBuilder.substring(0, stringBuilder.length() - 1));
        }

        return stringBuilder.toString();
    }

    public boolean getDestroySwitch()
    {
        // Only the value 1 counts as on.
        return _destroySwitch == 1;
    }

    public String getFirstInterstitialName() {
        return Mediation.getInstance().getInterstitialAdModel().getFirstInterstitialName();
    }

    /**
     * Joins the names of units that have a live ad object, in the model map's own iteration order.
     * Removing the last separator strips one character, so the delimiter is expected to be a
     * single character.
     */
    public String getInitializedAdUnitNames(String delimiter)
    {
        StringBuilder stringBuilder = new StringBuilder();
        InterstitialAdModel interstitialAdModel = Mediation.getInstance().getInterstitialAdModel();
        Map<String, AdUnitIt> interstitialAdUnitMap = interstitialAdModel.getNameToAdUnitMap(1);

        // Loop through adUnit Map to get names of ad units which are not of ps ad type 3 and have a valid ad object
        for (Map.Entry<String, AdUnitIt> entry : interstitialAdUnitMap.entrySet())
        {
            AdUnit adUnit = entry.getValue();
            if (adUnit == null || adUnit.getPsAdType() == 3 || _maxMediationMultipleInterstitials.getAdObjForAdUnitId(adUnit.getAdUnitId()) == null)
                continue;
            stringBuilder.append(entry.getKey()).append(delimiter);
        }

        // If map was not empty, remove the last character
        if (!stringBuilder.toString().isEmpty())
        {
            stringBuilder = new StringBuilder(stringBuilder.substring(0, stringBuilder.length() - 1));
        }

        return stringBuilder.toString();
    }

    public boolean getIsAdPlaying()
    {
        return _isAdPlaying;
    }

    /**
     * Mirror image of getAdUnitWithNullAdObj: names sort by descending length and then descending
     * string, so "interstitial_10" beats "interstitial_9". It returns the unit record, not its
     * name.
     */
    public AdUnitIt getLastInitializedAdUnitName()
    {
        String adUnitId = "";
        InterstitialAdModel interstitialAdModel = Mediation.getInstance().getInterstitialAdModel();
        List<String> listOfKeys = new ArrayList<>(interstitialAdModel.getNameToAdUnitMap(1).keySet());
        Collections.sort(listOfKeys, (a, b) -> a.length() != b.length() ? Integer.compare(b.length(), a.length()) : b.compareTo(a));
        for (String adUnitName : listOfKeys)
        {
            AdUnit adUnit = interstitialAdModel.getAdUnitForName(adUnitName);
            if (adUnit != null && adUnit.getPsAdType() != 3 && _maxMediationMultipleInterstitials.getAdObjForAdUnitId(adUnit.getAdUnitId()) != null)
            {
                adUnitId = adUnit.getAdUnitId();
                break;
            }
        }

        // With no match this looks up an empty id, and the result may be null.
        return interstitialAdModel.getAdUnitForAdUnitId(adUnitId);
    }

    /**
     * Counts non-null ad objects in the object map, leaving out units of ps ad type 3. An object
     * whose unit is missing from the model is still counted.
     */
    public int getNumberOfAdUnitsInitialised()
    {
        // Copies the keys so the loop does not iterate the live key set.
        List<String> adUnitIds = new ArrayList<>(_maxMediationMultipleInterstitials.getAdUnitIdToAdObjMap().keySet());
        int numberOfLoadedAdUnits = 0;

        try
        {
            for (String adUnitId : adUnitIds)
            {
                MaxInterstitialAd maxInterstitialAd = _maxMediationMultipleInterstitials.getAdObjForAdUnitId(adUnitId);
                if (maxInterstitialAd != null)
                {
                    // Ad units of ps ad type 3 are not counted
                    AdUnit adUnitIt = Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(maxInterstitialAd.getAdUnitId());
                    if (adUnitIt != null && adUnitIt.getPsAdType() == 3)
                        continue;
                    numberOfLoadedAdUnits++;
                }
            }
        }
        catch (Exception exception)
        {
            Analytics.logException(exception);
        }

        return numberOfLoadedAdUnits;
    }

    public void init()
    {
        // Only records an init counter; no ad state changes.
        Track.trackCounter("ad_tracking_max", "interstitial_init",
                MediationConstants.AD_MEDIATION_MAX, "",
                "", "",
                "", "",
                "");
    }

    /**
     * Registers a unit under both its name and its id, replacing any record already held for that
     * name.
     */
    public void initialiseAdUnit(Activity activity, String adUnitName, String adUnitId, boolean createAdObject, boolean shouldScheduleInit)
    {
        // Create and update AdUnit
        AdUnitIt adUnitIt = createInterstitialAdUnit(adUnitName, adUnitId);
        Mediation.getInstance().getInterstitialAdModel().updateNameToAdUnitMap(adUnitName, adUnitIt);
        Mediation.getInstance().getInterstitialAdModel().updateAdUnitIdToNameMap(adUnitId, adUnitName);
        Log.d("WordBliss", "mediation log: max: multiple interstitials: init logic: initialiseAdUnit: " + adUnitIt.getJSONObject().toString());

        // Create ad object and load it
        if (createAdObject)
        {
            MaxInterstitialAd adObject = createInterstitialAdObj(activity, adUnitId);
            // The object must be in the map before load, because load looks it up there and gives
            // up if it is missing.
            _maxMediationMultipleInterstitials.updateAdUnitIdToAdObjMap(adUnitId, adObject);
            load(adUnitId, false, "initial_request");

            // The initializer passes true here, so each successful unit creation schedules the
            // next attempt 30 s later. That forms a chain until slots or units run out.
            if (shouldScheduleInit) {
                Log.d("WordBliss", "mediation log: max: multiple interstitials: init logic: scheduleInterstitialAdUnitInitializer");
                long timeToWait = TimeUnit.SECONDS.toMillis(30);
                new Handler().postDelayed(() -> {
                    scheduleInterstitialAdUnitInitializer(activity);
                }, timeToWait);
            }
        }
        else
            _maxMediationMultipleInterstitials.updateAdUnitIdToAdObjMap(adUnitId, null);
    }

    public boolean isAdUnitAvailable(AdUnit adUnit)
    {
        if (adUnit == null)
            return false;

        // A null unit is reported as unavailable without asking the model.
        return _maxMediationMultipleInterstitials.isAdUnitAvailable(adUnit);
    }

    public boolean isRvBackFillAdUnitAvailable()
    {
        // Looks up the backfill unit by its fixed name and returns false when it is not
        // registered.
        AdUnitIt adUnitIt = Mediation.getInstance().getInterstitialAdModel().getAdUnitForName("RV_BACKFILL");
        if (adUnitIt != null)
        {
            return isAdUnitAvailable(adUnitIt);
        }

        return false;
    }

    /**
     * Returns false when the unit or its object is missing, or when an ad is already ready.
     * Otherwise it returns the model's load result. An empty id selects the first interstitial
     * unit.
     */
    public boolean load(String adUnitId, boolean isRetry, String loadReason)
    {
        Log.d("WordBliss", "mediation log: max: multiple interstitials: calling to load interstitial " + adUnitId);

        AdUnitIt adUnitIt;
        if (adUnitId.isEmpty())
            adUnitIt = Mediation.getInstance().getInterstitialAdModel().getAdUnitForName(getFirstInterstitialName());
        else
            adUnitIt = Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(adUnitId);

        if (adUnitIt == null)
        {
            Log.d("WordBliss", "mediation log: max: multiple interstitials: interstitial adUnit is null for " + adUnitId);
            return false;
        }

        MaxInterstitialAd maxInterstitialAd = _maxMediationMultipleInterstitials.getAdObjForAdUnitId(adUnitId);
        if (maxInterstitialAd == null)
        {
            _maxAds.sendAdTrackingWithAdUnitId(adUnitIt, "request_fail", "", "");
            Log.d("WordBliss", "mediation log: max: multiple interstitials: ad object is null, so not loading");
            return false;
        }

        // If Ad is already loaded, don't load again
        if (adUnitIt.getLoaded() && maxInterstitialAd.isReady())
        {
            Log.d("WordBliss", "mediation log: max: multiple interstitials: interstitial is already loaded, so not loading");
            return false;
        }

        // Set all load parameters right before start calling actual Max API
        Mediation.getInstance().getMActivity().runOnUiThread(() -> {
            adUnitIt.updateDataBeforeRequest(loadReason);
            adUnitIt.setAdRequestTime();
            adUnitIt.setLoadInProgress(true);
            Mediation.getInstance().getInterstitialAdModel().updateNameToAdUnitMap(adUnitIt.getName(), adUnitIt);

            Log.d("WordBliss", "mediation log: max: multiple interstitials: load call for " + maxInterstitialAd.getAdUnitId() + " " + adUnitId);
            boolean cpmCeilSet = false;
            boolean cpmFloorSet = false;

            // Set dynamic bid, if it is enabled and adUnit is of ps ad type 1
            if (Mediation.getInstance().getMediationItHandler().isItCachingV2EnabledForUser() && adUnitIt.getPsAdType() == 1) {
                int numberOfLoadedAdUnits = Mediation.getInstance().getInterstitialAdModel().getNumberOfLoadedAdUnits();
                Log.d("WordBliss", "mediation log: max: multiple interstitials: call to set price data: " + numberOfLoadedAdUnits + " " + _interstitialThreshold + " " + isRetry + " " + _cpmFloorValueToSet + " " + _cpmCeilValueToSet + " " + adUnitIt.getRetryAttempt());

                // If it was retried before, and CPMCeil/CPMFloor was set earlier, retry with that ceil/floor
                if (adUnitIt.getRetryAttempt() > 0 && !isRetry) {
                    // If PCF was set previously with cpmCeil, set same value again
                    if (!adUnitIt.getCpmCeil().isEmpty() && !adUnitIt.getCpmCeil().equals("1000.0")) {
                        if (!_cpmCeilValueToSet.isEmpty()) {
                            // Set value only if there's a non-empty value
                            _maxMediationMultipleInterstitials.setDynamicBidForAdView(Mediation.getInstance().getMActivity(), maxInterstitialAd, _cpmCeilValueToSet, "");
                            cpmCeilSet = true;
                        }
                    } else if (!adUnitIt.getCpmFloor().isEmpty() && !adUnitIt.getCpmFloor().equals("0.0")) {
                        // If PCF was set previously with cpmFloor, set same value again
                        if (!_cpmFloorValueToSet.isEmpty()) {
                            // Set value only if there's a non-empty value
                            _maxMediationMultipleInterstitials.setDynamicBidForAdView(Mediation.getInstance().getMActivity(), maxInterstitialAd, "", _cpmFloorValueToSet);
                            cpmFloorSet = true;
                        }
                    }
                } else {
                    // Set different PCF value based on conditions
                    if (numberOfLoadedAdUnits >= _interstitialThreshold && (Mediation.getInstance().getMediationItHandler().getCooldownTime() - PSUtil.getCurrentTimestamp()) >= _timeTillNextInterstitial && !isRetry) {
                        // Minimum cpm value - set cpmFloor
                        if (!_cpmFloorValueToSet.isEmpty()) {
                            // Set value only if there's a non-empty value
                            _maxMediationMultipleInterstitials.setDynamicBidForAdView(Mediation.getInstance().getMActivity(), maxInterstitialAd, "", _cpmFloorValueToSet);
                            cpmFloorSet = true;
                        }
                    } else {
                        // Maximum cpm value - either because minimum frequency is not exceeded or the ad load is a retry request
                        if (!_cpmCeilValueToSet.isEmpty()) {
                            // Set value only if there's a non-empty value
                            _maxMediationMultipleInterstitials.setDynamicBidForAdView(Mediation.getInstance().getMActivity(), maxInterstitialAd, _cpmCeilValueToSet, "");
                            cpmCeilSet = true;
                        }
                    }
                }
            }

            // Send ad tracking
            String itAdCounts = Mediation.getInstance().getInterstitialAdModel().getNumberOfLoadedAdUnits() + "@" + getNumberOfAdUnitsInitialised() + "@" + isRvBackFillAdUnitAvailable();

            // pcf_set is sent only when a ceiling or floor was actually applied.
            if (cpmCeilSet || cpmFloorSet)
            {
                String itCPMDataAndRequestCount = adUnitIt.getCpmCeil() + "@" + adUnitIt.getCpmFloor() + "@" + adUnitIt.getRequestCount();
                String itCPMSetData = getCPMDataForAllAdUnits();
                String itAuIdPrefixData = adUnitIt.getAdUnitId() + "@" + adUnitIt.getName();
                _maxAds.sendAdTracking("multiple_interstitials", "pcf_set", itAdCounts, itCPMDataAndRequestCount, itCPMSetData, itAuIdPrefixData);
            }

            String itPCFFlags = _cpmCeilValueToSet + "@" + cpmCeilSet + "@" + _cpmFloorValueToSet + "@" + cpmFloorSet;
            String itCPMSetData = getCPMDataForAllAdUnits();
            String itAuIdPrefixData = adUnitIt.getAdUnitId() + "@" + adUnitIt.getName() + "@" + itCPMSetData;
            // The request event is sent for every load that reaches this point, with flags showing
            // which limit was set.
            _maxAds.sendAdTracking("multiple_interstitials", "request", itAdCounts, adUnitIt.getRequestCount() + "", itPCFFlags, itAuIdPrefixData);
        });

        // Starts the load right away, without waiting for the UI-thread block above.
        return _maxMediationMultipleInterstitials.load(maxInterstitialAd, loadReason);
    }

    /**
     * Logs the click; no state changes.
     */
    public void onAdClicked(MaxAd ad) {
        Log.d("WordBliss", "mediation log: max: multiple interstitials: " + ad.getPlacement() + ": onAdClicked");
    }

    /**
     * Logs the failure only; _isAdPlaying is not touched here.
     */
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.d("WordBliss", "mediation log: max: multiple interstitials: " + ad.getPlacement() + ": onAdDisplayFailed");
    }

    /**
     * Marks an ad as playing before the unit lookup, so the flag is set even when no unit is
     * found.
     */
    public void onAdDisplayed(MaxAd ad) {
        Log.d("WordBliss", "mediation log: max: multiple interstitials: " + ad.getPlacement() + ": onAdDisplayed, network " + ad.getNetworkName());
        _isAdPlaying = true;

        AdUnitIt adUnitFromInterstitialModel = Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(ad.getAdUnitId());
        AdUnit adUnit = adUnitFromInterstitialModel;

        if (adUnitFromInterstitialModel != null)
            Mediation.getInstance().getInterstitialAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnitFromInterstitialModel);
        else
            adUnit = _maxAds.getAdUnitForAdUnitId(ad.getAdUnitId());

        if (adUnit == null)
            return;

        _maxAds.fireItViewCpmTracking(ad);
        // Protects this unit from both destroy paths until onAdHidden clears the name.
        _adUnitNameInView = adUnit.getName();

        // Send memory tracking data
        if (Mediation.getInstance().getMemoryTrackingViewSwitch())
        {
            // Tracking here also depends on the view switch. The counter below still increments
            // when the switch is off.
            if (_memoryTrackingViewCount == -1 || _memoryTrackingViewCount > Mediation.getInstance().getMemoryTrackingUnderSamplingRate()) {
                _maxAds.trackMemoryForUser(adUnit, "view");
                _memoryTrackingViewCount = 0;
            }
        }
        _memoryTrackingViewCount++;
    }

    /**
     * Clears the playing state, samples close tracking, reloads the first unit and refreshes bids.
     * The unit is looked up through MaxAds, not the interstitial model.
     */
    public void onAdHidden(MaxAd ad) {
        Log.d("WordBliss", "mediation log: max: multiple interstitials: " + ad.getPlacement() + ": onAdHidden");

        AdUnit adUnit = _maxAds.getAdUnitForAdUnitId(ad.getAdUnitId());
        if (adUnit == null)
            return;

        _adUnitNameInView = "";
        _isAdPlaying = false;

        // Send memory tracking data
        if (_memoryTrackingCloseCount == -1 || _memoryTrackingCloseCount > Mediation.getInstance().getMemoryTrackingUnderSamplingRate()) {
            _maxAds.trackMemoryForUser(adUnit, "close");
            _memoryTrackingCloseCount = 0;
        }
        _memoryTrackingCloseCount++;

        // Reset all parameters where AdUnit is used as
        adUnit.resetCurrentlyUsedAs();

        // Reload the first interstitial ad unit, unless it is the one that was closed
        if (!adUnit.getName().equals(_maxMediationInterstitialsController.getFirstInterstitialName())) {
            reLoadInterstitialAd();
        }

        // Refresh bids once the ad is dismissed
        _maxAds.getBids(adUnit.getName());
    }

    /**
     * Logs and tracks the failure, then posts one retry. The retry waits 0 ms or an exponential
     * delay.
     */
    public void onAdLoadFailed(String adUnitId, MaxError errorCode) {
        AdUnitIt adUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(adUnitId);
        if (adUnit == null)
        {
            Log.d("WordBliss", "mediation log: max: multiple interstitials: onAdLoadFailed: adUnit is null " + adUnitId);
            return;
        }

        // Writes the record back under its name before the retry decision.
        Mediation.getInstance().getInterstitialAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);

        // Interstitial ad failed to load
        Log.d("WordBliss", "mediation log: max: multiple interstitials: " + adUnit.getName() + ": interstitial failed to load: " + errorCode);

        // Backoff applies once retries pass the cap, or to units of ps ad type 3 whatever their
        // attempt count.
        boolean shouldExponentiallyRetry = adUnit.getRetryAttempt() > _reloadCap || adUnit.getPsAdType() == 3;
        // Calculate delay for exponential back-off
        long delayMillis = shouldExponentiallyRetry ? TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, adUnit.getRetryAttempt() - _reloadCap))) : 0L;
        Log.d("WordBliss", "mediation log: max: multiple interstitials: " + adUnit.getName() + ": load failure, retry after: " + delayMillis + " " + adUnit.getRetryAttempt());

        // Send load fail ad tracking
        String itAdUnit = adUnit.getAdUnitId() + "@";
        if (errorCode.getWaterfall() != null)
            itAdUnit += errorCode.getWaterfall().getName();
        String nativeAdTrackPrefix = "ad_tracking_max-" + adUnit.getTrackP() + "-load_fail";
        String errorText = errorCode.toString();
        // The error text is cut to 50 characters. The last field is the id plus the waterfall name
        // when one exists.
        _maxAds.sendAdTrackingWithAdUnitId(adUnit, "load_fail", adUnit.getAdTimeToLoad() + "", errorText.substring(0, Math.min(50, errorText.length())), itAdUnit);
        Track.trackCounter("exception", "", errorCode.toString(), nativeAdTrackPrefix, "",
                "", "", "", "");
        sendLoadFailTracking(adUnit, shouldExponentiallyRetry, errorCode.toString());

        // Retry loading after the delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String itAuIdPrefix = adUnit.getAdUnitId() + "@";
                if (errorCode.getWaterfall() != null) {
                    itAuIdPrefix += errorCode.getWaterfall().getName();
                }
                _maxAds.sendAdTrackingWithAdUnitId(adUnit, "retry", adUnit.getRetryAttempt() + "", "", itAuIdPrefix);
                load(adUnit.getAdUnitId(), shouldExponentiallyRetry, "retry_request");
            }
        }, delayMillis);
    }

    /**
     * Handles a successful load: samples memory, marks the unit loaded with its CPM when MAX
     * reports it ready, and sends load tracking.
     */
    public void onAdLoaded(MaxAd ad) {
        if (ad == null)
            return;

        Log.d("WordBliss", "mediation log: max: multiple interstitials: onAdLoaded: id " + ad.getAdUnitId() + ", network " + ad.getNetworkName() + " revenue "
                        + Double.parseDouble(new Formatter(Locale.US).format("%.6f", ad.getRevenue() * 1000).toString()));

        AdUnitIt adUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(ad.getAdUnitId());
        if (adUnit == null)
        {
            Log.d("WordBliss", "mediation log: max: multiple interstitials: onAdLoaded: adUnit is null " + ad.getAdUnitId());
            return;
        }

        // Send memory tracking data
        if (_memoryTrackingLoadCount == -1 || _memoryTrackingLoadCount > Mediation.getInstance().getMemoryTrackingUnderSamplingRate()) {
            _maxAds.trackMemoryForUser(adUnit, "load");
            _memoryTrackingLoadCount = 0;
        }
        _memoryTrackingLoadCount++;

        // If adObject is null, return
        MaxInterstitialAd adObject = _maxMediationMultipleInterstitials.getAdObjForAdUnitId(adUnit.getAdUnitId());
        // Without a stored object, the unit is left unchanged and no load tracking is sent.
        if (adObject == null)
            return;

        // Update loading status in multipleInterstitial object
        boolean isLoaded = adObject.isReady();
        String itEvent = "load";
        if (isLoaded)
        {
            // CPM is revenue per ad times 1000. For example, 0.0025 becomes 2.5.
            adUnit.setCpm(ad.getRevenue() * 1000);
            adUnit.setLoaded(true);
            Mediation.getInstance().getInterstitialAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);
        }
        else
        {
            Log.d("WordBliss", "mediation log: max: multiple interstitials: " + adUnit.getName() + ": is loaded: fail"
                    + ad.getNetworkName() + " - " + adUnit.getAdUnitId());
            itEvent = "load_s_fail";
        }
        // Reports the final ready state to Mediation in both cases.
        Mediation.getInstance().updateAdUnitLoadStatus(isLoaded, adUnit);

        // Send ad tracking
        String itAuIdPrefix = adUnit.getAdUnitId() + "@" + ad.getNetworkPlacement() + "@";
        if (ad.getWaterfall() != null)
            itAuIdPrefix += ad.getWaterfall().getName();
        String itTimeData = adUnit.getAdTimeToLoad() + "@" + adUnit.getTimeFromLastLoad() + "@" + adUnit.getRequestCount();
        String itRevenueData = ad.getNetworkName() + "@";
        try {
            // The US locale keeps "." as the decimal separator. For example, 0.0025 becomes
            // "0.002500".
            Formatter formatter = new Formatter(Locale.US);
            formatter.format("%.6f", ad.getRevenue());
            itRevenueData += formatter.toString();
            formatter.close();
        } catch (Exception e) {
            Analytics.logException(e);
        }

        _maxAds.sendAdTrackingWithAdUnitId(adUnit, itEvent, itTimeData, itRevenueData, itAuIdPrefix);
        _maxAds.sendAdTrackingWithAdUnitId(adUnit, "load_status", "", adUnit.getName(), itAuIdPrefix);

        String itAdCounts = Mediation.getInstance().getInterstitialAdModel().getNumberOfLoadedAdUnits() + "@" + getNumberOfAdUnitsInitialised() + "@" + isRvBackFillAdUnitAvailable();
        // Load time, then the gap since the last view, the retry attempt and the request count.
        String itTimingAndRetry = adUnit.getAdLoadTime() + "@" + (adUnit.getAdLoadTime() - adUnit.getLastViewTime()) + "@" + adUnit.getRetryAttempt() + "@" + adUnit.getRequestCount();
        String itCPMdata = adUnit.getCpm() + "@" + adUnit.getCpmCeil() + "@" + (!adUnit.getCpmCeil().equals("1000.0")) + "@" + adUnit.getCpmFloor() + "@" + (!adUnit.getCpmFloor().equals("0.0"));
        String itAdUnitData = adUnit.getAdUnitId() + "@" + adUnit.getName() + "@" + getCPMDataForAllAdUnits();
        _maxAds.sendAdTracking("multiple_interstitials", "load", itAdCounts, itTimingAndRetry, itCPMdata, itAdUnitData);

        // Stores the record again after all reads and updates.
        Mediation.getInstance().getInterstitialAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);
    }

    /**
     * Replaces the first unit's ad object with a new one and loads it. It runs only when caching
     * v2 and the destroy switch are both on.
     */
    public void reLoadInterstitialAd() {
        // Proceed only if destroy logic is enabled at server
        if (!Mediation.getInstance().getMediationItHandler().isItCachingV2EnabledForUser() || !getDestroySwitch())
            return;

        // Get the first interstitial ad unit and recreate its interstitial object
        String nextInterstitialAdUnitName = getFirstInterstitialName();
        AdUnitIt bottomInterstitialAdUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForName(nextInterstitialAdUnitName);
        if (bottomInterstitialAdUnit == null) {
            Log.d("WordBliss", "mediation log: max: multiple interstitials: reLoadInterstitialAd: adUnit is null");
            return;
        }

        // If load is in progress, don't load another ad
        if (bottomInterstitialAdUnit.getLoadInProgress())
        {
            Log.d("WordBliss", "mediation log: max: multiple interstitials: load in progress");
            return;
        }

        // Destroy current object and create a new AdObject for this
        MaxInterstitialAd maxInterstitialAd = _maxMediationMultipleInterstitials.getAdObjForAdUnitId(bottomInterstitialAdUnit.getAdUnitId());
        // With no existing object nothing is recreated, so this path never creates the first
        // object.
        if (maxInterstitialAd != null) {
            Mediation.getInstance().getUnifiedTracking().destroyTracking(bottomInterstitialAdUnit, "itCachingV3", "RELOAD_SWITCH", 1);

            bottomInterstitialAdUnit.setCpm(0);
            bottomInterstitialAdUnit.setLoaded(false);

            Mediation.getInstance().getInterstitialAdModel().updateNameToAdUnitMap(bottomInterstitialAdUnit.getName(), bottomInterstitialAdUnit);

            // The old object is destroyed before the new one is stored under the same id, so the
            // map never keeps the destroyed object.
            maxInterstitialAd.destroy();
            MaxInterstitialAd adObject = createInterstitialAdObj(Mediation.getInstance().getMActivity(), bottomInterstitialAdUnit.getAdUnitId());
            _maxMediationMultipleInterstitials.updateAdUnitIdToAdObjMap(bottomInterstitialAdUnit.getAdUnitId(), adObject);
            // Loads with the RELOAD_SWITCH reason, which load passes to the unit's request data
            // and to the model.
            load(bottomInterstitialAdUnit.getAdUnitId(), false, "RELOAD_SWITCH");
        }
    }

    /**
     * Creates at most one more ad object per call, after a delay. Success and memory failure both
     * lead to a later attempt, so repeated calls fill the slots one by one.
     */
    public void scheduleInterstitialAdUnitInitializer(Activity activity) {
        // If cait v2 is not enabled for user, return
        if (!Mediation.getInstance().getMediationItHandler().isItCachingV2EnabledForUser())
            return;

        // Initiate first adUnit immediately, so that init is faster
        long delayMillis = _initRetryCount == 0 ? 0 : TimeUnit.SECONDS.toMillis( (long) Math.min(160.0, Math.pow(2, _initRetryCount - 1) * 10.0) );
        // Memory is sampled now, and the delayed task uses this value rather than a fresh one.
        long availableMemory = DeviceInfo.getAvailableMemory(activity);
        int memoryNeededToInitialize = _memoryThreshold;
        AdUnitIt adUnitIt = getAdUnitWithNullAdObj();
        String adTrackingTimingAndData = _initRetryCount + "@" + delayMillis + "@" + availableMemory;
        Log.d("WordBliss", "mediation log: max: multiple interstitials: init logic: _maxInterstitialAdUnitsAllowed: " + _maxInterstitialAdUnitsAllowed + " " + _maxMediationMultipleInterstitials);

        // No free slots, or no unit without an object, ends initialization and sends one completed
        // event.
        if (_maxInterstitialAdUnitsAllowed <= 0 || adUnitIt == null) {
            // Set flag to indicate that initialisation has happened for all units
            Log.d("WordBliss", "mediation log: max: multiple interstitials: init logic: init completed for all adUnits");
            _isInitializationCompleted = true;
            String countData = _totalAdUnitsAllowedInSession + "@" + getNumberOfAdUnitsInitialised();
            _maxAds.sendAdTracking("multiple_interstitials", "ad_unit_init", countData, "completed", "", "");
        } else {
            // Incremented before posting, so a memory failure inside the task lengthens the next
            // delay.
            _initRetryCount++;

            new Handler().postDelayed(() -> {
                Log.d("WordBliss", "mediation log: max: multiple interstitials: init logic: availableMemory: " + availableMemory + " " + memoryNeededToInitialize);
                // Adds one for the unit being attempted.
                String itAdCounts = _totalAdUnitsAllowedInSession + "@" + (getNumberOfAdUnitsInitialised() + 1);
                String itAdUnitData = adUnitIt.getAdUnitId() + "@" + adUnitIt.getName();

                // If there's not enough memory, retry
                if (memoryNeededToInitialize != -1 && availableMemory <= memoryNeededToInitialize) {
                    _maxAds.sendAdTracking("multiple_interstitials", "ad_unit_init", itAdCounts, "failed", adTrackingTimingAndData, itAdUnitData);
                    // Retries the whole selection with the longer delay.
                    scheduleInterstitialAdUnitInitializer(activity);
                } else {
                    // Enough memory to initialise next adUnit
                    Log.d("WordBliss", "mediation log: max: multiple interstitials: init logic");
                    // Creates the object and loads it. Passing true for scheduling starts the next
                    // attempt 30 s later.
                    initialiseAdUnit(activity, adUnitIt.getName(), adUnitIt.getAdUnitId(), true, true);
                    _maxAds.sendAdTracking("multiple_interstitials", "ad_unit_init", itAdCounts, "success", adTrackingTimingAndData, itAdUnitData);
                    _maxAds.sendCustomAdUnitInitTracking("interstitial_init");
                    _maxInterstitialAdUnitsAllowed--;

                    // Reset initRetryCount back to 0
                    _initRetryCount = 0;
                }
            }, delayMillis);
        }
    }

    /**
     * Reads caching settings sent as strings. Caching v2 is switched on before any parsing, so it
     * stays on even if a value fails to parse.
     */
    public void setCachingMultipleInterstitialsData(MethodCall methodCall)
    {
        // Update multiple interstitial caching parameters
        Log.d("WordBliss", "mediation log: max: multiple interstitials: setMultipleInterstitialsCachingData: " + methodCall.arguments());
        Mediation.getInstance().getMediationItHandler().setItCachingV2EnabledForUser(true);

        try
        {
            // Each key is applied only when present and non-null. A value that is not a number
            // throws, and every later step in the try block is then skipped, including
            // setItCachingV2Parameters.
            if (methodCall.hasArgument("minMemory")) {
                String minMemory = methodCall.argument("minMemory");
                if (minMemory != null)
                    _memoryThreshold = Integer.parseInt(minMemory);
            }

            if (methodCall.hasArgument("maxInterstitialAdUnits")) {
                String maxAdUnits = methodCall.argument("maxInterstitialAdUnits");
                if (maxAdUnits != null)
                    _maxInterstitialAdUnitsAllowed = (_totalAdUnitsAllowedInSession = Integer.parseInt(maxAdUnits)) - 1;
            }

            if (methodCall.hasArgument("interstitialThreshold")) {
                String interstitialThreshold = methodCall.argument("interstitialThreshold");
                if (interstitialThreshold != null)
                    _interstitialThreshold = Integer.parseInt(interstitialThreshold);
            }

            if (methodCall.hasArgument("timeTillNextInterstitial")) {
                String timeTillNextInterstitial = methodCall.argument("timeTillNextInterstitial");
                if (timeTillNextInterstitial != null)
                    _timeTillNextInterstitial = Integer.parseInt(timeTillNextInterstitial);
            }

            if (methodCall.hasArgument("destroySwitch")) {
                String destroySwitch = methodCall.argument("destroySwitch");
                if (destroySwitch != null)
                    _destroySwitch = Integer.parseInt(destroySwitch);
            }

            boolean itRvbEnabled = false;
            double itRvbConfidence = 0;
            if (methodCall.hasArgument("rvbSwitch")) {
                String rvbSwitch = methodCall.argument("rvbSwitch");
                if (rvbSwitch != null) {
                    // Presence of the switch alone sets the backfill confidence to 1.0, whether
                    // the switch is on or off.
                    itRvbEnabled = Integer.parseInt(rvbSwitch) == 1;
                    itRvbConfidence = 1.0;
                }
            }

            boolean itRvEnabled = false;
            double itRvConfidence = 0;
            if (methodCall.hasArgument("rvSwitch")) {
                String rvSwitch = methodCall.argument("rvSwitch");

                if (rvSwitch != null) {
                    itRvEnabled = Integer.parseInt(rvSwitch) == 1;
                    // Read RV multiplier only if the switch is present
                    if (methodCall.hasArgument("rvMultipler")) {
                        String rvConfidence = methodCall.argument("rvMultipler");
                        if (rvConfidence != null)
                            itRvConfidence = Double.parseDouble(rvConfidence);
                    }
                }
            }

            if (methodCall.hasArgument("memoryDeInit")) {
                String memoryDeInit = methodCall.argument("memoryDeInit");
                if (memoryDeInit != null)
                    _memoryDeInit = Integer.parseInt(memoryDeInit);
            }

            if (methodCall.hasArgument("intervalDeInit")) {
                String intervalDeInit = methodCall.argument("intervalDeInit");
                if (intervalDeInit != null)
                    _intervalDeInit = Integer.parseInt(intervalDeInit);
            }

            // Set caching parameters
            Mediation.getInstance().getMediationItHandler().setItCachingV2Parameters(itRvEnabled, itRvConfidence, itRvbEnabled, itRvbConfidence);
        }
        catch (Exception exception)
        {
            Analytics.logException(exception);
        }
    }

    /**
     * Reads price and retry settings. The ceiling and floor are stored as the exact strings sent,
     * without parsing. A bad reloadCap is logged and leaves the price strings already stored.
     */
    public void setCachingMultipleInterstitialsDynamicBid(MethodCall methodCall)
    {
        // Update dynamic bid parameters
        Log.d("WordBliss", "mediation log: max: multiple interstitials: setMultipleInterstitialDynamicBid: " + methodCall.arguments());

        try
        {
            if (methodCall.hasArgument("cpmCeil")) {
                String cpmCeil = methodCall.argument("cpmCeil");
                if (cpmCeil != null)
                    _cpmCeilValueToSet = cpmCeil;
            }

            if (methodCall.hasArgument("cpmFloor")) {
                String cpmFloor = methodCall.argument("cpmFloor");
                if (cpmFloor != null)
                    _cpmFloorValueToSet = cpmFloor;
            }

            if (methodCall.hasArgument("reloadCap")) {
                String reloadCap = methodCall.argument("reloadCap");
                if (reloadCap != null)
                    _reloadCap = Integer.parseInt(reloadCap);
            }
        }
        catch (Exception exception)
        {
            Analytics.logException(exception);
        }
    }

    /**
     * Lets callers set the playing flag directly, outside the display and hide callbacks.
     */
    public void setIsAdPlaying(boolean isAdPlaying)
    {
        _isAdPlaying = isAdPlaying;
    }

    /**
     * Shows the named unit's ad if the model reports it available. Otherwise it sends view_error
     * tracking with the online state and returns false.
     */
    public boolean showAd(String adUnitName)
    {
        InterstitialAdModel interstitialAdModel = Mediation.getInstance().getInterstitialAdModel();
        AdUnitIt adUnitIt = interstitialAdModel.getAdUnitForName(adUnitName);
        if (adUnitIt == null)
        {
            Log.d("WordBliss", "mediation log: max: multiple interstitials: " + adUnitName + ": ad unit is null");
            return false;
        }

        if (isAdUnitAvailable(adUnitIt))
        {
            Log.d("WordBliss", "mediation log: max: multiple interstitials: " + adUnitName + ": is ready and is shown");
            // The result comes from the model's show call.
            return _maxMediationMultipleInterstitials.showAdForAdUnit(adUnitIt);
        }
        Log.d("WordBliss", "mediation log: max: multiple interstitials: " + adUnitName + ": is not ready and not shown");
        _maxAds.sendAdTrackingWithAdUnitId(adUnitIt, "view_error", "", "" + PSUtil.isOnline(), adUnitIt.getAdUnitId());
        return false;
    }

    /**
     * Applies a server config. Its MULTIPLE_INTERSTITIAL value is a JSON string that maps names to
     * ad unit ids.
     */
    public void updateAdUnit(JSONObject messageJO)
    {
        Log.d("WordBliss", "mediation log: max: multiple interstitials: updateAdUnits " + messageJO);
        if (!messageJO.has("MULTIPLE_INTERSTITIAL"))
            return;

        try {
            String multipleInterstitialConfig = messageJO.getString("MULTIPLE_INTERSTITIAL");

            // Disable caching if null config is pushed
            if (multipleInterstitialConfig.equals("null") || multipleInterstitialConfig.isEmpty())
            {
                Log.d("WordBliss", "mediation log: max: multiple interstitials: null config received: " + multipleInterstitialConfig.equals("null") + " " + multipleInterstitialConfig.isEmpty());
                Mediation.getInstance().getMediationItHandler().setItCachingV2EnabledForUser(false);
                return;
            }

            JSONObject messageJsonObject = new JSONObject(multipleInterstitialConfig);
            Log.d("WordBliss", "mediation log: max: multiple interstitials: updateAdUnits object: " + messageJsonObject);

            // Names are tried as interstitial_0, interstitial_1 and so on, and the scan stops at
            // the first missing one. For keys _0, _1 and _3, unit _3 is never read.
            String adUnitName = "INTERSTITIAL".toLowerCase() + "_";
            int counter = 0;

            while (true) {
                String currentInterstitialName = adUnitName + counter;
                AdUnitIt adUnitIt = Mediation.getInstance().getInterstitialAdModel().getAdUnitForName(currentInterstitialName);
                if (messageJsonObject.has(currentInterstitialName)) {
                    String adUnitId = messageJsonObject.getString(currentInterstitialName);

                    // An existing unit keeps its record. If its id changed, the old id is removed
                    // from the maps and its object destroyed. A new object is made only when the
                    // old one existed; otherwise a null placeholder is stored.
                    if (adUnitIt != null) {
                        String oldAdUnitId = adUnitIt.getAdUnitId();
                        if (!adUnitId.equals(oldAdUnitId)) {
                            MaxInterstitialAd oldAdObject = _maxMediationMultipleInterstitials.getAdObjForAdUnitId(oldAdUnitId);
                            _maxMediationMultipleInterstitials.removeAdUnitFromMaps(oldAdUnitId);
                            Mediation.getInstance().getInterstitialAdModel().updateAdUnitIdToNameMap(adUnitId, currentInterstitialName);
                            MaxInterstitialAd newAdObject = null;
                            if (oldAdObject != null) {
                                oldAdObject.destroy();
                                adUnitIt.setCpm(0);
                                adUnitIt.setLoaded(false);
                                newAdObject = createInterstitialAdObj(Mediation.getInstance().getMActivity(), adUnitId);
                            }
                            _maxMediationMultipleInterstitials.updateAdUnitIdToAdObjMap(adUnitId, newAdObject);
                        }
                        adUnitIt.setAdUnitId(adUnitId);
                        Mediation.getInstance().getInterstitialAdModel().updateNameToAdUnitMap(currentInterstitialName, adUnitIt);

                        // Load ad with the updated adUnitId
                        load(adUnitIt.getAdUnitId(), false, "initial_request");
                    } else {
                        // Check if it's the first interstitial ad unit
                        boolean isFirstAdUnit = currentInterstitialName.equals(getFirstInterstitialName());

                        // Check if it can be initialized
                        if (_maxAds.checkAndVerifyAdUnitBasedOnSelectiveInit(adUnitId)) {
                            initialiseAdUnit(Mediation.getInstance().getMActivity(), currentInterstitialName, adUnitId, isFirstAdUnit, true);
                        }
                    }
                    counter++;
                } else {
                    // Initialize RV backfill ad object
                    if (messageJO.has("RV_BACKFILL")) {
                        initialiseAdUnit(Mediation.getInstance().getMActivity(), "RV_BACKFILL", messageJO.getString("RV_BACKFILL"), true, false);
                    }
                    break;
                }
            }

            // Starts the memory de-init loop after all units are processed.
            checkDeInitialiseAdUnit(Mediation.getInstance().getMActivity());
        }
        catch (JSONException exception)
        {
            // Only JSON errors are caught here; any other exception propagates to the caller.
            Analytics.logException(exception);
        }
    }
}
