/*
 * Drives rewarded video ads through the MAX SDK's MaxRewardedAd: it registers ad units, creates
 * one SDK instance per ad unit id, starts loads, shows ads and turns SDK callbacks into reward
 * grants, retries and tracking events. Callers must register units with initAdUnit before init.
 * Init builds the instances and the id-to-name map, sets isInitDone and starts the first round
 * with getBids(0); updateAdUnit, checkAndLoad and loadAdForPlacement do nothing until then. A load
 * is requested on the UI thread in checkAndLoad, and onAdLoaded or onAdLoadFailed settles the
 * in-progress counters. onAdLoadFailed also schedules a delayed retry. For shown ads,
 * onRewardedVideoStarted, onUserRewarded and onAdHidden share the static playback fields that
 * decide whether the reward is granted.
 */
package in.mellavo.admon.src.admonNetwork.max.model;

import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.src.admonNetwork.max.MaxMediationProvider;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.model.AdUnit;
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

/**
 * Keeps all of its state in static fields, so the shared maxRVObj instance and any other instance
 * read and write the same maps and counters.
 */
public class MaxMediationRewardedVideos extends MaxMediationProvider {
    public static MaxMediationRewardedVideos maxRVObj = new MaxMediationRewardedVideos();
    /**
     * Gates loading, availability checks and updateAdUnit; only init sets it, and nothing in this
     * class clears it.
     */
    private static boolean isInitDone = false;
    private static int loadInProgressCount = 0;
    /**
     * Set by onUserRewarded, cleared by onRewardedVideoStarted and by a grant in onAdHidden; read
     * only by onAdHidden.
     */
    private static boolean videoSeenCompletely = false;
    /**
     * Timestamp from PSUtil.getCurrentTimestamp; onAdHidden compares the elapsed difference with 5
     * and 15 in that method's units.
     */
    private static long videoStartedTime = 0;
    private static boolean isPlacementPlaying = false;
    /**
     * Empty when nothing is playing; deInitAdUnit refuses to destroy the unit whose id matches.
     */
    private static String adUnitIdOfPlacementPlaying = "";
    /**
     * Incremented once per initAdUnit call, re-registrations included, and never decremented here.
     */
    private static int maxRVAdUnitAllowedInASession = 0;
    private static String rvPriceFloorCPM = "";
    private static boolean rvPriceFloorSwitch = false;
    /**
     * Pending loads per placement, indexed by AdsGameSpecific.getIndexForPlacementName; only
     * indexes 0 to 3 fit, and callers skip the array when the index is -1.
     */
    private final static int[] loadInProgressArr = new int[4];
    private static boolean isRvShownAsIT = false;
    /**
     * The memory counters start at -1 so the first load, show or close event is always tracked
     * before sampling begins.
     */
    private static int memoryTrackingLoadCount = -1;
    private static int memoryTrackingViewCount = -1;
    private static int memoryTrackingCloseCount = -1;

    /**
     * SDK instances keyed by ad unit id, whereas updateRewardedVideo and adUnitsMap are keyed by
     * placement name.
     */
    private static final HashMap<String, MaxRewardedAd> maxRewardedVideo = new HashMap<>();
    private static final HashMap<String, Boolean> updateRewardedVideo = new HashMap<>();
    private static final HashMap<String, String> adUnitToPlacement = new HashMap<>(); // map for adUnit to placement name mapping
    private static final HashMap<String, AdUnit> adUnitsMap = new HashMap<>();

    /**
     * Skips null or empty ids, so such units never get an instance. Otherwise it fetches the SDK
     * instance for the id, wires the shared provider in as revenue, ad and review listener, and
     * replaces any stored instance for that id.
     */
    private void initAdUnitHelper(AdUnit adUnit) {
        if (adUnit.getAdUnitId() == null || adUnit.getAdUnitId().equals("")) {
            return;
        }
        MaxRewardedAd ad = MaxRewardedAd.getInstance(adUnit.getAdUnitId(), Mediation.mediation.getMActivity());
        ad.setRevenueListener(MaxMediationProvider.maxMediationProvider);
        ad.setListener(MaxMediationProvider.maxMediationProvider);
        ad.setAdReviewListener(MaxMediationProvider.maxMediationProvider);
        maxRewardedVideo.put(adUnit.getAdUnitId(), ad);
        // Clearing the update flag stops checkAndLoad from rebuilding the instance again on the
        // next load.
        updateRewardedVideo.put(adUnit.getName(), false);
    }

    // load functions from here
    /* -------------------------------- Load functions for ad unit----------------------------- */
    @Override
    public void checkAndLoad(AdUnit adUnit) {
        // The hook runs even before init; NoSuchMethodError is swallowed so a game-specific class
        // without this method still loads ads.
        try {
            AdsGameSpecific.cleanGarbageBeforeAdLoad();
        } catch (NoSuchMethodError ex) {
            // ignore
        }
        // Returns before touching any counter, so a pre-init call leaves no pending load behind.
        if (!isInitDone) return;
        try {
            Log.d("WordBliss", "mediation log: max: video: " + adUnit.getName() + ": is loading " + adUnit.getAdUnitId());
            MaxRewardedAd maxRewardedAd = maxRewardedVideo.get(adUnit.getAdUnitId());
            // An ad that is already ready is kept, not reloaded, unless the game has forced a load
            // for this placement name.
            if (maxRewardedAd != null && maxRewardedAd.isReady() && !AdsGameSpecific.adLoadForced.get(adUnit.getName())) {
                Log.d("WordBliss", "mediation log: max: video: " + adUnit.getName() + ": rewarded video not loading - playing or present:" + adUnit.getAdUnitId() + " - " + getIsPlacementPlaying());
                return;
            }
            // Counts loads across all units. onAdLoaded, onAdLoadFailed and a request skipped for a
            // missing instance decrement it, and getBids and load do nothing while it is above 0.
            loadInProgressCount++;
            // An index of -1 means the placement is not tracked per placement, so only the global
            // counter is raised.
            int rvI = AdsGameSpecific.getIndexForPlacementName(adUnit);
            if (rvI != -1) loadInProgressArr[rvI]++;
            sendDebugAdTrackingWithAdUnitId(adUnit, "" + loadInProgressCount);
            // The counters are raised on the calling thread before this posts, so a getBids
            // running in the meantime already sees the load as pending.
            Mediation.mediation.getMActivity().runOnUiThread(() -> {
                // re-create the ad instance if it is flagged for update
                if (updateRewardedVideo.containsKey(adUnit.getName()) && updateRewardedVideo.get(adUnit.getName())) {
                    initAdUnitHelper(adUnit);
                }

                MaxRewardedAd rewardedAdToLoad = maxRewardedVideo.get(adUnit.getAdUnitId());
                // With no instance there will be no load callback, so both increments are undone
                // here instead.
                if (rewardedAdToLoad == null) {
                    loadInProgressCount--;
                    if (rvI != -1) loadInProgressArr[rvI]--;
                    return;
                }
                adUnit.setAdRequestTime();
                // setting price floor
                if(adUnit.getName().equals("VIDEO_1") && rvPriceFloorSwitch && !rvPriceFloorCPM.equals("")) {
                    Log.d("WordBliss","mediation log: max: video: loading VIDEO_1 with priceFloor: " + rvPriceFloorCPM);
                    // Sets an SDK-wide extra parameter that names this instance's ad unit id, then
                    // attaches the floor CPM to the instance itself.
                    AppLovinSdk.getInstance(Mediation.mediation.getMActivity()).getSettings().setExtraParameter("disable_b2b_ad_unit_ids", rewardedAdToLoad.getAdUnitId());
                    rewardedAdToLoad.setExtraParameter("jC7Fp", rvPriceFloorCPM);
                }
                // Ad units of ps ad type 3 go through the bid request path when that path is
                // enabled and initialized; every other case calls loadAd directly.
                if (maxMediationAPS.isAmazonRVAdsEnabled() && adUnit.getPsAdType() == 3 && maxMediationAPS.getInitDone()) {
                    maxMediationAPSRewardedVideos.getAmazonRewardedVideoBids(rewardedAdToLoad);
                } else {
                    rewardedAdToLoad.loadAd();
                }
                Log.d("WordBliss", "mediation log: max: video: " + adUnit.getName() + ": request video");
                // The request count and loadInProgress are updated after the load call;
                // deInitAdUnit reads loadInProgress, and the load callbacks clear it.
                adUnit.incRequestCount();
                adUnit.setLoadInProgress(true);
                sendAdTrackingWithAdUnitId(adUnit, "request", "" + adUnit.getRequestCount(), "");
            });
        } catch (Exception e) {
            Log.d("WordBliss", "mediation log: max: video: " + adUnit.getName() + ": exception when loading video " + adUnit.getAdUnitId());
            sendAdTrackingWithAdUnitId(adUnit, "exception", "" + e.getMessage(), "");
            e.printStackTrace();
            Analytics.logException(e);
        }
    }

    /**
     * Counts registered units whose instance is missing or not ready. For example, with three
     * registered units where only one is ready, the result is 2.
     */
    public int checkVideosToLoadCount() {
        int videoToLoad = 0;
        for (Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet()) {
            AdUnit adUnit = entry.getValue();
            MaxRewardedAd maxRewardedAd = maxRewardedVideo.get(adUnit.getAdUnitId());
            if (maxRewardedAd != null && maxRewardedAd.isReady()) continue;
            videoToLoad += 1;
        }
        Log.d("WordBliss", "mediation log: max: video: checkVideosToLoadCount: " + videoToLoad);
        return videoToLoad;
    }

    /**
     * Returns false when the unit is playing or loading, when it has no instance, or when destroy
     * throws. On success the instance is destroyed and the unit is removed from all four maps.
     */
    public boolean deInitAdUnit(AdUnit adUnit) {
        // cant destroy if the adUnit is being loading on the UI Thread || its playing
        if (adUnitIdOfPlacementPlaying.equals(adUnit.getAdUnitId()) || adUnit.getLoadInProgress()) {
            Log.d("WordBliss", "mediation log: max: cait: unable to destroy rv adUnit - either loading or showing " + adUnit.getName());
            return false;
        }
        try {
            MaxRewardedAd maxRewardedAd = maxRewardedVideo.get(adUnit.getAdUnitId());
            if (maxRewardedAd != null) {
                maxRewardedAd.destroy();
                maxRewardedVideo.remove(adUnit.getAdUnitId());
                adUnitToPlacement.remove(adUnit.getAdUnitId());
                updateRewardedVideo.remove(adUnit.getName());
                adUnitsMap.remove(adUnit.getName());
                Log.d("WordBliss", "mediation log: max: cait: destroyed RV adUnit successfully " + adUnit.getName());
                return true;
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return false;
    }

    @Override
    public AdUnit getAdUnitForAdUnitId(String adUnitId) {
        try {
            String placementName = adUnitToPlacement.get(adUnitId);
            return adUnitsMap.get(placementName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Counts created SDK instances, which can differ from the number of registered units in
     * adUnitsMap.
     */
    public int getAdUnitsActive() {
        return maxRewardedVideo.size();
    }

    /**
     * Returns the live static map, so changes by a caller affect this class's state directly.
     */
    public HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    /**
     * Returns false and does nothing while any load is pending anywhere. Otherwise it hands over
     * to load and returns true.
     */
    public boolean getBids(int placementIndex) {
        if (loadInProgressCount > 0) {
            Log.i("WordBliss", "mediation log: max: video: load already in progress:" + loadInProgressCount);
            return false;
        }
        load(placementIndex);
        return true;
    }

    public boolean getIsPlacementPlaying() {
        return isPlacementPlaying;
    }

    public boolean getIsRvShownAsIT() {
        return isRvShownAsIT;
    }

    public boolean getRewardedVideoPriceFloorSwitch() {
        return rvPriceFloorSwitch;
    }

    /**
     * This is the number of initAdUnit calls so far, not the number of units currently registered.
     */
    public int getTotalAdUnitsAllowed() {
        return maxRVAdUnitAllowedInASession;
    }

    @Override
    public void init() {
        // init all ad units here + put internal parameters for each adUnit in hashmap
        for (Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet()) {
            AdUnit adUnit = entry.getValue();
            initAdUnitHelper(adUnit);
            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        }
        isInitDone = true;
        Track.trackCounter("ad_tracking_max", "rewarded_video_init", AD_MEDIATION_MAX, "", "", "", "", "", "");
        maxMediationProvider.sendCustomAdUnitInitTracking("rewarded_video_init");
        getBids(0);
    }

    /**
     * Re-registering a name overwrites the earlier AdUnit, but the session counter still goes up.
     */
    public void initAdUnit(AdUnit adUnit) {
        // loads adUnit in hash maps
        adUnitsMap.put(adUnit.getName(), adUnit);
        maxRVAdUnitAllowedInASession++;
    }
    /**
     * Scans registered units for a matching id; the load callbacks use it to ignore ids that are
     * no longer registered, such as those removed by deInitAdUnit.
     */
    public boolean isAdUnitInUse(String givenAdUnit) {
        for(Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet()) {
            if (givenAdUnit.equals(entry.getValue().getAdUnitId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isPlacementAvailable(String placementName) {
        if (!isInitDone) return false;
        AdUnit adUnit = adUnitsMap.get(placementName);
        if (adUnit == null) return false;
        try {
            MaxRewardedAd maxRewardedAd = maxRewardedVideo.get(adUnit.getAdUnitId());
            if (maxRewardedAd != null) {
                return maxRewardedAd.isReady();
            }
        } catch (Exception e) {
            sendAdTrackingWithAdUnitId(adUnit, "exception", "", "");
            Log.d("WordBliss", "mediation log: max: video: is video available exception " + e.getMessage());
            e.printStackTrace();
            Analytics.logException(e);
        }
        return false;
    }

    /**
     * True for any id that init or updateAdUnit mapped and deInitAdUnit has not removed.
     */
    public boolean isRewardedVideoAdUnit(String adUnit) {
        return adUnitToPlacement.containsKey(adUnit);
    }

    /**
     * Uses the same global guard as getBids; the choice of which placements to load is left to
     * AdsGameSpecific.checkRewardedPlacementsToLoadAd.
     */
    public void load(int placementIndex) {
        if (loadInProgressCount > 0) {
            Log.d("WordBliss", "mediation log: max: video: in load fn - load already in progress:" + loadInProgressCount);
            return;
        }
        Log.d("WordBliss", "mediation log: max: call checkRewardedPlacementsToLoadAd from load");
        AdsGameSpecific.checkRewardedPlacementsToLoadAd(placementIndex);
    }

    /**
     * Unlike load's global guard, this checks only this placement's pending count. Other
     * placements may still be loading when it calls checkAndLoad.
     */
    public void loadAdForPlacement(AdUnit adUnit) {
        int rvi = AdsGameSpecific.getIndexForPlacementName(adUnit);
        Log.i("WordBliss", "mediation log: max: video load call java side:" + rvi + " - " + adUnit.getName() + " - " + adUnit.getAdUnitId());
        if (rvi == -1) {
            return;
        }
        if (!isInitDone) {
            return;
        }
        // for safety: check for loadInProgress for placement
        if (loadInProgressArr[rvi] > 0) return;
        checkAndLoad(adUnit);
    }
    @Override
    public void onAdClicked(MaxAd ad) {
        Log.d("WordBliss", "mediation log: max: video: " + ad.getPlacement() + ": clicked");
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.d("WordBliss", "mediation log: max: video: " + ad.getPlacement() + ": playback error," + ad.getAdUnitId() +  error.toString());
        Mediation.showRewardedVideoRetry();
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        Log.d("WordBliss", "mediation log: max: video: " + ad.getPlacement() + ": onAdDisplayed, network " + ad.getNetworkName());
        // flag to skip the app open ad on resume after a rewarded video
        AdsGameSpecific.setFlagNotShowAppOpenAdOnResume("RV");
        AdUnit adUnit = maxMediationProvider.getAdUnitForAdUnitId(ad.getAdUnitId());
        if (adUnit == null) return;
        // track memory on client side for rewarded video ad
        if (Mediation.mediation.getMemoryTrackingViewSwitch()) {
            // With sampling rate 3 the counter moves -1→1 (tracked), 2, 3, 4, then 4>3 tracks
            // again, so every fifth display is tracked. The counter advances even when the switch
            // is off.
            if (memoryTrackingViewCount == -1 ||
                    (memoryTrackingViewCount > Mediation.mediation.getMemoryTrackingUnderSamplingRate())) {
                trackMemoryForUser(adUnit, "show");
                memoryTrackingViewCount = 0;
            }
        }
        memoryTrackingViewCount++;
        // tracking volume of user for audio
        trackDeviceVolumePercentage(adUnit.getName(), "start");
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        AdUnit adUnit = maxMediationProvider.getAdUnitForAdUnitId(ad.getAdUnitId());
        if (adUnit == null) return;
        long currentTimeDiff = PSUtil.getCurrentTimestamp() - videoStartedTime;
        Log.d("WordBliss", "mediation log: max: video: " + ad.getPlacement() + ": video closed, " + currentTimeDiff);
        // Grants when the user was rewarded and the elapsed time is at least 5, when the elapsed
        // time exceeds 15 whether or not the user was rewarded, or when the user was rewarded and
        // the mediation ad type is 1. For example, a reward at elapsed 3 with another ad type
        // closes without reward.
        if ((videoSeenCompletely && currentTimeDiff >= 5) || currentTimeDiff > 15 || (videoSeenCompletely && adUnit.getMediationAdType() == 1)) {
            Log.d("WordBliss", "mediation log: max: video: " + ad.getPlacement() + ": video seen completely, so granting reward");
            videoSeenCompletely = false;
            // Resets the flag and the start time after a grant, so a later close reads fresh
            // values unless a new start sets them.
            videoStartedTime = PSUtil.getCurrentTimestamp();
            String trackInformation = adUnit.getAdUnitId() + "@" + ad.getNetworkPlacement();
            sendAdTrackingWithAdUnitId(adUnit, "grant", ad.getAdReviewCreativeId(), ad.getNetworkName(), trackInformation);
            AdsGameSpecific.grantVideoReward();
        } else {
            AdsGameSpecific.rewardedVideoClosed("");
        }
        // track memory on client side for rewarded video ad
        if (memoryTrackingCloseCount == -1 ||
                (memoryTrackingCloseCount > Mediation.mediation.getMemoryTrackingUnderSamplingRate())) {
            trackMemoryForUser(adUnit, "close");
            memoryTrackingCloseCount = 0;
        }
        memoryTrackingCloseCount++;
        // tracking volume of user for audio
        trackDeviceVolumePercentage(adUnit.getName(), "end");
        // Playback is cleared before the reloads below, so deInitAdUnit can act on this unit
        // again.
        isPlacementPlaying = false;
        adUnitIdOfPlacementPlaying = "";
        // reload rewarded ad when video is dismissed
        if (Mediation.mediation.isRvCachingEnabledForUser()) reLoadRewardedAd(adUnit);
        // reset rewarded caching params and keys
        resetCachingParameters();
        // check load rewarded ad unit on close
        maxMediationProvider.checkAndLoad(adUnit);
        // When button fill is enabled and any listed rewarded placement is available, the game's
        // placement load status is refreshed.
        if (Mediation.mediation.isRVButtonFillEnabledForUser() && (
                Mediation.isAnyRVPlacementAvailableNative(Mediation.mediation.getRvColonSeparatedPlacementNames())
        )) {
            AdsGameSpecific.updatePlacementLoadStatus(true, null, true);
        }
    }



    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        loadInProgressCount--;
        AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);
        if(!isAdUnitInUse(adUnitId)) {
            Log.d("WordBliss", "mediation log: max: video: " + (adUnit != null ? adUnit.getName() : "") + ": load failure - of invalid adUnit - " + adUnitId);
            return;
        }
        Log.d("WordBliss", "mediation log: max: video: " + adUnit.getName() + ": load failure - " + adUnitId + " - " + error.toString());
        int rvIndex = AdsGameSpecific.getIndexForPlacementName(adUnit);
        if (rvIndex != -1) loadInProgressArr[rvIndex]--;
        String wayFallResponse = adUnit.getAdUnitId() + "@";
        if (error.getWaterfall() != null) wayFallResponse += error.getWaterfall().getName();
        // Only the first 50 characters of the error text are kept in the load_fail event.
        sendAdTrackingWithAdUnitId(adUnit, "load_fail", "" + adUnit.getAdTimeToLoad(), error.toString().substring(0, 50), wayFallResponse);
        String key = "ad_tracking_max" + "-" + adUnit.getTrackP() + "-load_fail";
        Track.trackCounter("exception", "", error.toString(), key, "", "", "", "", "");
        // update placement load status for no ad found
        updatePlacementLoadStatus(false, adUnit);
        adUnit.incRetryAttempt();
        adUnit.setLoadInProgress(false);
        // Exponential backoff in seconds, 2 to the power of the retry attempt capped at 6. Attempt
        // 1 waits 2 s, attempt 3 waits 8 s, and attempt 6 or later waits 64 s.
        long retryDelay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, adUnit.getRetryAttempt())));
        Log.d("WordBliss", "mediation log: max: video: " + adUnit.getName() + ": load failure, retry after: " + retryDelay + " " + adUnit.getRetryAttempt());
        // The no-argument Handler posts to the looper of the callback's thread. The retry logs the
        // attempt and goes through checkAndLoad, so the ready and forced checks apply again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String wayFallResponse = adUnit.getAdUnitId() + "@";
                if (error.getWaterfall() != null) wayFallResponse += error.getWaterfall().getName();
                sendAdTrackingWithAdUnitId(adUnit, "retry", "" + adUnit.getRetryAttempt(), "", wayFallResponse);
                checkAndLoad(adUnit);
            }
        }, retryDelay);
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        Log.i("WordBliss", "mediation log: checking onAdLoaded rewarded");
        loadInProgressCount--;
        String adUnitId = ad.getAdUnitId();
        AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);
        if(!isAdUnitInUse(adUnitId)) {
            Log.d("WordBliss", "mediation log: max: video: " + (adUnit != null ? adUnit.getName() : "") + ": " + (adUnit != null ? adUnit.getName() : "") + ": load success - of invalid adUnit - " + adUnitId);
            return;
        }
        // Covers an id that is still registered but has no placement-name mapping; the miss is
        // counted as a debug event.
        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking", "w2e", "loaded", "ad_unit_null", "", "", "", "");
            return;
        }
        // track memory on client side for rewarded video ad
        if (memoryTrackingLoadCount == -1 ||
                (memoryTrackingLoadCount > Mediation.mediation.getMemoryTrackingUnderSamplingRate())) {
            trackMemoryForUser(adUnit, "load");
            memoryTrackingLoadCount = 0;
        }
        memoryTrackingLoadCount++;

        adUnit.setAdLoadTime();
        adUnit.setCpm(ad.getRevenue());
        adUnit.setLoadInProgress(false);
        int rvi = AdsGameSpecific.getIndexForPlacementName(adUnit);
        if (rvi != -1) loadInProgressArr[rvi]--;
        adUnit.resetRetryAttempt();
        MaxRewardedAd maxRewardedAd = maxRewardedVideo.get(adUnitId);
        if (maxRewardedAd == null) return;
        boolean isAvailable = maxRewardedAd.isReady();
        String action = "load";
        // A load callback for an instance that is not ready is tracked as load_s_fail and reported
        // as unavailable.
        if (!isAvailable) {
            Log.d("WordBliss", "mediation log: max: video: " + adUnit.getName() + ": load success - resetting to default - " + adUnitId);
            action += "_s_fail";
        }
        Log.d("WordBliss", "mediation log: max: video: " + adUnit.getName() + ": load success - " + adUnitId + " is available " + isAvailable + " " + ad.getRevenue());
        updatePlacementLoadStatus(isAvailable, adUnit);
        // waterfall listing
        String timings = adUnit.getAdTimeToLoad() + "@" + adUnit.getTimeFromLastLoad() + "@" + adUnit.getRequestCount();
        String wayFallResponse = adUnit.getAdUnitId() + "@" + ad.getNetworkPlacement() + "@";
        if (ad.getWaterfall() != null) wayFallResponse += ad.getWaterfall().getName();
        String networkName = ad.getNetworkName() + "@";
        try {
            // Locale.US keeps the decimal point a dot; revenue 0.0123 becomes "0.012300", appended
            // after the network name and "@".
            Formatter formatter = new Formatter(Locale.US);
            formatter.format("%.6f", ad.getRevenue());
            networkName += formatter.toString();
            formatter.close();
        } catch (Exception e) {
            Analytics.logException(e);
        }
        sendAdTrackingWithAdUnitId(adUnit, action, timings, networkName, wayFallResponse);
        sendAdTrackingWithAdUnitId(adUnit, "load_status", "", adUnit.getName(), wayFallResponse);
        // setting lastLoadTs for current adUnit
        adUnit.setLastLoadTime();
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
        AdUnit adUnit = maxMediationProvider.getAdUnitForAdUnitId(ad.getAdUnitId());
        if (adUnit == null) return;
        String wayFallResponse = adUnit.getAdUnitId() + "@" + ad.getNetworkPlacement() + "@";
        if (ad.getWaterfall() != null) wayFallResponse += ad.getWaterfall().getName();
        sendAdTrackingWithAdUnitId(adUnit, "video_completed", ad.getAdReviewCreativeId(), ad.getNetworkName(), wayFallResponse);
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
        // The flag and the start time are reset before the unit lookup, so they change even for
        // ids that do not resolve.
        videoSeenCompletely = false;
        videoStartedTime = PSUtil.getCurrentTimestamp();
        Log.d("WordBliss", "mediation log: max: video: " + ad.getPlacement() + ": started, video seen completely: " + videoSeenCompletely);
        AdUnit adUnit = maxMediationProvider.getAdUnitForAdUnitId(ad.getAdUnitId());
        if (adUnit == null) return;
        // Marks the unit as playing, which blocks deInitAdUnit, and hands the unit to
        // updateForAdView.
        isPlacementPlaying = true;
        adUnitIdOfPlacementPlaying = adUnit.getAdUnitId();
        updateForAdView(adUnit);
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        // Records the reward for onAdHidden to read; the grant itself happens only on close.
        videoSeenCompletely = true;
        Log.d("WordBliss", "mediation log: max: onUserRewarded: " + ad.getPlacement() + ": video completed, video seen completely: " + videoSeenCompletely);
        AdUnit adUnit = maxMediationProvider.getAdUnitForAdUnitId(ad.getAdUnitId());
        if (adUnit == null) return;
        String wayFallResponse = adUnit.getAdUnitId() + "@" + ad.getNetworkPlacement() + "@";
        if (ad.getWaterfall() != null) wayFallResponse += ad.getWaterfall().getName();
        sendAdTrackingWithAdUnitId(adUnit, "grant_approved", ad.getAdReviewCreativeId(), ad.getNetworkName(), wayFallResponse);
    }

    /**
     * After a unit other than VIDEO_1 closes, this destroys and recreates the VIDEO_1 instance and
     * loads it with its CPM reset to 0. It does nothing while the price floor is on, when the
     * backend reload switch is off, or when VIDEO_1 already has a pending load.
     */
    public void reLoadRewardedAd(AdUnit currentAdUnit) {
        // no reload while the price floor is active
        if (getRewardedVideoPriceFloorSwitch()) return;
        boolean reloadRVFromBackend = Mediation.mediation.getRewardedVideoReloadSwitch();
        if (!reloadRVFromBackend || currentAdUnit.getName().equals("VIDEO_1")) return;
        // load rewarded ad here
        String videoAdUnitName = "VIDEO_1";
        AdUnit adUnit = adUnitsMap.get(videoAdUnitName);
        if (adUnit == null) return;
        MaxRewardedAd maxRewardedAd = maxRewardedVideo.get(adUnit.getAdUnitId());
        int rvi = AdsGameSpecific.getIndexForPlacementName(adUnit);
        if (maxRewardedAd != null && loadInProgressArr[rvi] <= 0) {
            adUnit.setCpm(0);
            maxRewardedAd.destroy();
            initAdUnitHelper(adUnit);
            checkAndLoad(adUnit);
        }
    }

    public void setIsPlacementPlaying(boolean value) {
        isPlacementPlaying = value;
    }

    public void setIsRVShownAsIT(boolean value) {
        isRvShownAsIT = value;
    }

    public void setRewardedVideoPriceFloorCPM(MethodCall call) {
        // The switch turns on only when the argument equals the string "1"; the CPM string is
        // stored as passed and read in checkAndLoad for VIDEO_1.
        rvPriceFloorSwitch = Objects.equals(call.argument("rewardedVideoCPMFloorSwitch"), "1");
        rvPriceFloorCPM = call.argument("rewardedVideoCPMFloor");
        Log.d("WordBliss", "mediation log: max: video: use price floor " + rvPriceFloorCPM + "  " + rvPriceFloorSwitch);
    }

    /**
     * Records screen and puzzle info even when no ad can be shown. Returns true once the show is
     * posted to the UI thread, not once the ad appears; the show is skipped if the instance has
     * gone by then.
     */
    public boolean showPlacement(String placementName, String screen, String info) {
        AdUnit adUnit = adUnitsMap.get(placementName);
        if (adUnit == null) return false;
        Mediation.mediation.setScreen(screen);
        Mediation.mediation.setPuzzleInfo(info);
        isRvShownAsIT = false;
        try {
            if (isPlacementAvailable(placementName)) {
                Log.d("WordBliss", "mediation log: max: video: showing rewarded video for " + placementName);
                Mediation.mediation.getMActivity().runOnUiThread(() -> {
                    try {
                        MaxRewardedAd maxRewardedAd = maxRewardedVideo.get(adUnit.getAdUnitId());
                        if (maxRewardedAd != null) {
                            maxRewardedAd.showAd(adUnit.getName());
                        }
                        // set cpm to default
                        adUnit.setCpm(0);
                        sendAdTrackingWithAdUnitId(adUnit, "view_request", "", "" + PSUtil.isOnline(), adUnit.getAdUnitId());
                    } catch (Exception e) {
                        Log.d("WordBliss", "mediation log: max: exception when showing video, " + e.getMessage());
                        e.printStackTrace();
                    }
                });
                return true;
            } else {
                sendAdTrackingWithAdUnitId(adUnit, "view_error", "", "" + PSUtil.isOnline(), adUnit.getAdUnitId());
            }
        } catch (Exception e) {
            sendAdTrackingWithAdUnitId(adUnit, "exception", "", "");
            Log.d("WordBliss", "mediation log: max: video: exception when showing rewarded video -> " + e.getMessage());
            e.printStackTrace();
            Analytics.logException(e);
        }
        return false;
    }

    /**
     * Does nothing before init, not even registration. After init it creates the instance for the
     * unit's current id and adds or overwrites both mappings; nothing is removed here.
     */
    public void updateAdUnit(AdUnit adUnit) {
        if (!isInitDone) return;
        initAdUnitHelper(adUnit);
        adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    /**
     * Expand and collapse events are received but need no handling for rewarded videos.
     */
    @Override
    public void onAdCollapsed(MaxAd ad) {

    }

    @Override
    public void onAdExpanded(MaxAd ad) {

    }
}
