/*
 * Manages rewarded video ads through the AppLovin MAX SDK, keeping one MaxRewardedAd per ad unit
 * id. init creates those instances from the rewarded ad model's name-to-unit map and sets
 * isInitDone, which checkAndLoad, isAdUnitAvailable and updateAdUnit require before they do
 * anything. Loads are issued on the activity's UI thread; showAd looks a unit up by name and shows
 * it if the SDK reports it ready. The on* methods take SDK callback arguments, update load and
 * playing state, and send tracking; a failed load schedules a delayed retry with exponential
 * backoff. All state is static, so every instance, including maxRVObj, shares the same maps,
 * flags, price-floor settings and sampling counters.
 */
package in.mellavo.admon.src.admonNetwork.max.model.videos;

import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.model.adTypeModel.RewardedAdModel;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.model.adUnitModel.AdUnitRv;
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
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class MaxMediationRewardedVideos {

    private static final String LT = "WordBliss";

    /**
     * Shared instance; since every field is static, any other instance behaves the same.
     */
    public static MaxMediationRewardedVideos maxRVObj = new MaxMediationRewardedVideos();


    /**
     * Keyed by ad unit id. Entries are added or replaced by initAdUnitHelper and removed by
     * deInitAdUnit, and the map's size is what getAdUnitsActive reports.
     */
    private static final HashMap<String, MaxRewardedAd> maxRewardedVideo = new HashMap<>();
    /**
     * Keyed by ad unit name, not id. initAdUnitHelper stores false; a true value makes
     * checkAndLoad rebuild the instance before loading.
     */
    private static final HashMap<String, Boolean> updateRewardedVideo = new HashMap<>();

    private static boolean isInitDone = false;
    /**
     * Cleared when a video starts and set when the user is rewarded; in this class it is only
     * logged.
     */
    private static boolean videoSeenCompletely = false;

    private static long videoStartedTime = 0;
    private static boolean isAdPlaying = false;
    /**
     * Empty when nothing is showing; deInitAdUnit refuses to destroy the unit whose id is stored
     * here.
     */
    private static String adUnitIdOfAdPlaying = "";

    /**
     * Grows by one per initAdUnit call and is not decreased when a unit is de-initialised.
     */
    private static int maxRVAdUnitAllowedInASession = 0;

    /**
     * Both price-floor values are set from a Flutter method call and applied only when VIDEO_1 is
     * loaded; while the switch is on, reLoadRewardedAd does nothing.
     */
    private static String rvPriceFloorCPM = "";
    private static boolean rvPriceFloorSwitch = false;

    /**
     * Sampling counters: -1 makes the first event always tracked. After tracking, the counter is
     * set to 0 and then incremented, so with a sampling rate of 3 the events tracked are the 1st,
     * 5th, 9th and so on, one in every rate + 1.
     */
    private static int memoryTrackingLoadCount = -1;
    private static int memoryTrackingViewCount = -1;
    private static int memoryTrackingCloseCount = -1;


    public MaxMediationRewardedVideos() {

    }

    /**
     * Fetches the SDK instance for the unit's id, registers the MaxAds singleton as revenue, ad
     * and review listener, stores it, and resets the unit's update flag. A null or empty id is
     * skipped, so no instance is stored and later lookups for that unit yield null.
     */
    private void initAdUnitHelper(AdUnit adUnit, boolean isRetry) {

        if (adUnit.getAdUnitId() == null || adUnit.getAdUnitId().isEmpty()) return;

        MaxRewardedAd maxRewardedAd = MaxRewardedAd.getInstance(adUnit.getAdUnitId(), Mediation.getInstance().getMActivity());
        maxRewardedAd.setRevenueListener(MaxAds.getInstance());
        maxRewardedAd.setListener(MaxAds.getInstance());
        maxRewardedAd.setAdReviewListener(MaxAds.getInstance());

        maxRewardedVideo.put(adUnit.getAdUnitId(), maxRewardedAd);
        updateRewardedVideo.put(adUnit.getName(), false);

        // this will get triggered after every init is called to disable auto retries
        if (!adUnit.getIsMaxAutoRetryDisabledCheck() || isRetry) {
            // Evaluated on the first init of a unit, and again on every call with isRetry set.
            // Once auto retries are disabled the unit's check flag is set, so later non-retry
            // inits skip this. The reload paths pass isRetry so the parameter is applied to the
            // rebuilt instance as well.
            boolean isDisableAutoRetries = MaxAds.getInstance().getMaxFeatureControllerInstance().getSequentialAdLoadingInstance().shouldDisableRvAutoRetries();
            if (isDisableAutoRetries) {
                Log.d(LT, "mediation log: max: video: disabling auto retry for adUnitId " + adUnit.getAdUnitId());
                maxRewardedAd.setExtraParameter("disable_auto_retries", "true");
                adUnit.setIsMaxAutoRetryDisabledCheck(true);
                MaxAds.getInstance().sendAdTracking("", "autoretries_status", "", adUnit.getAdUnitId(), "", "");
            }
        }
    }

    /**
     * Checks if the rewarded video can be loaded
     *
     * @param adUnit This is the AdUnit object which is to be used for request
     */
    public void checkAndLoad(AdUnit adUnit, String requestReason) {

        // Calls made before init are dropped, not queued.
        if (!isInitDone) return;

        if (!MaxAds.getInstance().checkAndVerifyAdUnitBasedOnSelectiveInit(adUnit.getAdUnitId()))
            return;

        // Guards against duplicate requests. The flag is set only after the request has been
        // issued inside the UI-thread block below.
        if (adUnit.getLoadInProgress()) {
            Log.i(LT, "mediation log: max: video: load already in progress:" + adUnit.getAdUnitId() + " " + adUnit.getLoadInProgress());
            return;
        }

        try {
            Log.d(LT, "mediation log: max: video: " + adUnit.getName() + ": is loading " + adUnit.getAdUnitId());

            final MaxRewardedAd maxRewardedAd = maxRewardedVideo.get(adUnit.getAdUnitId());

            // A ready instance already holds a cached ad, so loading again is skipped.
            if (maxRewardedAd != null && maxRewardedAd.isReady()) {
                Log.d(LT, "mediation log: max: video: " + adUnit.getName() + ": rewarded video not loading - playing or present:" + adUnit.getAdUnitId() + " - " + getIsAdPlaying());
                return;
            }

            // SDK instance calls are made on the UI thread. This block runs later, so everything
            // after it happens asynchronously to the caller.
            Mediation.getInstance().getMActivity().runOnUiThread(() -> {

                // A true flag rebuilds the instance. The map is read again afterwards because the
                // rebuild replaces the entry.
                if (updateRewardedVideo.containsKey(adUnit.getName()) && updateRewardedVideo.get(adUnit.getName()))
                    initAdUnitHelper((AdUnitRv) adUnit, false);

                final MaxRewardedAd rewardedAdToLoad = maxRewardedVideo.get(adUnit.getAdUnitId());

                // Null when the unit's id was empty or the unit has been de-initialised.
                if (rewardedAdToLoad == null) return;

                adUnit.setAdRequestTime();


                // Applies only to the unit named VIDEO_1, only with the switch on and a non-empty
                // CPM string. Besides the per-instance parameter, the unit's id is written into an
                // SDK-wide setting.
                if (adUnit.getName().equals("VIDEO_1") && rvPriceFloorSwitch && !rvPriceFloorCPM.isEmpty()) {
                    Log.d(LT, "mediation log: max: video: loading VIDEO_1 with priceFloor: " + rvPriceFloorCPM);
                    // it should be ad unit specific
                    AppLovinSdk.getInstance(Mediation.getInstance().getMActivity()).getSettings().setExtraParameter("disable_b2b_ad_unit_ids", rewardedAdToLoad.getAdUnitId());
                    rewardedAdToLoad.setExtraParameter("jC7Fp", rvPriceFloorCPM);
                }

                Mediation.getInstance().getFeatureController().sendDataBeforeAdLoad();

                // Writes the same SDK-wide setting as the price-floor branch, this time for the
                // current unit, when the custom adapter controller asks for it for the "w2e" flow.
                boolean shouldLoadSequentialForInternalScopedLogic = CustomAdapterController.getInstance().shouldDisableSequentialLoadingForInternalFlowLogic("w2e");
                if (shouldLoadSequentialForInternalScopedLogic) {
                    Log.d("admon", "mediation log: max: customAdapter: turning off sequential loading for RV");
                    AppLovinSdk.getInstance(Mediation.getInstance().getMActivity()).getSettings().setExtraParameter("disable_b2b_ad_unit_ids", adUnit.getAdUnitId());
                }

                ExternalCustomAdapterController.getInstance().processLoadAdEvent(adUnit.getAdUnitId(), "w2e");

                // The APS bid path is taken only when APS rewarded ads are enabled, the unit's
                // psAdType is 3 and APS init is done; in that case loadAd is not called here.
                // Otherwise the SDK loads directly.
                if (MaxAds.getInstance().maxMediationAPS.isAmazonRVAdsEnabled() && adUnit.getPsAdType() == 3 && MaxAds.getInstance().maxMediationAPS.getInitDone())
                    MaxAds.getInstance().maxMediationAPSRewardedVideos.getAmazonRewardedVideoBids(rewardedAdToLoad);
                else
                    rewardedAdToLoad.loadAd();

                Log.d(LT, "mediation log: max: video: " + adUnit.getName() + ": request video");
                // Bookkeeping runs after the request is issued. From here on, checkAndLoad returns
                // early for this unit until its in-progress flag is cleared.
                adUnit.updateDataBeforeRequest(requestReason);
                adUnit.setLoadInProgress(true);
                MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "request", "" + adUnit.getRequestCount(), "");
                Mediation.getInstance().getUnifiedTracking().requestTracking(adUnit, requestReason);
            });
        } catch (Exception e) {
            Log.d(LT, "mediation log: max: video: " + adUnit.getName() + ": exception when loading video " + adUnit.getAdUnitId());
            MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "exception", e.getMessage(), "");
            e.printStackTrace();
            Analytics.logException(e);
        }
    }

    /**
     * Counts units in the rewarded model's map whose SDK instance is not ready; for example, three
     * units with one ready gives 2.
     */
    public int checkVideosToLoadCount() {
        int videosToLoadCount = 0;

        final HashMap<String, AdUnitRv> hashMap = Mediation.getInstance().getRewardedAdModel().getNameToAdUnitMap(1);

        for (Map.Entry<String, AdUnitRv> adUnitNameToAdUnitMapEntrySet : hashMap.entrySet()) {
            AdUnitRv adUnitByName = adUnitNameToAdUnitMapEntrySet.getValue();

            final MaxRewardedAd rewardedAd = maxRewardedVideo.get(adUnitByName.getAdUnitId());

            if (!rewardedAd.isReady()) {
                videosToLoadCount += 1;
            }
        }
        Log.d(LT, "mediation log: max: video: checkVideosToLoadCount: " + videosToLoadCount);

        return videosToLoadCount;
    }

    /**
     * Destroys a unit only when it is neither showing nor loading and has a stored instance. On
     * success it is removed from both maps and from the model, and true is returned; every other
     * case, an exception included, returns false.
     */
    public boolean deInitAdUnit(AdUnit adUnit) {
        boolean isSuccess = false;


        // never destroy the ad unit that is currently showing or loading
        if ((!adUnitIdOfAdPlaying.equals(adUnit.getAdUnitId())) && !adUnit.getLoadInProgress()) {
            try {
                MaxRewardedAd maxRewardedAd = maxRewardedVideo.get(adUnit.getAdUnitId());

                if (maxRewardedAd != null) {
                    maxRewardedAd.destroy();

                    maxRewardedVideo.remove(adUnit.getAdUnitId());
                    updateRewardedVideo.remove(adUnit.getName());

                    Mediation.getInstance().getRewardedAdModel().deInitAdUnit(adUnit);
                    Log.d(LT, "mediation log: max: cait: destroyed RV adUnit successfully " + adUnit.getName());
                    isSuccess = true;
                }
            } catch (Exception e) {
                Analytics.logException(e);
            }
        } else {
            Log.d(LT, "mediation log: max: cait: unable to destroy rv adUnit - either loading or showing " + adUnit.getName());
        }
        return isSuccess;
    }

    /**
     * @return number of currently active ad units
     */
    public int getAdUnitsActive() {
        return maxRewardedVideo.size();
    }

    /**
     * Always returns true, whatever load does.
     */
    public boolean getBids(int adType, String event) {
        load(adType, event);
        return true;
    }

    public boolean getIsAdPlaying() {
        return isAdPlaying;
    }

    public boolean getRewardedVideoPriceFloorSwitch() {
        return rvPriceFloorSwitch;
    }

    public int getTotalAdUnitsAllowed() {
        return maxRVAdUnitAllowedInASession;
    }

    /**
     * Builds an instance and an id-to-name mapping for each unit in the model, marks init as done,
     * sends init tracking, then requests loads for every unit.
     */
    public void init() {

        final HashMap<String, AdUnitRv> hashMap = Mediation.getInstance().getRewardedAdModel().getNameToAdUnitMap(1);

        for (Map.Entry<String, AdUnitRv> nameToAdUnitMapEntrySet : hashMap.entrySet()) {

            AdUnitRv adUnitByName = nameToAdUnitMapEntrySet.getValue();

            initAdUnitHelper(adUnitByName, false);
            Mediation.getInstance().getRewardedAdModel().updateAdUnitIdToNameMap(adUnitByName.getAdUnitId(), adUnitByName.getName());
        }

        isInitDone = true;

        Track.trackCounter("ad_tracking_max", "rewarded_video_init", MediationConstants.AD_MEDIATION_MAX, "", "", "", "", "", "");
        MaxAds.getInstance().sendCustomAdUnitInitTracking("rewarded_video_init");

        // A NoSuchMethodError is caught so that a missing method in the game-specific class at
        // runtime does not stop init before the initial load.
        try {
            AdsGameSpecific.cleanGarbageBeforeAdLoad();
        } catch (NoSuchMethodError e) {
            // Do Nothing
        }

        // Ad type 0 matches every unit in load.
        getBids(0, "initial_request");
    }

    /**
     * Only registers the unit in the model and counts it. Its SDK instance is created later, by
     * init or updateAdUnit.
     */
    public void initAdUnit(AdUnitRv adUnit) {
        Mediation.getInstance().getRewardedAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);
        maxRVAdUnitAllowedInASession += 1;
    }

    /**
     * @param adUnitName name of the ad unit
     * @return true if ad is available to show or not
     */
    public boolean isAdUnitAvailable(String adUnitName) {
        // Returns false before init, for an unknown name, or when no instance is stored. An
        // exception is tracked and also reported as unavailable.
        if (!isInitDone) return false;

        final AdUnit adUnit = Mediation.getInstance().getRewardedAdModel().getAdUnitForName(adUnitName);

        if (adUnit == null) return false;

        try {
            final MaxRewardedAd maxRewardedAd = maxRewardedVideo.get(adUnit.getAdUnitId());

            if (maxRewardedAd == null) return false;

            return maxRewardedAd.isReady();
        } catch (Exception e) {
            MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "exception", "", "");
            Log.d(LT, "mediation log: max: video: is video available exception " + e.getMessage());
            e.printStackTrace();
            Analytics.logException(e);

            return false;
        }
    }

    /**
     * Linear scan by id over the model's name map. The load callbacks use it to ignore results for
     * units that are no longer configured.
     */
    public boolean isAdUnitInUse(String adUnitId) {

        final HashMap<String, AdUnitRv> hashMap = Mediation.getInstance().getRewardedAdModel().getNameToAdUnitMap(1);

        for (Map.Entry<String, AdUnitRv> nameToAdUnitMapEntrySet : hashMap.entrySet()) {

            AdUnit adUnit = nameToAdUnitMapEntrySet.getValue();

            if (adUnitId.equals(adUnit.getAdUnitId())) {
                return true;
            }
        }
        return false;
    }

    public void load(int adType, String requestReason) {
        Log.d(LT, "mediation log: max: call checkRewardedAdUnitsToLoadAd from load");
        final HashMap<String, AdUnitRv> hashMap = Mediation.getInstance().getRewardedAdModel().getNameToAdUnitMap(1);

        for (Map.Entry<String, AdUnitRv> nameToAdUnitMapEntrySet : hashMap.entrySet()) {
            AdUnitRv adUnitByName = nameToAdUnitMapEntrySet.getValue();

            // 0 loads every ad type
            if (adType == 0 || adUnitByName.getPsAdType() == adType) {
                checkAndLoad(adUnitByName, requestReason);
            }
        }
    }

    public void onAdClicked(MaxAd ad) {
        Log.d(LT, "mediation log: max: video: " + ad.getPlacement() + ": clicked");
    }

    public void onAdCollapsed(MaxAd ad) {

    }

    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.d(LT, "mediation log: max: video: " + ad.getPlacement() + ": playback error," + ad.getAdUnitId() + error.toString());
    }

    public void onAdDisplayed(MaxAd ad) {
        Log.d(LT, "mediation log: max: video: " + ad.getPlacement() + ": onAdDisplayed, network "  + ad.getNetworkName());

        final AdUnit adUnit = MaxAds.getInstance().getAdUnitForAdUnitId(ad.getAdUnitId());

        if (null == adUnit) return;

        // View sampling is gated by the memory-tracking switch, but the counter below advances
        // whether the switch is on or not.
        if (Mediation.getInstance().getMemoryTrackingViewSwitch()) {
            if (memoryTrackingViewCount == -1 || memoryTrackingViewCount > Mediation.getInstance().getMemoryTrackingUnderSamplingRate()) {
                MaxAds.getInstance().trackMemoryForUser(adUnit, "show");
                memoryTrackingViewCount = 0;
            }
        }
        memoryTrackingViewCount += 1;
    }

    public void onAdExpanded(MaxAd ad) {

    }

    /**
     * Clears the playing state and the unit's current use, optionally reloads VIDEO_1, then asks
     * MaxAds to load the hidden unit again with reason "view".
     */
    public void onAdHidden(MaxAd ad) {

        final AdUnit adUnit = MaxAds.getInstance().getAdUnitForAdUnitId(ad.getAdUnitId());

        if (null == adUnit) return;

        // Close sampling is not gated by the memory-tracking switch, unlike the view sampling in
        // onAdDisplayed.
        if (memoryTrackingCloseCount == -1 || memoryTrackingCloseCount > Mediation.getInstance().getMemoryTrackingUnderSamplingRate()) {
            MaxAds.getInstance().trackMemoryForUser(adUnit, "close");
            memoryTrackingCloseCount = 0;
        }
        memoryTrackingCloseCount += 1;

        MaxMediationRewardedVideos.isAdPlaying = false;
        MaxMediationRewardedVideos.adUnitIdOfAdPlaying = "";
        adUnit.resetCurrentlyUsedAs();

        // With caching enabled, reLoadRewardedAd rebuilds VIDEO_1, and only when the hidden unit
        // is a different one.
        if (Mediation.getInstance().getMediationRvHandler().isRvCachingEnabledForUser())
            reLoadRewardedAd(adUnit, "RELOAD_SWITCH");

        MaxAds.getInstance().checkAndLoad(adUnit, "view");

        // With button fill enabled, status is reported as loaded when the handler finds any ad
        // available.
        if (Mediation.getInstance().isRVButtonFillEnabledForUser() && Mediation.getInstance().getMediationRvHandler().isAnyAdAvailable(false))
            Mediation.getInstance().updateAdUnitLoadStatus(true, adUnit);

    }

    /**
     * Ignores ids that are no longer in the model's map. Otherwise it reports the failure, clears
     * the unit's CPM and loaded state, and schedules a retry.
     */
    public void onAdLoadFailed(String adUnitId, MaxError error) {

        final AdUnit adUnit = Mediation.getInstance().getRewardedAdModel().getAdUnitForAdUnitId(adUnitId);

        if (!isAdUnitInUse(adUnitId)) {
            Log.d(LT, "mediation log: max: video: " + adUnit.getName() + ": load failure - of invalid adUnit - " + adUnitId);
            return;
        }

        Log.d(LT, "mediation log: max: video: " + adUnit.getName() + ": load failure - " + adUnitId + " - " + error.toString());

        // Tracking key is "id@waterfallName", or "id@" when the error carries no waterfall.
        String adNameAndNetworkName = adUnit.getAdUnitId() + "@";
        if (error.getWaterfall() != null) {
            adNameAndNetworkName += error.getWaterfall().getName();
        }
        // Only the first 50 characters of the error text are sent as the detail.
        MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "load_fail", "" + adUnit.getAdTimeToLoad(), error.toString().substring(0, 50), adNameAndNetworkName);

        String tracking = "ad_tracking_max-" + adUnit.getTrackP() + "-load_fail";
        Track.trackCounter("exception", "", error.toString(), tracking, "", "", "", "", "");


        adUnit.setCpm(0);
        adUnit.setLoaded(false);

        // exponential backoff, capped at 2^6 seconds
        long delayTime = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, adUnit.getRetryAttempt())));
        // Example: retryAttempt 3 gives 2^3 = 8 s, that is 8000 ms; attempt 10 is capped to 2^6 =
        // 64 s.
        Log.d(LT, "mediation log: max: video: " + adUnit.getName() + ": load failure, retry after: " + delayTime + " " + adUnit.getRetryAttempt());

        // The retry passes through checkAndLoad's guards, so it is dropped if the unit is still
        // marked as loading or already has a ready ad.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String retryAdNameAndNetworkName = adUnit.getAdUnitId() + "@";

                if (error.getWaterfall() != null) {
                    retryAdNameAndNetworkName += error.getWaterfall().getName();
                }
                MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "retry", "" + adUnit.getRetryAttempt(), "", retryAdNameAndNetworkName);
                checkAndLoad(adUnit, "retry_request");
            }
        }, delayTime);
    }

    /**
     * Resolves the unit by id and skips units no longer in the model. It then records CPM and
     * loaded state, reports ready status to Mediation, and sends load tracking.
     */
    public void onAdLoaded(MaxAd ad) {

        Log.i(LT, "mediation log: checking onAdLoaded rewarded");
        String adUnitId = ad.getAdUnitId();
        final AdUnit adUnit = Mediation.getInstance().getRewardedAdModel().getAdUnitForAdUnitId(adUnitId);
        if (!isAdUnitInUse(adUnitId)) {
            Log.d(LT, "mediation log: max: video: " + adUnit.getName() + ": " + adUnit.getName() + ": load success - of invalid adUnit - " + adUnitId);
            return;
        }

        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking", "w2e", "loaded", "ad_unit_null", "", "", "", "");
            return;
        }

        // Revenue times 1000 is formatted with US locale so the decimal separator is a point,
        // which parseDouble accepts. For example, 0.0123456789 becomes 12.345679. The value is
        // only logged.
        double revenue = Double.parseDouble(new Formatter(Locale.US).format("%.6f", ad.getRevenue() * 1000).toString());
        Log.d(LT, "mediation log: max: video: onAdLoaded: id " + ad.getAdUnitId() + ", network " + ad.getNetworkName() + " revenue " + revenue);


        String tracking = "load";

        if (memoryTrackingLoadCount == -1 || memoryTrackingLoadCount > Mediation.getInstance().getMemoryTrackingUnderSamplingRate()) {
            MaxAds.getInstance().trackMemoryForUser(adUnit, "load");
            memoryTrackingLoadCount = 0;
        }
        memoryTrackingLoadCount += 1;

        // CPM is stored unrounded, as revenue times 1000.
        adUnit.setCpm(ad.getRevenue() * 1000);
        adUnit.setLoaded(true);
        final MaxRewardedAd maxRewardedAd = maxRewardedVideo.get(adUnitId);

        if (maxRewardedAd == null) return;

        // If the instance is not ready despite the callback, the event is tracked as load_s_fail
        // and Mediation is told the unit is not loaded.
        boolean isReady = maxRewardedAd.isReady();

        if (!isReady) {
            Log.d(LT, "mediation log: max: video: " + adUnit.getName() + ": load success - resetting to default - " + adUnitId);
            tracking = "load_s_fail";
        }

        Mediation.getInstance().updateAdUnitLoadStatus(isReady, adUnit);

        // Data is sent as "timeToLoad@timeFromLastLoad@requestCount".
        String data = adUnit.getAdTimeToLoad() + "@" + adUnit.getTimeFromLastLoad() + "@" + adUnit.getRequestCount();
        String revenueString = ad.getNetworkName() + "@";
        String adNameAndNetworkName = adUnit.getAdUnitId() + "@" + ad.getNetworkPlacement() + "@";

        if (ad.getWaterfall() != null) {
            adNameAndNetworkName += ad.getWaterfall().getName();
        }

        // Here raw revenue is appended with six decimals, not the times-1000 CPM value.
        try {
            Formatter formatter = new Formatter(Locale.US);
            formatter.format("%.6f", ad.getRevenue());
            revenueString += formatter.toString();
            formatter.close();
        } catch (Exception e) {
            Analytics.logException(e);
        }

        MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, tracking, data, revenueString, adNameAndNetworkName);
        MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "load_status", "", adUnit.getName(), adNameAndNetworkName);
    }

    /**
     * Tracks completion with the creative id and network name. It does not touch playing state or
     * the reward flag.
     */
    public void onRewardedVideoCompleted(MaxAd ad) {
        final AdUnit adNameToAdUnitMap = MaxAds.getInstance().getAdUnitForAdUnitId(ad.getAdUnitId());
        if (null == adNameToAdUnitMap) return;

        String adNameAndNetworkName = adNameToAdUnitMap.getAdUnitId() + "@" + ad.getNetworkPlacement() + "@";
        if (ad.getWaterfall() != null) {
            adNameAndNetworkName += ad.getWaterfall().getName();
        }
        MaxAds.getInstance().sendAdTrackingWithAdUnitId(adNameToAdUnitMap, "video_completed", ad.getAdReviewCreativeId(), ad.getNetworkName(), adNameAndNetworkName);
    }

    /**
     * The reward flag and start time are reset before the unit lookup, so they change even for
     * unknown ids. The playing state is set only for known units.
     */
    public void onRewardedVideoStarted(MaxAd ad) {
        videoSeenCompletely = false;
        videoStartedTime = MediationUtil.getCurrentTimestamp();

        Log.d(LT, "mediation log: max: video: " + ad.getPlacement() + ": started, video seen completely: " + videoSeenCompletely);

        final AdUnit adUnit = MaxAds.getInstance().getAdUnitForAdUnitId(ad.getAdUnitId());

        if (null == adUnit) return;

        // These gate deInitAdUnit and are cleared in onAdHidden.
        MaxMediationRewardedVideos.isAdPlaying = true;
        MaxMediationRewardedVideos.adUnitIdOfAdPlaying = adUnit.getAdUnitId();
    }

    /**
     * Only sets the flag and logs; the reward amount is not read.
     */
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        videoSeenCompletely = true;

        Log.d(LT, "mediation log: max: onUserRewarded: " + ad.getPlacement() + ": video completed, video seen completely: " + videoSeenCompletely);
    }

    public void reLoadRewardedAd(AdUnit adUnit, String reason) {
        // reloads VIDEO_1 only when the price floor is off

        if (!getRewardedVideoPriceFloorSwitch() && Mediation.getInstance().getMediationRvHandler().getRewardedVideoReloadSwitch() && !adUnit.getName().equals("VIDEO_1")) {
            final AdUnit rv1AdUnit = Mediation.getInstance().getRewardedAdModel().getAdUnitForName("VIDEO_1");

            if (rv1AdUnit == null) return;

            final MaxRewardedAd rewardedAd = maxRewardedVideo.get(rv1AdUnit.getAdUnitId());

            // The in-progress guard reads the triggering unit, not VIDEO_1; VIDEO_1 then passes
            // through checkAndLoad's own guards.
            if (rewardedAd != null && !adUnit.getLoadInProgress()) {
                // CPM and loaded state are cleared before destroying, so the model does not report
                // the destroyed ad as loaded.
                rv1AdUnit.setCpm(0);
                rv1AdUnit.setLoaded(false);
                rewardedAd.destroy();
                initAdUnitHelper(rv1AdUnit, true);
                checkAndLoad(rv1AdUnit, reason);
            }
        }
    }

    /**
     * Destroys and rebuilds the given unit's instance, then loads it again. It is skipped for
     * null, for a unit still loading, or when no instance is stored. The cast means callers must
     * pass a rewarded unit.
     */
    public void reload(AdUnit adUnit, String reason) {
        Log.d(LT, "mediation log: max: video: reload " + adUnit);

        if (adUnit == null) return;

        if (adUnit.getLoadInProgress()) {
            return;
        }

        final MaxRewardedAd rewardedAd = maxRewardedVideo.get(adUnit.getAdUnitId());

        if (rewardedAd != null) {
            adUnit.setCpm(0);
            adUnit.setLoaded(false);
            rewardedAd.destroy();
            initAdUnitHelper((AdUnitRv) adUnit, true);
            checkAndLoad(adUnit, reason);
        }
    }

    /**
     * Sets only the flag; adUnitIdOfAdPlaying is left unchanged.
     */
    public void setIsAdPlaying(boolean _isAdPlaying) {
        MaxMediationRewardedVideos.isAdPlaying = _isAdPlaying;
    }

    public void setRewardedVideoPriceFloorCPM(final MethodCall call) {
        // The switch is on only for the exact string "1"; a missing argument compares as not
        // equal, so it is off.
        rvPriceFloorSwitch = Objects.equals(call.argument("rewardedVideoCPMFloorSwitch"), "1");
        rvPriceFloorCPM = call.argument("rewardedVideoCPMFloor");

        Log.d(LT, "mediation log: max: video: use price floor " + rvPriceFloorCPM + "  " + rvPriceFloorSwitch);
    }

    /**
     * Returns true once the show has been posted to the UI thread, not when the ad actually
     * appears. Unknown names, units rejected by selective init, and units not ready return false.
     */
    public boolean showAd(String adUnitName) {

        final AdUnitRv adUnit = Mediation.getInstance().getRewardedAdModel().getAdUnitForName(adUnitName);

        if (null == adUnit) return false;

        if (!MaxAds.getInstance().checkAndVerifyAdUnitBasedOnSelectiveInit(adUnit.getAdUnitId())) return false;

        try {
            // Availability is checked on the calling thread. The UI-thread block looks up the
            // instance again, since the entry may be gone by the time it runs.
            if (isAdUnitAvailable(adUnitName)) {
                Log.d(LT, "mediation log: max: video: showing rewarded video for " + adUnitName);
                Mediation.getInstance().getMActivity().runOnUiThread(() -> {
                    try {
                        final MaxRewardedAd maxRewardedAd = maxRewardedVideo.get(adUnit.getAdUnitId());

                        if (null != maxRewardedAd) {
                            // The unit's name is passed as the placement, which the callbacks log
                            // through ad.getPlacement().
                            maxRewardedAd.showAd(adUnit.getName(), Mediation.getInstance().getMActivity());
                        } else {
                            try {
                                Track.trackCounter("ad_tracking_debug", MediationUtil.getAdTypeNameForGamePlacement(adUnit.getCurrentlyUsedAs()), "null_value_tracking", "", adUnit.getName(), "adObj_null", "", "", "");
                            } catch (Exception e) {
                                // mute
                                Analytics.logException(e);
                            }
                        }
                    } catch (Exception e) {
                        Log.d(LT, "mediation log: max: exception when showing video, " + e.getMessage());

                        Analytics.logException(e);
                    }
                });
                Mediation.getInstance().getUnifiedTracking().viewRequest(adUnit);

                // CPM and loaded state are cleared right after posting, before the ad has
                // displayed.
                adUnit.setCpm(0);
                adUnit.setLoaded(false);
                MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "view_request", "", "" + PSUtil.isOnline(), adUnit.getAdUnitId());
                return true;
            } else {
                MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "view_error", "", "" + PSUtil.isOnline(), adUnit.getAdUnitId());
            }
        } catch (Exception e) {
            MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "exception", "", "");

            Log.d(LT, "mediation log: max: video: exception when showing rewarded video -> " + e.getMessage());
            Analytics.logException(e);
        }
        return false;
    }

    /**
     * Ignored before init. It builds a fresh instance without forcing the auto-retry check, then
     * refreshes both model maps for the unit. The cast requires a rewarded unit.
     */
    public void updateAdUnit(AdUnit adUnit) {
        if (!isInitDone) return;

        AdUnitRv adUnitRewardedVideo = (AdUnitRv) adUnit;

        initAdUnitHelper(adUnitRewardedVideo, false);

        RewardedAdModel instance = Mediation.getInstance().getRewardedAdModel();

        instance.updateAdUnitIdToNameMap(adUnitRewardedVideo.getAdUnitId(), adUnitRewardedVideo.getName());
        instance.updateNameToAdUnitMap(adUnitRewardedVideo.getName(), adUnitRewardedVideo);
    }
}
