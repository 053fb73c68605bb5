/*
 * Runs interstitial ads through the IronSource LevelPlay SDK for a regular unit keyed
 * "INTERSTITIAL" and a rewarded-backfill unit keyed "RV_BACKFILL", all held in static maps shared
 * by every instance. init registers the stored units, installs one SDK listener and starts a first
 * load. getBids, load and checkAndLoad gate each request on a per-type in-flight counter before
 * requestInterstitial asks either the Amazon bid helper or the SDK for an ad. Listener callbacks
 * find the active unit through placementNameInProgress, which showPlacement sets and onDismissed
 * clears, then update counters, report tracking and, after failures, schedule a backoff retry.
 */
package in.mellavo.admon.src.admonNetwork.ironsource.model;

import android.os.Handler;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.src.admonNetwork.ironsource.IronsourceMediationProvider;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.model.AdUnit;
import in.mellavo.common.Analytics;
import in.mellavo.common.Experiment;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class IronsourceMediationInterstitials extends IronsourceMediationProvider {
    /**
     * Shared instance; since nearly all state is static, any instance reads and writes the same
     * maps, counters and flags.
     */
    public static IronsourceMediationInterstitials ironsourceITObj = new IronsourceMediationInterstitials();

    /**
     * Set only by init; loadAdForPlacement and updateAdUnit return early until it is true.
     */
    private static boolean isInitDone = false;
    /**
     * In-flight load count per psAdType, indexes 0 to 3; checkAndLoad increments the unit's slot
     * and onLoaded or onFailed decrements it, while a psAdType of 0 in getBids means any slot.
     */
    private static final int[] loadInProgressCount = new int[4];
    /**
     * "RV_BACKFILL" makes getAdUnitForInterstitial return the backfill unit; any other value,
     * including empty, selects "INTERSTITIAL".
     */
    private String placementNameInProgress = "";
    private static boolean isPlacementPlaying = false;
    /**
     * Per unit-name flag: when true, requestInterstitial calls initAdUnitHelper, which stores
     * false again.
     */
    private static final HashMap<String, Boolean> updateInterstitials = new HashMap<String,Boolean>();
    /**
     * Maps an ad unit id to its unit name so getAdUnitForAdUnitId can reach adUnitsMap in two
     * lookups.
     */
    private static final HashMap<String, String> adUnitToPlacement = new HashMap<>();
    private static final HashMap<String, AdUnit> adUnitsMap = new HashMap<String, AdUnit>();
    /**
     * Cleared by showPlacement and after each dismiss; when true with RV caching on, dismissing a
     * type 1 unit grants the video reward.
     */
    private static boolean isInterstitialShownAsRewardedVideo = false;

    private static final int IRONSOURCE_AD_TYPE_INTERSTITIAL = 1;

    /**
     * Runs on the UI thread, posted by checkAndLoad. The request time is stamped before either
     * path, and the request count is raised and tracked whichever path is taken.
     */
    private void requestInterstitial(AdUnit adUnit){

        String abId = adUnit.getName();

        if( updateInterstitials.containsKey(abId) && updateInterstitials.get(abId)) {
            initAdUnitHelper(adUnit);
        }

        adUnit.setAdRequestTime();
        // With Amazon ads enabled and initialized, the load is left to the Amazon bid helper
        // instead of a direct SDK load.
        if(ironsourceMediationAPS.isAmazonAdsEnabled() && ironsourceMediationAPS.getInitDone()) {
            ironsourceMediationAPSVideoInterstitials.getAmazonInterstitialBids();
        }
        else{
            IronSource.loadInterstitial();
        }
        adUnit.incRequestCount();
        sendAdTrackingWithAdUnitId(adUnit,"request","" + adUnit.getRequestCount(), "");
    }


    /**
     * Exits before SDK init, while an ad is on screen, or when an ad is already ready and this
     * unit name is not marked in adLoadForced. Otherwise the counter goes up before the request is
     * posted, so getBids and load refuse further loads of this type until a callback brings it
     * back down.
     */
    private void checkAndLoad(AdUnit adUnit) {
        Log.i("WordBliss", "mediation log: ironsource: interstitial: checkAndLoad IT "+ isIronsourceInitDone());
        try {
            if (!isIronsourceInitDone()) {
                return;
            }
            Log.d("WordBliss", "mediation log: ironsource: interstitial: is loading "+adUnit.getAdUnitId());
            if (getIsPlacementPlaying() || (IronSource.isInterstitialReady() && !AdsGameSpecific.adLoadForced.get(adUnit.getName()))) {
                Log.d("WordBliss", "mediation log: ironsource: interstitial: not loading - playing or present:" + adUnit + " - " + getIsPlacementPlaying());
                return;
            }

            loadInProgressCount[adUnit.getPsAdType()]++;
            sendDebugAdTrackingWithAdUnitId(adUnit,""+loadInProgressCount[adUnit.getPsAdType()]);
            Mediation.mediation.getMActivity().runOnUiThread(() -> requestInterstitial(adUnit));
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Retry attempt 0 waits 1 s, attempt 3 waits 8 s, attempt 10 is capped at 64 s; the retry goes
     * through getBids so the in-flight guard still applies.
     */
    private void scheduleRetry(AdUnit adUnit) {
        // Exponentially higher delay for each retry, capped at 2^6 seconds.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, adUnit.getRetryAttempt())));

        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        getBids(IRONSOURCE_AD_TYPE_INTERSTITIAL);
                    }
                }, delayMillis);
    }

    /**
     * Sums all four slots; getBids uses the total only when asked for psAdType 0.
     */
    private int getTotalLoadInProgress() {
        int totalLoads = 0;
        for(int psAdType: loadInProgressCount){
            totalLoads += psAdType;
        }
        return totalLoads;
    }

    private void initAdUnitHelper(AdUnit adUnit) {
        updateInterstitials.put(adUnit.getName(), false);
    }

    /**
     * One listener serves every interstitial callback; none of them name a unit, so each handler
     * resolves it through getAdUnitForInterstitial.
     */
    private void initializeInterstitialListener() {
        IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {
            @Override
            public void onAdReady(AdInfo adInfo) {
                Log.d("WordBliss", "mediation log: ironsource: interstitial: listener: got call in interstitial ad ready");
                onLoaded(adInfo);
            }
            @Override
            public void onAdLoadFailed(IronSourceError ironSourceError) {
                Log.d("WordBliss", "mediation log: ironsource: interstitial: listener got call in interstitial ad load failed");
                onFailed(ironSourceError);
            }
            @Override
            public void onAdOpened(AdInfo adInfo) {
                Log.d("WordBliss", "mediation log: ironsource: interstitial: listener got call in interstitial ad opened");
                onShown(adInfo);
            }

            @Override
            public void onAdShowSucceeded(AdInfo adInfo) {
                Log.d("WordBliss", "mediation log: ironsource: interstitial: listener got call in interstitial ad show success");
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                Log.d("WordBliss", "mediation log: ironsource: interstitial: listener got call in interstitial ad show failed");
                AdUnit adUnit = getAdUnitForInterstitial();
                String adNetwork = adInfo.getAdNetwork();
                // A network name "N" gives the label "N@" followed by the error string; a null or
                // empty network leaves just the error string.
                if(adNetwork != null && !adNetwork.equals("")) adNetwork += "@";
                else adNetwork = "";
                adNetwork += getErrorStringForTracking(ironSourceError);
                sendAdTrackingWithAdUnitId(adUnit,"view_fail", "" + adUnit.getAdTimeToShow(), adNetwork);
                // Asks for a fresh type 1 load after a failed show.
                getBids(IRONSOURCE_AD_TYPE_INTERSTITIAL);
            }

            @Override
            public void onAdClicked(AdInfo adInfo) {
                Log.d("WordBliss", "mediation log: ironsource: interstitial: listener got call in interstitial ad clicked");
                onClicked(adInfo);
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                Log.d("WordBliss", "mediation log: ironsource: interstitial: listener got call in interstitial ad closed");
                onDismissed(adInfo);
            }
        });
    }

    /**
     * Type 0 walks every registered unit; any other type only the units whose psAdType matches.
     */
    private void load(int psAdType) {
        if (loadInProgressCount[psAdType] > 0) {
            Log.i("WordBliss", "mediation log: ironsource: interstitial: in load fn - load already in progress:" + loadInProgressCount[psAdType]);
            return;
        }

        for (HashMap.Entry<String, AdUnit> entry : adUnitsMap.entrySet()) {
            AdUnit au = entry.getValue();
            if (psAdType != 0 && au.getPsAdType() != psAdType) {
                continue;
            }
            checkAndLoad(au);
        }
    }

    /**
     * Clears the playing flag and placement name first, so later loads are no longer blocked and
     * callbacks fall back to the "INTERSTITIAL" unit.
     */
    private void onDismissed(AdInfo adInfo){

        AdUnit AdUnit = getAdUnitForInterstitial();
        isPlacementPlaying = false;
        placementNameInProgress = "";

        // Without a unit the reward is still granted, and tracking and reload are skipped.
        if(AdUnit == null) {
            AdsGameSpecific.grantVideoReward();
            return;
        }

        // Rewarded backfill, or an interstitial shown in place of a rewarded video, grants the reward
        if(AdUnit.getPsAdType() == 3 || (Mediation.mediation.isRvCachingEnabledForUser() &&
                AdUnit.getPsAdType() == 1 && isInterstitialShownAsRewardedVideo)){
            AdsGameSpecific.grantVideoReward();
        } else {
            // A plain interstitial notifies the game of the dismissal; types other than 1 and 3
            // get neither call.
            if(AdUnit.getPsAdType() == 1) {
                AdsGameSpecific.interstitialAdDismiss();
            }
        }
        setIsInterstitialShownAsRewardedVideo(false);

        sendAdTrackingWithAdUnitId(AdUnit, "close", "",adInfo.getAdNetwork());

        trackMemoryForUser();
        trackDeviceVolumePercentage(AdUnit.getName(), "end");

        try {
            // Reloads at once only when the variant parses to 0; a non-numeric variant throws
            // NumberFormatException, which is printed, and no reload happens.
            if (Integer.parseInt(Experiment.getChosenVariant("psciRenderRateInterstitials")) == 0) {
                getBids(getAdUnitForInterstitial().getPsAdType());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }


    @Override
    public AdUnit getAdUnitForAdUnitId(String adUnitId){
        try{
            String pName = adUnitToPlacement.get(adUnitId);
            return adUnitsMap.get(pName);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public AdUnit getAdUnitForInterstitial(){
        if(placementNameInProgress.equals("RV_BACKFILL")){
            return getAdUnitForRVBackfill();
        }
        return adUnitsMap.get("INTERSTITIAL");
    }

    public AdUnit getAdUnitForRVBackfill(){
        if(adUnitsMap.containsKey("RV_BACKFILL")) {
            return adUnitsMap.get("RV_BACKFILL");
        }
        return null;
    }

    public HashMap<String,AdUnit> getAdUnitsMap(){
        return adUnitsMap;
    }

    /**
     * Returns false when blocked, true after calling load. With counts [0,1,0,0], getBids(0) and
     * getBids(1) are refused while getBids(3) goes ahead.
     */
    public boolean getBids(int psAdType){
        int totalLoads = getTotalLoadInProgress();
        if(psAdType == 0 && totalLoads > 0){
            Log.i("WordBliss", "mediation log: ironsource: interstitial: load already in progress:" + totalLoads);
            return false;
        }
        if(loadInProgressCount[psAdType] > 0){
            Log.i("WordBliss", "mediation log: ironsource: interstitial: load already in progress - for psAdType:" + psAdType + " - " + loadInProgressCount[psAdType]);
            return false;
        }
        load(psAdType);
        return true;
    }

    public boolean getIsInterstitialShownAsRewardedVideo(){
        return isInterstitialShownAsRewardedVideo;
    }

    public boolean getIsPlacementPlaying() {
        return isPlacementPlaying;
    }

    public String getPlacementNameInProgress(){
        return placementNameInProgress;
    }

    @Override
    public void init(){
        for (HashMap.Entry<String, AdUnit> entry : adUnitsMap.entrySet()) {
            AdUnit AdUnit = entry.getValue();
            initAdUnitHelper(AdUnit);
            adUnitToPlacement.put(AdUnit.getAdUnitId(), AdUnit.getName());
        }
        isInitDone = true;
        initializeInterstitialListener();
        getBids(IRONSOURCE_AD_TYPE_INTERSTITIAL);
    }

    public void initAdUnit(AdUnit adUnit){
        // Only stores the unit; its flag and id mapping are added later by init.
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    @Override
    public boolean isPlacementAvailable(String placementName) {
        // The placement name is ignored; readiness comes from the SDK's single interstitial state.
        return IronSource.isInterstitialReady();
    }

    public void loadAdForPlacement(AdUnit adUnit) {
        int psAdType = adUnit.getPsAdType();
        // Only types 1 to 3 are accepted, which also keeps the index inside loadInProgressCount.
        if (psAdType <= 0 || psAdType >= loadInProgressCount.length) {
            return;
        }

        if (!isInitDone) {
            return;
        }

        if (loadInProgressCount[psAdType] > 0) {
            return;
        }

        checkAndLoad(adUnit);

    }

    public void onClicked(AdInfo adInfo) {
        sendAdTrackingWithAdUnitId(getAdUnitForInterstitial(), "click","", adInfo.getAdNetwork());
    }

    /**
     * Decrements the counter, marks the unit unavailable, reports the failure and bumps the retry
     * attempt. The retry is scheduled on the UI thread because scheduleRetry builds a Handler on
     * the calling thread's Looper.
     */
    public void onFailed(IronSourceError ironSourceError) {
        AdUnit adUnit = getAdUnitForInterstitial();

        if(adUnit == null){
            Track.trackCounter("debug", "ad_tracking_is", "interstitial","fail", "ad_unit_null", "", "", "", "");
            return;
        }

        loadInProgressCount[adUnit.getPsAdType()]--;
        Log.i("WordBliss", "mediation log: ironsource: interstitial: failed to load " + loadInProgressCount[adUnit.getPsAdType()] +" - " + ironSourceError);

        updatePlacementLoadStatus(false, adUnit);

        String errorStr = getErrorStringForTracking(ironSourceError);

        sendAdTrackingWithAdUnitId(adUnit, "load_fail", "" + adUnit.getAdTimeToLoad(), errorStr);

        adUnit.incRetryAttempt();
        sendAdTrackingWithAdUnitId(adUnit, "retry", "" + adUnit.getRetryAttempt(), "");
        Mediation.mediation.getMActivity().runOnUiThread(() -> scheduleRetry(adUnit));
    }

    public void onLoaded(AdInfo adInfo) {

        AdUnit adUnit = getAdUnitForInterstitial();

        if(adUnit == null){
            Track.trackCounter("debug", "ad_tracking_is", "interstitial","loaded", "ad_unit_null", "", "", "", "");
            return;
        }

        trackMemoryForUser();

        loadInProgressCount[adUnit.getPsAdType()]--;
        Log.i("WordBliss", "mediation log: ironsource: interstitial: is loaded " + loadInProgressCount[adUnit.getPsAdType()] +" - " + adUnit.getAdUnitId());
        Boolean isInterstitialAvail = IronSource.isInterstitialReady();

        adUnit.resetRetryAttempt();
        // Availability is read back from the SDK and recorded against the backfill unit.
        updatePlacementLoadStatus(isInterstitialAvail, getAdUnitForRVBackfill());
        // Format is "<timeToLoad>@<timeFromLastLoad>@<requestCount>"; the load timestamps are set
        // after tracking, so timeFromLastLoad is measured from the previous load.
        String time_string = adUnit.getAdTimeToLoad() + "@" + adUnit.getTimeFromLastLoad() +  "@" + adUnit.getRequestCount();
        String ad_unit_name = adUnit.getAdUnitId() + "@" + adInfo.getInstanceId();

        sendAdTrackingWithAdUnitId(adUnit, "load", time_string, adInfo.getAdNetwork(), ad_unit_name);
        sendAdTrackingWithAdUnitId(adUnit, "load_status", "", adUnit.getName(), ad_unit_name);

        adUnit.setAdLoadTime();
        adUnit.setCpm(adInfo.getRevenue());
        adUnit.setLastLoadTime();
    }

    public void onShown(AdInfo adInfo) {
        // Set before the unit lookup, so checkAndLoad blocks loads even when no unit is found.
        isPlacementPlaying = true;
        AdUnit adUnit = getAdUnitForInterstitial();
        if(adUnit == null){
            return;
        }
        // Last view time is read here before setLastViewTime overwrites it.
        String time_string = adUnit.getAdTimeToShow() + "@" + adUnit.getLastViewTime() + "@" + adUnit.getRequestCount();
        String ad_unit_name = adUnit.getAdUnitId() + "@" + adInfo.getInstanceId();
        sendAdTrackingWithAdUnitId(adUnit, "view", time_string, adInfo.getAdNetwork(), ad_unit_name);
        adUnit.setLastViewTime();
        updateForAdView(adUnit);

        trackMemoryForUser();
        trackDeviceVolumePercentage(adUnit.getName(), "start");
    }

    public void setIsInterstitialShownAsRewardedVideo(boolean renderRate){
        isInterstitialShownAsRewardedVideo = renderRate;
    }

    public boolean showPlacement(String placementName, String screen, String puzzleInfo){
        // Stored before the unit lookup so this call and every later callback resolve the matching
        // unit.
        this.placementNameInProgress = placementName;

        Mediation.mediation.setScreen(screen);
        Mediation.mediation.setPuzzleInfo(puzzleInfo);
        // Callers that need rewarded handling must set the flag again after this call.
        setIsInterstitialShownAsRewardedVideo(false);
        AdUnit adUnit = getAdUnitForInterstitial();
        boolean isPlacementAvail = isPlacementAvailable(placementName);

        if(isPlacementAvail) {
            Log.d("WordBliss", "mediation log: ironsource: interstitial: is ready and is shown");
            sendAdTrackingWithAdUnitId(adUnit,"view_request", "",""+PSUtil.isOnline());
            // The show is posted to the UI thread, so the return value reflects readiness at call
            // time, not whether the ad opened.
            Mediation.mediation.getMActivity().runOnUiThread(IronSource::showInterstitial);
        } else {
            Log.d("WordBliss", "mediation log: ironsource: interstitial: is not ready and not shown");
            sendAdTrackingWithAdUnitId(adUnit, "not_available", "" + (adUnit != null ? adUnit.getAdTimeToLoad() : ""), ""+PSUtil.isOnline());
        }

        if(isPlacementAvail && adUnit != null) {
            // CPM is zeroed once a show has been requested for an existing unit.
            adUnit.setCpm(0.0);
        }

        return isPlacementAvail;
    }

    public void updateAdUnit(AdUnit adUnit){
        // Ignored before init; afterwards the unit is written to all three maps, where initAdUnit
        // writes only adUnitsMap.
        if (!isInitDone) {
            return;
        }
        initAdUnitHelper(adUnit);
        adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        adUnitsMap.put(adUnit.getName(), adUnit);
    }
}
