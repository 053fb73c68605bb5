/*
 * Manages the AppLovin MAX interstitial ad objects for the mediation layer. It keeps one
 * MaxInterstitialAd per ad unit id, load counters for each ad type, a playing flag and the price
 * ceiling and floor values. init builds the objects and starts the first request through getBids,
 * load and checkAndLoad, which posts the real load to the UI thread. The SDK callbacks handled
 * here (onAdLoaded, onAdLoadFailed, onAdDisplayed, onAdHidden) update the counters, schedule
 * retries and can destroy and rebuild the INTERSTITIAL unit to re-request it when its CPM is below
 * the floor. All state is static and shared through maxITObj, and init must run before
 * updateAdUnit has any effect.
 */
package in.mellavo.admon.src.admonNetwork.max.model.interstitials.singleAdUnit;

import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;

import in.mellavo.admon.model.adTypeModel.InterstitialAdModel;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.model.adUnitModel.AdUnitIt;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.ExternalCustomAdapterController;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationConstants;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;

import io.flutter.plugin.common.MethodCall;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MaxMediationInterstitials {
    /**
     * Shared instance. Every field below is static, so any other instance would read and change
     * the same state.
     */
    public static MaxMediationInterstitials maxITObj = new MaxMediationInterstitials();
    private static boolean isInitDone = false;
    /**
     * Maps each ad unit id to its SDK object. initAdUnitHelper replaces an entry without
     * destroying the old object, so the callers that rebuild a unit destroy it first when that is
     * allowed.
     */
    private static final HashMap<String, MaxInterstitialAd> maxInterstitials = new HashMap<String, MaxInterstitialAd>();
    /**
     * Keyed by unit name. initAdUnitHelper always stores false here. checkAndLoad rebuilds the
     * object before loading only when the value is TRUE.
     */
    private static final HashMap<String, Boolean> updateInterstitials = new HashMap<String, Boolean>();

    /**
     * Indexed by AdUnit.getPsAdType(), so that value must be 0 to 3. checkAndLoad increments a
     * slot, and onAdLoaded, onAdLoadFailed or a missing object decrements it. getBids also treats
     * a type of 0 as "all types".
     */
    private static final int[] loadInProgressCount = new int[4];

    /**
     * Set by onAdDisplayed and cleared by onAdHidden. updateAdUnit and deInitAdUnit use the id to
     * avoid destroying the ad that is on screen.
     */
    private static boolean isAdPlaying = false;
    private static String adUnitIdOfAdPlaying = "";

    /**
     * The ceiling and floor actually applied to the INTERSTITIAL object. While the floor is empty,
     * onAdLoaded skips the price-floor tracking and the reload.
     */
    private static String currentCPMCeilSet = "";
    private static String currentCPMFloorSet = "";

    /**
     * Pending ceiling, floor and target id, stored when setCPMCeil cannot apply them yet.
     * checkAndLoad retries them before each load.
     */
    private static String adUnitIdToUse = "";
    private static String cpmCeilValueToSet = "";
    private static String cpmFloorValueToSet = "";
    /**
     * Both come as strings from the Flutter call and are read with Integer.parseInt in onAdLoaded,
     * so they must hold integers once a floor is set.
     */
    private static String timeLimitForAdReload = "";
    private static String reloadCapPerImpression = "";


    // To save unwanted track calls
    private static int memoryTrackingLoadCount = -1;
    /**
     * Sampling counters for memory tracking. A value of -1 makes the first event track. After
     * that, with a sampling rate of 5, the count runs 1 to 6 and the 7th event tracks again, so
     * one event in every rate + 1 is tracked.
     */
    private static int memoryTrackingViewCount = -1;
    private static int memoryTrackingCloseCount = -1;

    /**
     * Builds an SDK object for every unit in the model and records each id-to-name mapping. It
     * then marks init as done, sends the init tracking and requests loads for all ad types with
     * getBids(0).
     */
    public void init() {

        InterstitialAdModel interstitialAdModel = Mediation.getInstance().getInterstitialAdModel();

        Map<String, AdUnitIt> nameToAdUnitMap = interstitialAdModel.getNameToAdUnitMap(1);
        for (Map.Entry<String, AdUnitIt> entry : nameToAdUnitMap.entrySet()) {
            AdUnit adUnit = entry.getValue();

            initAdUnitHelper(adUnit, false);

            // Lets callbacks that only carry an ad unit id find the unit through
            // getAdUnitForAdUnitId.
            interstitialAdModel.updateAdUnitIdToNameMap(adUnit.getAdUnitId(), adUnit.getName());
        }

        isInitDone = true;

        // Init Tracking
        Track.trackCounter("ad_tracking_max", "interstitial_init", MediationConstants.AD_MEDIATION_MAX, "", "", "", "", "", "");

        MaxAds.getInstance().sendCustomAdUnitInitTracking("interstitial_init");

        // Make loading request
        getBids(0, "initial_request");
    }

    /**
     * Creates a new MaxInterstitialAd for the unit, attaches the MaxAds instance as its revenue,
     * ad and review listener, and stores it under the unit id. It also resets the unit's update
     * flag to false. Units with a null or empty id are ignored.
     */
    private void initAdUnitHelper(AdUnit adUnit, boolean autoLoad) {
        if (adUnit.getAdUnitId() != null && !adUnit.getAdUnitId().isEmpty()) {
            MaxInterstitialAd adObj = new MaxInterstitialAd(adUnit.getAdUnitId(), Mediation.getInstance().getMActivity());
            adObj.setRevenueListener(MaxAds.getInstance());
            adObj.setListener(MaxAds.getInstance());
            adObj.setAdReviewListener(MaxAds.getInstance());

            maxInterstitials.put(adUnit.getAdUnitId(), adObj);
            updateInterstitials.put(adUnit.getName(), false);

            // The flag on the unit makes this run once per unit for ordinary rebuilds. Rebuilds
            // with autoLoad true (the price-floor reload and reLoadInterstitialAd) check again and
            // re-apply the parameter to the new object. The boolean passed tells the controller
            // whether this is the RV_BACKFILL unit.
            if ((!adUnit.getIsMaxAutoRetryDisabledCheck() || autoLoad) && MaxAds.getInstance().getMaxFeatureControllerInstance().getSequentialAdLoadingInstance().shouldDisableItAutoRetries(adUnit.getName().equals("RV_BACKFILL"))) {
                Log.d("WordBliss", "mediation log: max: interstitial: disabling auto retry for adUnitId " + adUnit.getAdUnitId());
                adObj.setExtraParameter("disable_auto_retries", "true");
                adUnit.setIsMaxAutoRetryDisabledCheck(true);
                MaxAds.getInstance().sendAdTracking("", "autoretries_status", "", adUnit.getAdUnitId(), "", "");
            }

            Log.d("WordBliss", "mediation log: max: interstitial: initAdUnitHelper: " + adUnit.getName() + " " + adUnit.getAdUnitId());
        }
    }

    /**
     * Only registers the unit in the model. No SDK object exists for it until init or updateAdUnit
     * runs.
     */
    public void initAdUnit(AdUnitIt adUnit) {
        Mediation.getInstance().getInterstitialAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);
    }

    /**
     * Does nothing before init. The unit must be an AdUnitIt, because it is cast on the next
     * lines. A new object always replaces the map entry, and the model maps are then refreshed for
     * both directions.
     */
    public void updateAdUnit(AdUnit adUnit) {
        if (!isInitDone) {
            return;
        }

        AdUnitIt adUnitIt = (AdUnitIt) adUnit;
        // An object that is loading or showing is left alive, so its callbacks still arrive.
        MaxInterstitialAd oldAdObj = maxInterstitials.get(adUnit.getAdUnitId());
        // The load check uses the counter for the unit's whole ad type, so a load on any unit of
        // that type keeps the old object alive.
        if (oldAdObj != null && loadInProgressCount[adUnit.getPsAdType()] == 0 && !adUnitIdOfAdPlaying.equals(adUnit.getAdUnitId())) {
            oldAdObj.destroy();
        }
        initAdUnitHelper(adUnitIt, false);

        InterstitialAdModel interstitialAdModel = Mediation.getInstance().getInterstitialAdModel();
        interstitialAdModel.updateAdUnitIdToNameMap(adUnit.getAdUnitId(), adUnit.getName());
        interstitialAdModel.updateNameToAdUnitMap(adUnit.getName(), adUnitIt);
    }

    public String getCPMDataForAllAdUnits() {
        String cpmData = "";

        InterstitialAdModel interstitialAdModel = Mediation.getInstance().getInterstitialAdModel();

        // Floor IT
        double cpm = 0.0;
        if (interstitialAdModel.getAdUnitForName("INTERSTITIAL") != null) {
            cpm = interstitialAdModel.getAdUnitForName("INTERSTITIAL").getCpm();
        }
        cpmData += cpm + "@";

        // RV Backfill
        cpm = 0.0;
        if (interstitialAdModel.getAdUnitForName("RV_BACKFILL") != null) {
            cpm = interstitialAdModel.getAdUnitForName("RV_BACKFILL").getCpm();
        }
        cpmData += cpm;

        return cpmData;
    }

    /**
     * Counts the SDK objects, leaving out the RV_BACKFILL one. For example, three objects
     * including the backfill give 2.
     */
    public int getAdUnitsActive() {
        int totalCount = 0;
        for (HashMap.Entry<String, MaxInterstitialAd> entry : maxInterstitials.entrySet()) {
            totalCount++;
        }

        // RV Backfill count
        InterstitialAdModel interstitialAdModel = Mediation.getInstance().getInterstitialAdModel();
        AdUnit rvBackFillAdUnit = interstitialAdModel.getAdUnitForName("RV_BACKFILL");
        if (rvBackFillAdUnit != null) {
            if (maxInterstitials.containsKey(rvBackFillAdUnit.getAdUnitId())) {
                totalCount--;
            }
        }

        return totalCount;
    }

    public boolean getIsAdPlaying() {
        return isAdPlaying;
    }

    public void setIsAdPlaying(boolean playing) {
        isAdPlaying = playing;
    }

    /**
     * Sum of the per-type counters, used by getBids to refuse an all-types load while any load is
     * running.
     */
    private int getTotalLoadInProgress() {
        int totalLoadInProgress = 0;
        for (int cnt : loadInProgressCount) {
            totalLoadInProgress += cnt;
        }
        return totalLoadInProgress;
    }

    /**
     * True only when the RV_BACKFILL unit exists in the model and has an SDK object.
     */
    public boolean isRVBackfillActive() {
        InterstitialAdModel interstitialAdModel = Mediation.getInstance().getInterstitialAdModel();

        AdUnit adUnit = interstitialAdModel.getAdUnitForName("RV_BACKFILL");
        if (adUnit == null) {
            return false;
        }

        if (maxInterstitials.containsKey(adUnit.getAdUnitId())) {
            return true;
        }

        return false;
    }

    /**
     * Returns whether a load was started. With counters [0,1,0,0], getBids(0) and getBids(1)
     * return false, while getBids(2) starts loads for type 2.
     */
    public boolean getBids(int idtype, String reason) {

        int sumLoading = getTotalLoadInProgress();
        if (idtype == 0 && sumLoading > 0) {
            Log.i("WordBliss", "mediation log: max: interstitial: load already in progress:" + sumLoading);
            return false;
        }
        if (loadInProgressCount[idtype] > 0) {
            Log.i("WordBliss", "mediation log: max: interstitial: load already in progress - for psAdType:" + idtype + " - " + loadInProgressCount[idtype]);
            return false;
        }

        load(idtype, reason);
        return true;
    }

    // Parent Load Call
    public void load(int idtype, String reason) {

        if (loadInProgressCount[idtype] > 0) {
            Log.i("WordBliss", "mediation log: max: interstitial: in load fn - load already in progress:" + loadInProgressCount[idtype]);
            return;
        }

        InterstitialAdModel interstitialAdModel = Mediation.getInstance().getInterstitialAdModel();

        Map<String, AdUnitIt> nameToAdUnitMap = interstitialAdModel.getNameToAdUnitMap(1);
        for (Map.Entry<String, AdUnitIt> entry : nameToAdUnitMap.entrySet()) {
            AdUnit adUnit = entry.getValue();

            // An idtype of 0 loads every unit, and any other value loads only units of that type.
            // Each unit must also pass the selective-init check in MaxAds.
            if (idtype == 0 || adUnit.getPsAdType() == idtype) {
                if (MaxAds.getInstance().checkAndVerifyAdUnitBasedOnSelectiveInit(adUnit.getAdUnitId())) {
                    checkAndLoad(adUnit, reason);
                }
            }
        }
    }

    // Parent Interstitial Load fn
    public void checkAndLoad(AdUnit adUnit, String reason) {

        try {
            Log.d("WordBliss", "mediation log: max: interstitial: " + adUnit.getName() + ": is loading " + adUnit.getAdUnitId());

            MaxInterstitialAd ad = maxInterstitials.get(adUnit.getAdUnitId());

            if (ad != null) {
                // A ready object is kept as it is, and no counter is raised.
                if (ad.isReady()) {
                    Log.d("WordBliss", "mediation log: max: interstitial: " + adUnit.getName() + ": not loading - playing or present: - " + getIsAdPlaying());
                    return;
                }
            }
            loadInProgressCount[adUnit.getPsAdType()]++;
            MaxAds.getInstance().sendDebugAdTrackingWithAdUnitId(adUnit, "" + loadInProgressCount[adUnit.getPsAdType()]);

            Mediation.getInstance().getMActivity().runOnUiThread(() -> {
                String name = adUnit.getName();

                if (updateInterstitials.containsKey(name)) {
                    if (Boolean.TRUE.equals(updateInterstitials.get(name))) {
                        initAdUnitHelper(adUnit, false);
                    }
                }

                // Pending ceiling values are always applied to the INTERSTITIAL object. If its id
                // still differs from adUnitIdToUse, setCPMCeil stores the same pending values
                // again.
                if (!cpmCeilValueToSet.isEmpty() && !cpmFloorValueToSet.isEmpty()) {
                    setCPMCeil("INTERSTITIAL", adUnitIdToUse, cpmCeilValueToSet, cpmFloorValueToSet);
                }

                MaxInterstitialAd adObj = maxInterstitials.get(adUnit.getAdUnitId());
                // The object can be missing if the unit was removed after posting. The increment
                // is undone here because no callback will arrive for it.
                if (adObj == null) {
                    loadInProgressCount[adUnit.getPsAdType()]--;
                    return;
                }

                adUnit.setAdRequestTime();

                Mediation.getInstance().getFeatureController().sendDataBeforeAdLoad();

                // This is a setting on the whole SDK, not on this object. It is set to this unit's
                // id only when the custom adapter controller asks for it.
                if(CustomAdapterController.getInstance().shouldDisableSequentialLoadingForInternalFlowLogic("interstitial")){
                    Log.d("admon", "mediation log: max: customAdapter: turning off sequential loading for IT");
                    AppLovinSdk.getInstance(Mediation.getInstance().getMActivity()).getSettings().setExtraParameter("disable_b2b_ad_unit_ids", adUnit.getAdUnitId());
                }

                ExternalCustomAdapterController.getInstance().processLoadAdEvent(adUnit.getAdUnitId(), "interstitial");

                // Load Amazon-Max Video Bids if applicable and load
                if(MaxAds.getInstance().maxMediationAPS.isAmazonVIAdsEnabled() && adUnit.getPsAdType() == 1 && MaxAds.getInstance().maxMediationAPS.getInitDone()){
                    MaxAds.getInstance().maxMediationAPSVideoInterstitials.getAmazonVideoInterstitialBids(adObj);
                }else{
                    adObj.loadAd();
                }

                adUnit.setLoadInProgress(true);
                Log.d("WordBliss", "mediation log: max: interstitial: " + adUnit.getName() + ": request interstitial");

                adUnit.updateDataBeforeRequest(reason);
                MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "request", "" + adUnit.getRequestCount(), "");

                // Unified Tracking
                Mediation.getInstance().getUnifiedTracking().requestTracking(adUnit, reason);
            });
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Refuses while the unit is showing or marked as loading, and returns false. Otherwise it
     * destroys the object and removes the map entry, the model data and the update flag. It
     * returns true only if an object existed.
     */
    public boolean deInitAdUnit(AdUnit adUnit) {
        if (adUnitIdOfAdPlaying.equals(adUnit.getAdUnitId()) || adUnit.getLoadInProgress()) {
            Log.d("WordBliss", "mediation log: max: cait: unable to destroy interstitial adUnit - either loading or showing " + adUnit.getName());
            return false;
        }

        try {
            // Remove from AdUnitModel
            InterstitialAdModel interstitialAdModel = Mediation.getInstance().getInterstitialAdModel();

            MaxInterstitialAd maxInterstitialAd = maxInterstitials.get(adUnit.getAdUnitId());

            if (maxInterstitialAd != null) {
                maxInterstitialAd.destroy();
                maxInterstitials.remove(adUnit.getAdUnitId());
                interstitialAdModel.removeAdUnitData(adUnit.getName());
                updateInterstitials.remove(adUnit.getName());

                Log.d("WordBliss", "mediation log: max: cait: destroyed IT adUnit successfully " + adUnit.getName());
                return true;
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }

        return false;
    }

    /**
     * Returns true once the show has been posted to the UI thread, not once the ad is on screen.
     * It returns false when the unit is unknown, fails selective init or is not ready.
     */
    public boolean showAd(String name) {

        InterstitialAdModel interstitialAdModel = Mediation.getInstance().getInterstitialAdModel();

        AdUnit adUnit = interstitialAdModel.getAdUnitForName(name);
        if (adUnit == null) {
            return false;
        }

        if (!MaxAds.getInstance().checkAndVerifyAdUnitBasedOnSelectiveInit(adUnit.getAdUnitId())) {
            return false;
        }

        if (isAdUnitAvailable(name)) {

            Log.d("WordBliss", "mediation log: max: interstitial: " + name + ": is ready and is shown");

            MaxInterstitialAd adObj = getObjectForAdUnitName(name);

            // isAdUnitAvailable read the same map entry a moment earlier, so null here means the
            // entry was removed in between.
            if (adObj == null) {

                // Tracking for debug flow
                try {
                    String adType = MediationUtil.getAdTypeNameForGamePlacement(adUnit.getCurrentlyUsedAs());
                    Track.trackCounter("ad_tracking_debug", adType, "null_value_tracking", "", adUnit.getName(), "adObj_null", "", "", "");
                } catch (Exception e) {
                    Analytics.logException(e);
                }

                return false;
            }

            Mediation.getInstance().getMActivity().runOnUiThread(() -> adObj.showAd(name, Mediation.getInstance().getMActivity()));

            Mediation.getInstance().getUnifiedTracking().viewRequest(adUnit);

            // Clears the stored CPM, so getCPMDataForAllAdUnits reports 0.0 for this unit until
            // the next onAdLoaded sets it.
            adUnit.setCpm(0.0);
            MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "view_request", "", PSUtil.isOnline() + "", adUnit.getAdUnitId());

            return true;
        } else {
            Log.d("WordBliss", "mediation log: max: interstitial: " + name + ": is not ready and not shown");
            MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "view_error", "", PSUtil.isOnline() + "", adUnit.getAdUnitId());
        }

        return false;
    }

    // Boolean to check
    public boolean isAdUnitAvailable(String name) {

        MaxInterstitialAd adObj = getObjectForAdUnitName(name);

        if (adObj != null) {
            return adObj.isReady();
        }

        return false;
    }

    /**
     * Resolves name to unit to id to object. Any exception is logged and treated as a missing
     * object.
     */
    private MaxInterstitialAd getObjectForAdUnitName(String name) {
        try {
            InterstitialAdModel interstitialAdModel = Mediation.getInstance().getInterstitialAdModel();
            AdUnit adUnit = interstitialAdModel.getAdUnitForName(name);
            if (adUnit == null) {
                return null;
            }
            return maxInterstitials.get(adUnit.getAdUnitId());
        } catch (Exception e) {
            Analytics.logException(e);
            return null;
        }
    }

    /**
     * Only logs. The playing flag and the counters are not changed.
     */
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.d("WordBliss", "mediation log: max: interstitial: " + ad.getPlacement() + ": onAdDisplayFailed");
    }

    /**
     * Marks the unit as playing, so updateAdUnit and deInitAdUnit leave it alone until onAdHidden.
     * View tracking is sampled only while the switch is on, but the counter keeps rising either
     * way.
     */
    public void onAdDisplayed(MaxAd ad) {
        Log.d("WordBliss", "mediation log: max: interstitial: " + ad.getPlacement() + ": onAdDisplayed, network " + ad.getNetworkName());

        AdUnit adUnit = MaxAds.getInstance().getAdUnitForAdUnitId(ad.getAdUnitId());
        if (adUnit == null) {
            return;
        }

        setIsAdPlaying(true);
        adUnitIdOfAdPlaying = adUnit.getAdUnitId();

        if (Mediation.getInstance().getMemoryTrackingViewSwitch()) {
            if (memoryTrackingViewCount == -1 || memoryTrackingViewCount > Mediation.getInstance().getMemoryTrackingUnderSamplingRate()) {
                MaxAds.getInstance().trackMemoryForUser(adUnit, "view");
                memoryTrackingViewCount = 0;
            }
        }
        memoryTrackingViewCount++;

        // Resets the price-floor reload count, so each shown impression gets a fresh
        // reloadCapPerImpression budget.
        Mediation.getInstance().getMediationItHandler().setReloadCount(0);
    }

    /**
     * Clears the playing state. Close tracking is sampled without checking the memory-tracking
     * switch.
     */
    public void onAdHidden(MaxAd ad) {
        Log.d("WordBliss", "mediation log: max: interstitial: " + ad.getPlacement() + ": onAdHidden");
        AdUnit adUnit = MaxAds.getInstance().getAdUnitForAdUnitId(ad.getAdUnitId());
        if (adUnit == null) {
            return;
        }

        setIsAdPlaying(false);
        adUnitIdOfAdPlaying = "";

        if (memoryTrackingCloseCount == -1 || memoryTrackingCloseCount > Mediation.getInstance().getMemoryTrackingUnderSamplingRate()) {
            MaxAds.getInstance().trackMemoryForUser(adUnit, "close");
            memoryTrackingCloseCount = 0;
        }
        memoryTrackingCloseCount++;

        adUnit.resetCurrentlyUsedAs();

        // With caching V1 enabled, hiding a type 3 ad reloads the INTERSTITIAL unit, not the one
        // that was hidden. reLoadInterstitialAd also requires the reload switch.
        if (Mediation.getInstance().getMediationItHandler().isItCachingV1EnabledForUser()){
            if(adUnit.getPsAdType() == 3){
                reLoadInterstitialAd();
            }
        }

        // Asks MaxAds for the next load of the unit that was just hidden.
        MaxAds.getInstance().getBids(adUnit.getName());
    }

    public void onAdClicked(MaxAd ad) {
        Log.d("WordBliss", "mediation log: max: interstitial: " + ad.getPlacement() + ": onAdClicked");
    }

    /**
     * Records the CPM and closes this load's counter slot. It then sends the load tracking and,
     * for the INTERSTITIAL unit with a floor set, can discard the ad and request a new one.
     */
    public void onAdLoaded(MaxAd ad) {

        AdUnit adUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(ad.getAdUnitId());
        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking", "interstitial", "loaded", "ad_unit_null", "", "", "", "");
            return;
        }

        if (memoryTrackingLoadCount == -1 || memoryTrackingLoadCount > Mediation.getInstance().getMemoryTrackingUnderSamplingRate()) {
            MaxAds.getInstance().trackMemoryForUser(adUnit, "load");
            memoryTrackingLoadCount = 0;
        }
        memoryTrackingLoadCount++;

        // Revenue is per impression, so it is scaled to CPM. For example, 0.0025 becomes 2.5.
        adUnit.setCpm(ad.getRevenue() * 1000);

        loadInProgressCount[adUnit.getPsAdType()]--;

        Log.i("WordBliss", "mediation log: max: interstitial: " + adUnit.getName() + ": is loaded:" + loadInProgressCount[adUnit.getPsAdType()] + " - " + adUnit.getAdUnitId() + ": revenue:" + ad.getRevenue());

        MaxInterstitialAd adObj = maxInterstitials.get(adUnit.getAdUnitId());
        if (adObj == null) {
            return;
        }

        // A load callback whose object is not ready is tracked as "load_s_fail" and does not mark
        // the unit loaded.
        boolean isAdUnitObjReady = adObj.isReady();
        String extraParams = "load";

        if (isAdUnitObjReady) {
            adUnit.setLoaded(true);

        } else {
            extraParams = "load_s_fail";
            Log.d("WordBliss", "mediation log: max: interstitial: " + adUnit.getName() + ": is loaded: fail" + ad.getNetworkName() + " - " + adUnit.getAdUnitId());
        }

        //Updating Ad Unit Load Status
        Mediation.getInstance().updateAdUnitLoadStatus(isAdUnitObjReady, adUnit);

        String trackP = adUnit.getAdUnitId() + "@" + ad.getNetworkPlacement() + "@";
        if (ad.getWaterfall() != null) {
            trackP += ad.getWaterfall().getName();
        }

        // Despite its name, this holds the time to load, the time since the last load and the
        // request count, joined by "@".
        String revenue = adUnit.getAdTimeToLoad() + "@" + adUnit.getTimeFromLastLoad() + "@" + adUnit.getRequestCount();

        String loadExtraParams = ad.getNetworkName() + "@";

        try {
            // Locale.US keeps a dot as the decimal separator. For example, 0.0025 is written as
            // "0.002500".
            Formatter formatter = new Formatter(Locale.US);
            formatter.format("%.6f", ad.getRevenue());
            loadExtraParams += formatter.toString();
            formatter.close();
        } catch (Exception e) {
            Analytics.logException(e);
        }

        MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, extraParams, revenue, loadExtraParams, trackP);

        MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "load_status", "", adUnit.getName(), trackP);

        if (!adUnit.getName().equals("INTERSTITIAL")) {
            return;
        }

        if (currentCPMFloorSet.isEmpty()) {
            return;
        }

        sendTrackingPCFIT(ad);

        long currentTime = MediationUtil.getCurrentTimestamp();

        long timeToNextItAd = Mediation.getInstance().getMediationItHandler().getTimeToNextItAd();
        // Time left until the next interstitial may show, in the units of
        // MediationUtil.getCurrentTimestamp, or -1 when it is already due. For example, next at
        // 100000 and now 70000 gives 30000, which is enough for a limit of 20000.
        long timeDiffForNextItagain = -1;
        if (timeToNextItAd > currentTime) {
            timeDiffForNextItagain = timeToNextItAd - MediationUtil.getCurrentTimestamp();
        }

        boolean isEnoughTimeToReload = timeDiffForNextItagain > Integer.parseInt(timeLimitForAdReload);

        double loadedCpm = ad.getRevenue() * 1000;
        int reloadCount = Mediation.getInstance().getMediationItHandler().getReloadCount();

        Log.d("WordBliss", "max pcfit: checking on load " + Double.parseDouble(currentCPMFloorSet) + " " + timeToNextItAd + " " + loadedCpm + " " + isEnoughTimeToReload + " " + timeDiffForNextItagain);

        // Reload when the loaded CPM is below the floor and the next IT is far enough away
        if (loadedCpm != 0.0 && reloadCount < Integer.parseInt(reloadCapPerImpression) && loadedCpm < Double.parseDouble(currentCPMFloorSet) && isEnoughTimeToReload) {
            MaxInterstitialAd oldAdObj = maxInterstitials.get(adUnit.getAdUnitId());
            if (oldAdObj != null) {
                oldAdObj.destroy();
            }

            Mediation.getInstance().getUnifiedTracking().destroyTracking(adUnit, "priceCeilingInterstitial", "IT_THRESHOLD_HIGHER", 1);
            Mediation.getInstance().getMediationItHandler().setReloadCount(reloadCount + 1);

            // The counter was already decremented above, so getBids is not blocked by the load
            // that just finished. autoLoad true lets the auto-retry setting be applied again to
            // the new object.
            initAdUnitHelper(adUnit, true);
            getBids(adUnit.getPsAdType(), "IT_THRESHOLD_HIGHER");
        }
    }

    /**
     * Closes the counter slot, sends the failure tracking and schedules a retry with exponential
     * backoff.
     */
    public void onAdLoadFailed(String adUnitId, MaxError maxError) {
        AdUnitIt adUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(adUnitId);

        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking", "interstitial", "fail", "ad_unit_null", "", "", "", "");
            return;
        }

        loadInProgressCount[adUnit.getPsAdType()]--;

        Log.i("WordBliss", "mediation log: max: interstitial: " + adUnit.getName() + ": interstitial failed to load:" + loadInProgressCount[adUnit.getPsAdType()] + " - " + maxError);

        String trackP = adUnit.getAdUnitId() + "@";
        if (maxError.getWaterfall() != null) {
            trackP += maxError.getWaterfall().getName();
        }
        MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "load_fail", "" + adUnit.getAdTimeToLoad(), maxError.toString().substring(0, 50), trackP);

        String trackP1 = "ad_tracking_max-" + adUnit.getTrackP() + "-load_fail";
        Track.trackCounter("exception", "", maxError.toString(), trackP1, "", "", "", "", "");

        // The delay is 2 to the power of min(6, retry attempt) seconds. Attempt 0 waits 1 s,
        // attempt 3 waits 8 s, and attempt 6 or more waits 64 s.
        long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, adUnit.getRetryAttempt())));

        Log.d("WordBliss", "mediation log: max: interstitial: " + adUnit.getName() + ": load failure, retry after: " + delay + " " + adUnit.getRetryAttempt());

        // new Handler() binds to the looper of the calling thread, which must have one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String trackP = adUnit.getAdUnitId() + "@";

                if (maxError.getWaterfall() != null) {
                    trackP += maxError.getWaterfall().getName();
                }

                MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "retry", "" + adUnit.getRetryAttempt(), "", trackP);
                // The retry goes straight to checkAndLoad, skipping the guards in getBids and
                // load. It still skips an object that is already ready.
                checkAndLoad(adUnit, "retry_request");
            }
        }, delay);

    }

    /**
     * Reads the price settings from the Flutter call. The reload time limit and cap are stored as
     * given, even when null. updateAdUnit is only logged.
     */
    public void setInterstitialPriceCeilingCPM(MethodCall call) {
        String interstitialAdUnit = call.argument("interstitialAdUnit");
        String interstitialCPMCeil = call.argument("interstitialCPMCeil");
        String interstitialCPMFloor = call.argument("interstitialCPMFloor");
        String updateAdUnit = call.argument("updateAdUnit");

        timeLimitForAdReload = call.argument("timeLimitForAdReload");
        reloadCapPerImpression = call.argument("reloadCapPerImpression");

        Log.d("WordBliss", "mediation log: max: PCFIT: setInterstitialPriceCeilingCPM " + interstitialAdUnit + " | ceil: " + interstitialCPMCeil + " | floor: " + interstitialCPMFloor + " | updateAdUnit: " + updateAdUnit + " | timeLimitForAdReload: " + timeLimitForAdReload);

        // Ceil call
        setCPMCeil("INTERSTITIAL", interstitialAdUnit, interstitialCPMCeil, interstitialCPMFloor);
    }

    /**
     * adUnitName is the unit name, adUnitId the target ad unit id, cpmCeil the ceiling, cpmFloor the floor. Any
     * null or empty value leaves all earlier settings unchanged.
     */
    private void setCPMCeil(String adUnitName, String adUnitId, String cpmCeil, String cpmFloor) {
        if (adUnitId == null || adUnitId.isEmpty() || cpmCeil == null || cpmCeil.isEmpty() || cpmFloor == null || cpmFloor.isEmpty()) {
            return;
        }

        // The object is looked up by name and then its id is compared with the requested one. An
        // absent object or a different id keeps the values pending until a later checkAndLoad.
        MaxInterstitialAd adObj = getObjectForAdUnitName(adUnitName);

        // No ad object yet, store it for later use
        if (adObj == null) {
            cpmCeilValueToSet = cpmCeil;
            cpmFloorValueToSet = cpmFloor;
            adUnitIdToUse = adUnitId;
            return;
        }

        // setCPMCeil is for a different adUnit, store it for later use
        if (!adObj.getAdUnitId().equals(adUnitId)) {
            cpmCeilValueToSet = cpmCeil;
            cpmFloorValueToSet = cpmFloor;
            adUnitIdToUse = adUnitId;
            return;
        }

        Log.d("WordBliss", "mediation log: max: PCFIT: actual setInterstitialPriceCeilingCPM " + adUnitId + " " + cpmCeil);

        // Only the ceiling is sent to the SDK object. The floor is kept locally for the comparison
        // in onAdLoaded and sendTrackingPCFIT.
        adObj.setExtraParameter("mCv4b", cpmCeil);

        currentCPMCeilSet = cpmCeil;
        currentCPMFloorSet = cpmFloor;

        // Reset the value
        cpmCeilValueToSet = "";
        cpmFloorValueToSet = "";
        adUnitIdToUse = "";
    }

    /**
     * Requires currentCPMFloorSet to hold a number, which onAdLoaded checks before calling. The
     * floor counts as crossed when the CPM is at or above it.
     */
    public void sendTrackingPCFIT(MaxAd maxAd) {

        AdUnit adUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(maxAd.getAdUnitId());
        if (adUnit == null) return;

        boolean isPriceFloorCrossed = false;
        isPriceFloorCrossed = maxAd.getRevenue() * 1000 >= Double.parseDouble(currentCPMFloorSet);

        long currentTime = MediationUtil.getCurrentTimestamp();

        long timeToNextItAd = Mediation.getInstance().getMediationItHandler().getTimeToNextItAd();
        long timeDiffForNextItagain = -1;
        if (timeToNextItAd > currentTime) {
            timeDiffForNextItagain = timeToNextItAd - currentTime;
        }

        String loadExtraParams = maxAd.getNetworkName() + "@";

        try {
            Formatter formatter = new Formatter(Locale.US);
            if (!currentCPMCeilSet.isEmpty()) {
                formatter.format("%.2f", Double.parseDouble(currentCPMCeilSet));
                loadExtraParams += formatter + "_";
                formatter.close();
            }

            if (!currentCPMFloorSet.isEmpty()) {
                formatter = new Formatter(Locale.US);
                formatter.format("%.2f", Double.parseDouble(currentCPMFloorSet));
                loadExtraParams += formatter + "@";
                formatter.close();
            }

            formatter = new Formatter(Locale.US);
            formatter.format("%.2f", maxAd.getRevenue() * 1000);
            loadExtraParams += formatter + "@" + (isPriceFloorCrossed ? 1 : 0) + "@" + timeDiffForNextItagain;
            formatter.close();
        } catch (Exception e) {
            Analytics.logException(e);
        }

        String extraParams = "load@" + Mediation.getInstance().getMediationItHandler().getReloadCount();

        String revenue = "";

        // Each timing is reported as 0 when its start time was never recorded.
        if (adUnit.getAdLoadTime() != 0) {
            revenue += adUnit.getAdTimeToShow() + "@";
        } else {
            revenue += "0@";
        }

        if (adUnit.getAdRequestTime() != 0) {
            revenue += adUnit.getAdTimeToLoad();
        } else {
            revenue += "0";
        }

        String trackP = adUnit.getAdUnitId() + "@" + maxAd.getNetworkPlacement() + "@";
        if (maxAd.getWaterfall() != null) {
            trackP += maxAd.getWaterfall().getName();
        }

        Track.trackCounter("ad_tracking_max", "price_floor_interstitial", extraParams, Mediation.getInstance().getScreen(), revenue, loadExtraParams, trackP, "", "");
    }

    /**
     * Runs only when caching V1 and the reload switch are both on. It destroys the INTERSTITIAL
     * object, resets its CPM and rebuilds it.
     */
    public void reLoadInterstitialAd(){

        if (Mediation.getInstance().getMediationItHandler().isItCachingV1EnabledForUser() && Mediation.getInstance().getMediationItHandler().getInterstitialReloadSwitch()){
            InterstitialAdModel interstitialAdModel = Mediation.getInstance().getInterstitialAdModel();

            AdUnit adUnit = interstitialAdModel.getAdUnitForName("INTERSTITIAL");
            if(adUnit == null){
                return;
            }

            MaxInterstitialAd ad = maxInterstitials.get(adUnit.getAdUnitId());
            if(ad == null){
                return;
            }

            adUnit.setCpm(0.0);
            ad.destroy();
            Mediation.getInstance().getUnifiedTracking().destroyTracking(adUnit, "itCachingV1", "RELOAD_SWITCH", 1);

            initAdUnitHelper(adUnit, true);
            // checkAndLoad is called directly, so the in-progress guards of getBids and load are
            // not checked.
            checkAndLoad(adUnit, "RELOAD_SWITCH");
        }
    }

}
