/*
 * Runs a per-ad-type waterfall that loads ad placements one at a time and keeps the results as
 * live (requested) and loaded pairs of placement config and network. startWaterfall increments the
 * stored waterfall request id and reads the user's historic CPM. It skips the leading placements
 * priced above a ceiling, then schedules loadNextPlacement on a one-thread executor at a fixed
 * delay. loadNextPlacement ends the iteration at the list end, at a placement already loaded or
 * below a floor; otherwise it hands the placement to the subclass's loadAdForPlacement. Load,
 * failure, display and hide callbacks move or destroy pairs and call restartWaterfall, and most
 * steps report through CustomAdapterController.sendPSCustomAdapterTracking. The request lists, the
 * index and isWFRunning are shared between callers and the executor thread; only some methods are
 * synchronized.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external;

import android.util.Log;
import android.util.Pair;

import com.applovin.mediation.adapter.MaxAdapterError;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.PlacementInfo;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.runtime.CustomAdapterRuntimes;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.userData.CustomAdapterUserData;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.ExternalCustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.NetworkInterface;
import in.mellavo.admon.src.supplemental.MediationConstants;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses provide loadAdForPlacement and destroyRequest; all waterfall sequencing, thresholds
 * and tracking are handled here on top of those two.
 */
public abstract class PSCustomAdapterAdListener {

    /**
     * Ad type key passed to every runtimes lookup and tracking call; the value "banner" also
     * changes the restart rules in onAdDisplayed and onAdHidden.
     */
    String adTypeTrackingName;
    protected final CustomAdapterRuntimes runtimes;
    /**
     * Index in currentWFConfig of the last placement attempted; -1 means none, and because
     * loadNextPlacement pre-increments, the first load then uses index 0.
     */
    protected int currentWFRequestIndex = -1;
    /**
     * Ordered placement list walked by the waterfall; startWaterfall does nothing while it is null
     * or empty.
     */
    List<PlacementInfo> currentWFConfig;
    /**
     * Guards against overlapping iterations: startWaterfall and restartWaterfall return early
     * while it is true, and handleWaterFallCompletion acts only while it is true.
     */
    protected boolean isWFRunning = false;
    /**
     * Passed as the last field of the click, view, view_fail and close events, and reset to ""
     * after a hide or a display failure.
     */
    protected String reqTrackS = "";
    protected String reqTrackF = "";
    /**
     * Id of the running iteration, read back from user data right after startWaterfall increments
     * it; it is part of the key in requestTrackingDetails.
     */
    int currentWFRid = -1;
    /**
     * Set by startWaterfall and cleared on the first loadNextPlacement that reaches the load step,
     * so start tracking and wFStartTime happen once per iteration.
     */
    Boolean isFreshWaterfallStart = false;
    /**
     * True when the previous iteration ended by running out of placements or by hitting the floor;
     * it selects "retry_iteration" rather than "new_iteration" in the start event.
     */
    Boolean prevIterationWFEndReached = false;
    /**
     * Request-id snapshots, all equal to the stored id at construction, so the differences
     * reported by sendRequestCompareTracking start at 0.
     */
    int wFRidAtRequestExternal = -1;
    int wFRidAtConsumption = -1;
    int wFRidAtSessionStart = -1;
    /**
     * Historic CPM average for the ad type; -1 disables both ceiling and floor checks.
     */
    double historicCpm = -1;
    long wFStartTime = 0;
    /**
     * Value of currentWFRequestIndex after the ceiling skip, used to turn absolute indexes into
     * positions within the iteration.
     */
    int wFStartRequestIndex = -1;
    String wFTypeOnStart = "";
    /**
     * Pairs that have been requested but not yet loaded; the oldest is at index 0 and is the one
     * dropped when the live limit is reached.
     */
    protected List<Pair<PlacementInfo, NetworkInterface>> liveRequests;
    /**
     * Pairs whose ad has loaded; the min/max CPM searches and the not-shown counting walk this
     * list.
     */
    protected List<Pair<PlacementInfo, NetworkInterface>> loadedRequests;
    /**
     * Per loaded pair, the future that destroys it once the flush time runs out;
     * cancelScheduledDestroy looks entries up here.
     */
    protected HashMap<Pair<PlacementInfo, NetworkInterface>, ScheduledFuture<?>> scheduledDestroy;
    protected Pair<PlacementInfo, NetworkInterface> currentShownRequest;
    /**
     * A single thread, so the waterfall task and the timed destroy tasks never run at the same
     * time as each other.
     */
    ScheduledExecutorService scheduledExecutorService;
    protected ScheduledFuture<?> mainScheduler;
    /**
     * Seconds before the next iteration's first load; startWaterfall resets it to 1 or doubles it
     * up to 64 after each use, and onAdLoaded sets it to 0.
     */
    protected int scheduleInitialDelay;
    /**
     * Keyed "placementId::rid" with values "duration::status", read back by
     * fireWaterFallIterationTracking.
     */
    HashMap<String, String> requestTrackingDetails;
    /**
     * Per ad unit, entries of the form "requestId::true|false::duration" collected by
     * appendPsIdLoadStatus and reported by sendRequestTracking.
     */
    ConcurrentHashMap<String, List<String>> psIdLoadStatus;
    /**
     * Loaded pairs listed here get a higher not-shown limit in incrementAdNotShownAndDestroy.
     */
    List<Pair<PlacementInfo, NetworkInterface>> adUnitsLoadAcknowledged;
    Runnable mainSchedulerTask;
    /**
     * The three request-id snapshots are all seeded from the stored id for this ad type, and the
     * initial start delay comes from runtime config.
     */
    PSCustomAdapterAdListener(String adType)
    {
        adTypeTrackingName = adType;
        liveRequests = new ArrayList<>();
        loadedRequests = new ArrayList<>();
        scheduledDestroy = new HashMap<>();
        requestTrackingDetails = new HashMap<>();
        psIdLoadStatus = new ConcurrentHashMap<>();
        adUnitsLoadAcknowledged = new ArrayList<>();
        CustomAdapterController controller = CustomAdapterController.getInstance();
        runtimes = controller.getCustomAdapterRuntimes();
        scheduleInitialDelay = runtimes.getExternalFlowWaterfallStartTimeGap(adTypeTrackingName);
        wFRidAtSessionStart = controller.getCustomAdapterUserData().getExternalWFRequestIdForAdType(adTypeTrackingName);
        wFRidAtRequestExternal = wFRidAtSessionStart;
        wFRidAtConsumption = wFRidAtSessionStart;
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
    }

    /**
     * Called as the last step of loadNextPlacement with the placement at currentWFRequestIndex.
     */
    abstract void loadAdForPlacement(final PlacementInfo placementInfo);
    /**
     * The boolean result decides, in onAdLoaded's timed destroy, whether the waterfall is
     * restarted afterwards.
     */
    abstract boolean destroyRequest(Pair<PlacementInfo, NetworkInterface> pair, boolean shouldLoadNext, String destroyReason);
    /**
     * On the first call for an ad unit there is no list yet, so a request_ping success event is
     * sent and a new list is started. Each call then appends one entry, e.g. request "r7",
     * success, 1200 gives "r7::true::1200".
     */
    public void appendPsIdLoadStatus(String adUnitId, String requestId, boolean isSuccess, long loadDuration)
    {
        try {
            List<String> status = psIdLoadStatus.get(adUnitId);
            if(status == null)
            {
                status = new ArrayList<>();
                String trackingDetails = adUnitId + "@" + requestId + "@" + getEncodedRequestIdForAdUnit(adUnitId) + "@";
                CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external",
                        adTypeTrackingName,
                        "request_ping",
                        "",
                        "success",
                        "",
                        trackingDetails);
            }
            String loadedCPM = "";
            if(isSuccess && getMaxCpmLoadedRequest()!=null)
                loadedCPM = String.valueOf(getMaxCpmLoadedRequest().first.getCpm());

            String currentReq = requestId + "::" + (isSuccess? "true" : "false")+ "::" + loadDuration;
            status.add(currentReq);
            // Storing the list again is what registers the newly created list for a first-seen ad
            // unit.
            psIdLoadStatus.put(adUnitId, status);
        }catch (Exception e)
        {
            // Failures are only logged to analytics, so a bad entry never reaches the caller.
            String info = "mediation log: max: customAdapter: external: appendPsIdLoadStatus: error: " + Arrays.toString(e.getStackTrace());
            Analytics.logException(new Exception(info));
        }
    }

    /**
     * Returns the first live pair whose placement id matches, or null when none does.
     */
    protected synchronized Pair<PlacementInfo, NetworkInterface> getLiveRequestForPlacementId(String placementId) {
        for(Pair<PlacementInfo, NetworkInterface> pair : liveRequests) {
            if (pair.first.getPlacementId().equals(placementId)) {
                return pair;
            }
        }
        return null;
    }

    /**
     * Linear scan with a strict "<", so ties keep the earliest pair: CPMs 2.0, 1.5, 1.5 give the
     * pair at position 1. Returns null for an empty list or on any exception.
     */
    protected synchronized Pair<PlacementInfo, NetworkInterface> getMinCpmLoadedRequest() {
        try {
            if (loadedRequests.isEmpty()) {
                return null;
            }

            Pair<PlacementInfo, NetworkInterface> minPair = loadedRequests.get(0);
            double minCpm = loadedRequests.get(0).first.getCpm();

            for (Pair<PlacementInfo, NetworkInterface> pair : loadedRequests) {
                if (pair.first.getCpm() < minCpm) {
                    minCpm = pair.first.getCpm();
                    minPair = pair;
                }
            }
            return minPair;
        }catch (Exception e)
        {
            Log.d("admon", "mediation log: customAdapter: external: exception in getting min cpm placement " + e.getMessage());
            String info = "mediation log: max: customAdapter: external: getMinCpmLoadedRequest: error: "+ e;
            Analytics.logException(new Exception(info));
            return null;
        }
    }

    /**
     * Same scan with ">", so the earliest of equal highest CPMs wins; null when nothing is loaded.
     */
    protected synchronized Pair<PlacementInfo, NetworkInterface> getMaxCpmLoadedRequest() {
        try {
            if (loadedRequests.isEmpty()) {
                return null;
            }

            Pair<PlacementInfo, NetworkInterface> maxPair = loadedRequests.get(0);
            double maxCpm = loadedRequests.get(0).first.getCpm();

            for (Pair<PlacementInfo, NetworkInterface> pair : loadedRequests) {
                if (pair.first.getCpm() > maxCpm) {
                    maxCpm = pair.first.getCpm();
                    maxPair = pair;
                }
            }
            return maxPair;
        }catch (Exception e)
        {
            Log.d("admon", "mediation log: customAdapter: external: exception in getting max cpm loaded placement " + e.getMessage());
            String info = "mediation log: max: customAdapter: external: getMaxCpmLoadedRequest: error: "+ e;
            Analytics.logException(new Exception(info));
            return null;
        }
    }





    /**
     * cancel(false) lets an already running destroy task finish; the map entry is removed whether
     * or not a future existed.
     */
    protected void cancelScheduledDestroy(Pair<PlacementInfo, NetworkInterface> request) {
        ScheduledFuture<?> future = scheduledDestroy.get(request);
        if (future != null) {
            future.cancel(false);
        }
        scheduledDestroy.remove(request);
    }

    /**
     * Per-iteration tracking entries are dropped before each new iteration starts.
     */
    void clearPlacementDataForWaterFallIteration()
    {
        try {
            requestTrackingDetails.clear();
        }catch (Exception e)
        {
            String info = "mediation log: max: customAdapter: external: clearPlacementDataForWaterFallIteration: error: "+ e;
            Analytics.logException(new Exception(info));
        }
    }
    /**
     * No-op unless an iteration is running. isWFRunning must be false before
     * restartWaterfall(false) runs, otherwise the restart would return early and no new iteration
     * would be scheduled.
     */
    void handleWaterFallCompletion( )
    {
        if(!isWFRunning)
            return;
        mainScheduler.cancel(false);
        isWFRunning = false;
        Log.i("admon", "mediation log: max: customAdapter: external: waterfall stopped");

        fireWaterFallIterationTracking(currentWFRid);
        sendWFLoadFailTracking();
        restartWaterfall(false);
    }
    /**
     * Walks the config in order and collects the tracked entries for reqID. Placements with no
     * entry are skipped, and the walk stops at a malformed entry or right after the first
     * "load_success" entry, so a loaded placement is the last one reported.
     */
    void fireWaterFallIterationTracking(int reqID)
    {
        try
        {
            List<String> placementIds = new ArrayList<>();
            List<String> loadDurations = new ArrayList<>();
            List<String> isSuccess = new ArrayList<>();
            boolean isAnyRequestLoaded = false;
            for(PlacementInfo placementInfo : currentWFConfig)
            {
                String placementId = placementInfo.getPlacementId();
                String trackingDetails = requestTrackingDetails.get(placementId + "::" + reqID);
                if(trackingDetails == null)
                    continue;
                String[] detailSplit = trackingDetails.split("::");
                if(detailSplit.length < 2)
                    break;
                placementIds.add(placementId);
                loadDurations.add(detailSplit[0]);
                isSuccess.add(detailSplit[1]);
                if(detailSplit[1].equals("load_success"))
                {
                    isAnyRequestLoaded = true;
                    break;
                }
            }

            // Records the iteration that last sent request_external tracking, for the difference
            // reported by sendRequestCompareTracking.
            wFRidAtRequestExternal = currentWFRid;
            double cMultiplier = runtimes.getExternalFlowCeilMultiplier(adTypeTrackingName);
            double fMultiplier = runtimes.getExternalFlowFloorMultiplier(adTypeTrackingName);
            double ceiVal = -1, floorVal = -1;

            // Applying ceil
            if(cMultiplier!=-1 && historicCpm != -1)
                ceiVal = cMultiplier*historicCpm;

            //Applying floor
            if(fMultiplier!=-1 && historicCpm != -1)
                floorVal = fMultiplier*historicCpm;

            String uniqueDetails = reqID
                    + "@" + (isAnyRequestLoaded? "true" : "false")
                    + "@" + (ceiVal==-1? "0@0" : "1@" + ceiVal)
                    + "@" + (floorVal==-1? "0@0" : "1@" + floorVal);

            CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external",
                    adTypeTrackingName,
                    "request_external",
                    String.join("@", placementIds),
                    String.join("@", loadDurations),
                    String.join("@", isSuccess),
                    uniqueDetails);
            Log.i("admon", "mediation log: customAdapter: external: Sending waterfall iteration completion tracking");
        }catch (Exception e)
        {
            Log.d("admon", "mediation log: max: customAdapter: Error in sending waterfall iteration tracking: " + e);
            String info = "mediation log: max: customAdapter: external: fireWaterFallIterationTracking: error: "+ e;
            Analytics.logException(new Exception(info));
        }
    }

    /**
     * Reasons mentioning the custom network name or "custom event" (case-insensitive) are ignored.
     * Otherwise every loaded ad's not-shown count goes up by one, and ads at or over the limit are
     * destroyed. With a limit of 3 and an increment of 2, an acknowledged ad goes at 5.
     */
    public void incrementAdNotShownAndDestroy(String destroyReason)
    {
        if(destroyReason.toLowerCase().contains("PS Custom Network".toLowerCase()) ||
                destroyReason.toLowerCase().contains("custom event"))
            return;
        List<Pair<PlacementInfo, NetworkInterface>> requestsToDestroy = new ArrayList<>();
        for(Pair<PlacementInfo, NetworkInterface> pair : loadedRequests)
        {
            pair.second.incrementNotShownCount();
            int notShown = pair.second.getNotShowCount();
            int destroyLimit = runtimes.getExternalFlowLoadedAdNotShownCount(adTypeTrackingName);
            if(adUnitsLoadAcknowledged.contains(pair))
                destroyLimit += runtimes.getExternalFlowLoadSuccessIncrementValue(adTypeTrackingName);
            // A count of -1 is never treated as over the limit.
            if(notShown!=-1 &&  notShown >= destroyLimit)
            {
                requestsToDestroy.add(pair);
            }
        }

        boolean destroyOccurred = false;
        // Destroys happen after the scan over loadedRequests, not inside it, and the waterfall
        // restarts only if at least one ad was destroyed.
        for(Pair<PlacementInfo, NetworkInterface> pair : requestsToDestroy)
        {
            destroyOccurred = true;
            destroyRequest(pair, true, "not_shown_threshold");
        }
        if(destroyOccurred)
        {
            restartWaterfall(true);
        }
    }
    /**
     * Advances currentWFRequestIndex past the leading placements whose CPM exceeds historicCpm ×
     * ceiling multiplier. Example: ceiling 2.0 × 1.5 = 3.0 and CPMs 5, 4, 3, 2 set the index to 1,
     * so the next load is index 2. Nothing changes when the first CPM is already at or below the
     * ceiling.
     */
    void incrementWFIndexForCeil()
    {
        try {
            Log.d("admon", "mediation log: max: customAdapter: historicCpm: Applying ceil.");
            if (historicCpm == -1)
                return;

            double cMultiplier = runtimes.getExternalFlowCeilMultiplier(adTypeTrackingName);
            if(cMultiplier == -1)
            {
                Log.d("admon", "mediation log: max: customAdapter: historicCpm: ceil multiplier -1, returning.");
                return;
            }
            int i = 0;
            while (i < currentWFConfig.size()) {
                PlacementInfo placementInfo = currentWFConfig.get(i);
                if (placementInfo.getCpm()<=historicCpm*cMultiplier)
                    break;
                currentWFRequestIndex = i;
                i++;
            }
            // The logged start point is the index the next loadNextPlacement will use.
            Log.d("admon", "mediation log: max: customAdapter: historicCpm: start point for waterfall after ceil application is: "+(currentWFRequestIndex+1) + " Ceil Value: " + (historicCpm*cMultiplier));
        }catch (Exception e)
        {
            String info = "mediation log: max: customAdapter: external: incrementValidWFForCeil: error: "+ e;
            Analytics.logException(new Exception(info));
        }
    }

    /**
     * Matches on placement id, not on pair identity; returns false for a null placement or id.
     */
    boolean isPlacementLoaded(PlacementInfo placementInfo) {
        if (loadedRequests.isEmpty()) {
            return false;
        }

        if (placementInfo == null || placementInfo.getPlacementId() == null) {
            return false;
        }

        for (Pair<PlacementInfo, NetworkInterface> pair : loadedRequests) {
            if (pair != null && pair.first != null && pair.first.getPlacementId().equals(placementInfo.getPlacementId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Order matters: end-of-list, then already loaded, then floor; each ends the iteration through
     * handleWaterFallCompletion. Only then is the live-request cap enforced and the request made.
     */
    protected synchronized void loadNextPlacement()
    {
        currentWFRequestIndex++;
        if (currentWFRequestIndex >= currentWFConfig.size()) {
            prevIterationWFEndReached = true;
            handleWaterFallCompletion();
            return;
        }

        // Ends the iteration instead of requesting a placement already held in loadedRequests.
        if (isPlacementLoaded(currentWFConfig.get(currentWFRequestIndex))) {
            handleWaterFallCompletion();
            return;
        }

        double fMultiplier = runtimes.getExternalFlowFloorMultiplier(adTypeTrackingName);
        PlacementInfo placementInfo = currentWFConfig.get(currentWFRequestIndex);
        // Computed unconditionally but applied only when both values are set: historic 2.0 × floor
        // multiplier 0.5 gives 1.0, so a 0.8 placement ends the iteration.
        double floorVal = historicCpm * fMultiplier;

        Log.d("admon", "mediation log: max: customAdapter: historicCpm: Checking floor: Floor value: "
                + floorVal + " current cpm: " + placementInfo.getCpm());

        if (historicCpm != -1 && fMultiplier != -1 && placementInfo.getCpm() < floorVal) {

            Log.d("admon", "mediation log: max: customAdapter: historicCpm: User hit cpm floor stopping waterfall. marking waterfall completion");
            prevIterationWFEndReached = true;
            handleWaterFallCompletion();
            return;
        }

        //destroy if live requests are above limit
        if(liveRequests.size() >= runtimes.getExternalFlowMaxLiveRequest(adTypeTrackingName)) {
            // At the cap, the oldest live request is recorded as "live_request_threshold" with its
            // elapsed time and destroyed without loading a replacement, making room for the new
            // one.
            String placementId = liveRequests.get(0).first.getPlacementId();
            double time = MediationUtil.getTimeDifference(liveRequests.get(0).second.getLoadRequestTime());
            createRequestTrackingDetails(placementId,currentWFRid,time, "live_request_threshold");
            destroyRequest(liveRequests.get(0), false, "");
        }

        // Start tracking reports the first placement actually requested in this iteration, along
        // with whether the previous iteration ran out.
        if(isFreshWaterfallStart)
        {
            PlacementInfo pInfo = currentWFConfig.get(currentWFRequestIndex);
            wFTypeOnStart = prevIterationWFEndReached ? "retry_iteration" : "new_iteration";
            CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external",
                    adTypeTrackingName,
                    "request_external_start",
                    pInfo.getPlacementId(),
                    "",
                    wFTypeOnStart,
                    String.valueOf(currentWFRid));
            isFreshWaterfallStart = false;
        }

        // Cleared only after the start event has used it.
        prevIterationWFEndReached = false;
        loadAdForPlacement(currentWFConfig.get(currentWFRequestIndex));
    }

    /**
     * A second call for the same placement and rid overwrites the earlier entry.
     */
    void createRequestTrackingDetails(String placementId, int requestId, double loadDuration,String status)
    {
        try {
            String id =  placementId + "::" + requestId ;
            String loadTime = loadDuration + "::" + status ;
            requestTrackingDetails.put(id, loadTime);
        }catch (Exception e)
        {
            String info = "mediation log: max: customAdapter: external: createRequestTrackingDetails: error: "+ e;
            Analytics.logException(new Exception(info));
        }
    }

    /**
     * Replaces any running schedule. The first run comes after initialDelay seconds, and later
     * runs come the configured gap after the previous run finishes. The task stamps wFStartTime
     * only while the iteration is still fresh.
     */
    void createMainWaterfallScheduler(int initialDelay)
    {
        if(mainScheduler!=null)
            mainScheduler.cancel(false);


        // The TimerTask is used only as a Runnable for the executor.
        mainSchedulerTask = new TimerTask() {
            @Override
            public void run() {
                if(isFreshWaterfallStart)
                    wFStartTime = MediationUtil.getCurrentTimestampMs();
                loadNextPlacement();
            }
        };
        mainScheduler = scheduledExecutorService.scheduleWithFixedDelay(mainSchedulerTask, initialDelay,
                runtimes.getExternalFlowNextLineRequestGap(adTypeTrackingName),
                TimeUnit.SECONDS);
    }
    /**
     * Ids that are not among the live requests are ignored. Otherwise the load is tracked, the
     * pair moves from live to loaded and the waterfall stops. A timed destroy is then scheduled
     * for the pair.
     */
    public synchronized void onAdLoaded(String psPlacementId)
    {
        if(psPlacementId == null || psPlacementId.isEmpty())
            return;
        String toPrint = "mediation log: customAdapter: external: ad load success received for: " +psPlacementId ;
        Log.d("admon", toPrint);
        Pair<PlacementInfo,NetworkInterface> loadedPair = getLiveRequestForPlacementId(psPlacementId);
        if(loadedPair == null)
        {
            // placement id not found among live requests
            return;
        }
        if(loadedPair.first == null)
        {
            return;
        }
        // Position within the iteration: with wFStartRequestIndex -1, the placement at index 0
        // reports 1; with a start of 1, index 3 reports 2.
        int index = currentWFConfig.indexOf(loadedPair.first);
        index = index - wFStartRequestIndex;
        // Two durations: since the iteration started, and since this placement was requested.
        String timeDiff = MediationUtil.getTimeDifference(wFStartTime) + "@" +
                MediationUtil.getTimeDifference(loadedPair.second.getLoadRequestTime());
        String requestDetails = loadedPair.first.getPlacementId() +"@" + index + "@" +
                currentWFRid;
        CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external",
                adTypeTrackingName,
                "load",
                loadedPair.first.getNetworkName(),
                timeDiff,
                String.valueOf(loadedPair.first.getCpm()),
                requestDetails);


        // Sent while the pair is still in liveRequests and before the lists change.
        fireWaterFallIterationTracking(currentWFRid);
        // A zero delay makes the next iteration start immediately; startWaterfall then moves the
        // delay back to 1.
        scheduleInitialDelay = 0;
        loadedRequests.add(loadedPair);
        liveRequests.remove(loadedPair);


        //stop waterfall
        mainScheduler.cancel(false);
        // Stopped directly rather than through handleWaterFallCompletion, so no load_fail event is
        // sent and no new iteration is started here.
        isWFRunning =false;
        Log.i("admon", "mediation log: customAdapter: external: waterfall stopped now");

        // When a third ad is held, the lowest-CPM one is passed to destroyRequest; that can be the
        // pair that just loaded.
        if(loadedRequests.size() > 2)
        {
            Log.d("admon", "mediation log: customAdapter: external: more than two placements loaded");
            Pair<PlacementInfo, NetworkInterface> minCpmRequest = getMinCpmLoadedRequest();
            if(minCpmRequest!=null)
                destroyRequest(minCpmRequest, true, "max_ads_loaded");
        }

        // After the flush time the pair is destroyed under this object's lock, so it cannot
        // interleave with the synchronized methods. The waterfall restarts only when
        // destroyRequest returns true.
        ScheduledFuture<?> tempScheduler = scheduledExecutorService.schedule(()->{
            synchronized (PSCustomAdapterAdListener.this) {
                boolean loadNext = destroyRequest(loadedPair, true, "time_limit_threshold");
                if(loadNext)
                    restartWaterfall(true);
            }
        }, runtimes.getExternalFlowLoadedAdFlushTime(adTypeTrackingName), TimeUnit.SECONDS);
        // Kept so cancelScheduledDestroy can stop this timer.
        scheduledDestroy.put(loadedPair, tempScheduler);

    }
    public void onAdLoadFailed(String psPlacementId)
    {
        // The failed request is destroyed. If it was the latest one attempted, the scheduler is
        // rebuilt with no delay, so the next placement is requested at once instead of after the
        // gap. Failures of older live requests leave the timing alone.
        try{            Pair<PlacementInfo, NetworkInterface> request = getLiveRequestForPlacementId(psPlacementId);
            if(request == null)
            {
                // placement id not found among live requests
                return;
            }
            destroyRequest(request, false, "");
            int requestIndex = currentWFConfig.indexOf(request.first);
            if(requestIndex == currentWFRequestIndex)
                createMainWaterfallScheduler(0);
            return;
        }catch (Exception e)
        {
            String info = "mediation log: max: customAdapter: external: onAdLoadFailed: error: "+ e;
            Analytics.logException(new Exception(info));
        }

    }
    /**
     * Counts the placements tried in this iteration: a start index of -1 and an end index of 4
     * (past a 4-entry list) give 4 - (-1) - 1 = 4.
     */
    void sendWFLoadFailTracking()
    {
        String timeTaken = String.valueOf(MediationUtil.getTimeDifference(wFStartTime));
        String uniqueDetails = "" + "@" +(currentWFRequestIndex -wFStartRequestIndex -1) +"@" + currentWFRid;
        CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external",
                adTypeTrackingName,
                "load_fail",
                "",
                timeTaken,
                wFTypeOnStart,
                uniqueDetails);
    }
    /**
     * The network name is left empty when nothing is marked as shown.
     */
    protected void onAdClicked()
    {
        String networkName = "";
        if(currentShownRequest!=null)
            networkName = currentShownRequest.first.getNetworkName();
        CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external",
                adTypeTrackingName,
                "click",
                networkName,
                "",
                "",
                reqTrackS);
    }

    /**
     * Does nothing when no request is shown. Otherwise it sends view_fail with the error and the
     * time since load success. It then destroys the shown request, clears the tracking strings and
     * restarts with shouldLoadNext set.
     */
    protected void onAdDisplayFailed(MaxAdapterError error)
    {
        try {
            if(currentShownRequest == null)
                return;
            CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external",
                    adTypeTrackingName,
                    "view_fail",
                    currentShownRequest.first.getNetworkName(),
                    error.getMessage(),
                    String.valueOf(MediationUtil.getTimeDifference(currentShownRequest.second.getLoadSuccessTime())),
                    reqTrackS);
        }catch (Exception e)
        {
            String info = "mediation log: max: customAdapter: external: " + adTypeTrackingName +": onAdDisplayFailed: error: " + e;
            Analytics.logException(new Exception(info));
        }
        destroyRequest(currentShownRequest, false, "");
        reqTrackS = "";
        reqTrackF = "";
        restartWaterfall(true);
    }
    /**
     * For non-banner types with restart-on-close enabled and a network in
     * MediationConstants.restartOnCloseNetworks, the restart is left to onAdHidden. Every other
     * display restarts the waterfall right away.
     */
    protected void onAdDisplayed()
    {
        try {
            if(currentShownRequest == null)
                return;
            CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external",
                    adTypeTrackingName,
                    "view",
                    currentShownRequest.first.getNetworkName(),
                    reqTrackF,
                    String.valueOf(MediationUtil.getTimeDifference(currentShownRequest.second.getLoadSuccessTime())),
                    reqTrackS);
        }catch (Exception e)
        {
            String info = "mediation log: max: customAdapter: external:" + adTypeTrackingName +": onAdDisplayed: error: " + e;
            Analytics.logException(new Exception(info));
        }
        if(!adTypeTrackingName.equals("banner") && runtimes.getExternalFlowRestartOnCloseValue(adTypeTrackingName) && MediationConstants.restartOnCloseNetworks.contains(currentShownRequest.first.getNetworkName()))
            return;

        restartWaterfall(true);
    }
    /**
     * The close event is sent even with nothing shown, using an empty network name. The shown
     * request is destroyed, and a restart happens only in the case onAdDisplayed skipped.
     */
    protected void onAdHidden()
    {
        try {
            String networkName = "";
            if(currentShownRequest!=null)
                networkName = currentShownRequest.first.getNetworkName();
            CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external",
                    adTypeTrackingName,
                    "close",
                    networkName,
                    "",
                    "",
                    reqTrackS);
        }catch (Exception e)
        {
            String info = "mediation log: max: customAdapter: external: " + adTypeTrackingName +": onAdHidden: error: " + e;
            Analytics.logException(new Exception(info));
        }
        reqTrackS = "";
        reqTrackF = "";
        
        if(currentShownRequest == null)
            return;
        destroyRequest(currentShownRequest, false, "");
        if(!adTypeTrackingName.equals("banner") && runtimes.getExternalFlowRestartOnCloseValue(adTypeTrackingName) && MediationConstants.restartOnCloseNetworks.contains(currentShownRequest.first.getNetworkName()))
            restartWaterfall(true);
    }
    /**
     * The consumption snapshot is updated even when an iteration is running, and the method then
     * returns without other changes. Otherwise every live request is destroyed, the index is reset
     * to -1 and a new iteration starts, which applies the start-delay backoff.
     */
    protected void restartWaterfall(boolean shouldLoadNext)
    {
        if(shouldLoadNext)
            wFRidAtConsumption = currentWFRid;
        if(isWFRunning)
            return;
        // Iterates a copy, so changes destroyRequest makes to liveRequests do not disturb the
        // loop.
        List<Pair<PlacementInfo, NetworkInterface>> tempList = new ArrayList<>(liveRequests);
        for(Pair<PlacementInfo, NetworkInterface> pair : tempList)
            destroyRequest(pair, false, "");
        tempList.clear();
        Log.d("admon", "mediation log: max: customAdapter: external: restarting waterfall now");
        currentWFRequestIndex = -1;
        startWaterfall(false);
    }
    /**
     * Details are "adUnit@requestId@encodedId@placementId", plus the network name and CPM.
     */
    public void sendLoadMaxSuccessTracking(String adUnitId, String requestId, Pair<PlacementInfo, NetworkInterface> pair)
    {
        try {
            String uniqueDetails = adUnitId + "@" + requestId + "@" + getEncodedRequestIdForAdUnit(adUnitId) + "@" + pair.first.getPlacementId();
            CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external",
                    adTypeTrackingName,
                    "load_max",
                    pair.first.getNetworkName(),
                    "",
                    String.valueOf(pair.first.getCpm()),
                    uniqueDetails);
        }catch (Exception e)
        {
            String info = "mediation log: max: customAdapter: external: sendLoadMaxSuccessTracking: error: " + e;
            Analytics.logException(new Exception(info));
        }
    }
    /**
     * Reports what is loaded when an ad unit asks for an ad: network names and CPMs, or CPM "-1"
     * and "false@0" when nothing is loaded.
     */
    public void sendRequestCompareTracking(String adUnitId)
    {
        try {
            List<String> placementIds = new ArrayList<>();
            List<String> cpm = new ArrayList<>();
            String loadInfo = "";
            if (loadedRequests.isEmpty()) {
                loadInfo = "false" + "@" + "0";
                cpm.add("-1");
            } else {
                for (Pair<PlacementInfo, NetworkInterface> request : loadedRequests) {
                    placementIds.add(request.first.getNetworkName());
                    cpm.add(String.valueOf(request.first.getCpm()));
                }
                loadInfo = "true" + "@" + loadedRequests.size();
            }


            // Example: external snapshot 12, session start 10, current rid 13 and consumption 12
            // give "...@2@1@" followed by the ad unit's load count.
            String uniqueDetails = adUnitId + "@@" +
                    getEncodedRequestIdForAdUnit(adUnitId) + "@" +
                    (wFRidAtRequestExternal - wFRidAtSessionStart) + "@" +
                    (currentWFRid - wFRidAtConsumption) + "@" +
                    ExternalCustomAdapterController.getInstance().getLoadCountForAdUnit(adUnitId);

            CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external",
                    adTypeTrackingName,
                    "request_compare",
                    String.join("@", placementIds),
                    String.join("@", cpm),
                    loadInfo,
                    uniqueDetails);
        }catch (Exception e)
        {
            String info = "mediation log: max: customAdapter: external: sendRequestCompareTracking: error: " + e;
            Analytics.logException(new Exception(info));
        }
    }

    /**
     * Returns -1 with nothing shown. Otherwise it returns the network's actual shown CPM for the
     * ad unit, falling back to the configured CPM when that is -1.
     */
    public double getShownPlacementCpm(String adUnitId)
    {
        if(currentShownRequest == null)
            return -1;
        double value = currentShownRequest.second.getActualShownCpm(adUnitId);
        if(value==-1)
            return currentShownRequest.first.getCpm();
        return value;
    }

    /**
     * With no status list, it sends request_ping "fail" with the timeout flag and stops. Otherwise
     * it sends all entries joined by "@". Example: "r1::false::900" and "r2::true::1100" give
     * "r1@r2", "false@true", "900@1100", and requestId "r2", the last success. The list itself is
     * removed only by resetPsIdRequestData.
     */
    public synchronized void sendRequestTracking(String adUnitId, boolean timeout)
    {
        try {
            List<String> status = psIdLoadStatus.get(adUnitId);
            if(status == null)
            {
                String info = adUnitId + "@@" + getEncodedRequestIdForAdUnit(adUnitId)+ "@";
                CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external",
                        adTypeTrackingName,
                        "request_ping",
                        "",
                        "fail",
                        timeout ? "true" : "false",
                        info);
                return;
            }
            List<String> requestIds = new ArrayList<>();
            List<String> success = new ArrayList<>();
            List<String> loadDuration = new ArrayList<>();

            String requestId = "";
            String loadedCPM = "0";


            for(String data : status)
            {
                // Null entries are reported through a debug event and skipped.
                if(data == null)
                {
                    List<String> data_status = psIdLoadStatus.get(adUnitId);
                    CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external",
                            adTypeTrackingName, "send_request_tracking_debug",
                            "", "", (data_status == null? "true" : "false"), "false");

                    continue;
                }
                String[] splitData = data.split("::");
                // Entries with fewer than three fields are dropped from the report.
                if(splitData.length <3)
                    continue;

                requestIds.add(splitData[0]);
                success.add(splitData[1]);
                loadDuration.add(splitData[2]);
                if(splitData[1].equals("true"))
                {
                    requestId = splitData[0];
                }
            }
            // Loaded CPM is the highest among loaded ads, or "0" when nothing is loaded.
            if(getMaxCpmLoadedRequest()!=null)
            {
                loadedCPM = String.valueOf(getMaxCpmLoadedRequest().first.getCpm());
            }

            String info = adUnitId + "@" + requestId + "@" + getEncodedRequestIdForAdUnit(adUnitId)+ "@" + loadedCPM;

            CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external",
                    adTypeTrackingName,
                    "request",
                    String.join("@", requestIds),
                    String.join("@", success),
                    String.join("@", loadDuration),
                    info);
        }catch (Exception e)
        {
            Log.i("admon", "mediation log: max: customAdapter: external: Request tracking ERROR: " + e);
            Analytics.logException(e);
        }
    }
    /**
     * Does nothing while running or without a config. The start delay used is the value before the
     * update at the end. The next iteration's delay becomes 1 after an external request or a zero
     * delay, and otherwise doubles up to 64: 4, 8, 16, 32, 64, 64.
     */
    public void startWaterfall(boolean firedByExternalRequest)
    {
        if(isWFRunning)
            return;
        if(currentWFConfig == null || currentWFConfig.isEmpty())
        {
            return;
        }
        //Clear previous data
        clearPlacementDataForWaterFallIteration();

        //Increment request index for this iteration
        CustomAdapterUserData customAdapterUserData = CustomAdapterController.getInstance().getCustomAdapterUserData();
        customAdapterUserData.incrementExternalWFRequestIdForAdType(adTypeTrackingName);
        currentWFRid = customAdapterUserData.getExternalWFRequestIdForAdType(adTypeTrackingName);
        // Set before scheduling, so a second call made before the first load returns early.
        isWFRunning = true;

        Log.d("admon", "mediation log: max: customAdapter: external: scheduling new waterfall iteration for adType: " + adTypeTrackingName);
        isFreshWaterfallStart = true;
        // The ceiling skip must run before wFStartRequestIndex is recorded, so relative positions
        // count from the first placement actually eligible.
        historicCpm = ExternalCustomAdapterController.getInstance().getHistoricCpmAverage(adTypeTrackingName);
        String toPrint = "current historic cpm for user is: " + historicCpm + " adType: " + adTypeTrackingName ;
        Log.d("admon", "mediation log: max: customAdapter: historicCpm: " + toPrint);
        incrementWFIndexForCeil();
        wFStartRequestIndex = currentWFRequestIndex;
        createMainWaterfallScheduler(scheduleInitialDelay);
        if(firedByExternalRequest || scheduleInitialDelay==0)
            scheduleInitialDelay = 1;
        else
            scheduleInitialDelay = Math.min(scheduleInitialDelay*2, 64);
    }

    /**
     * Delegates to the shared user data for the encoded request id of an ad unit.
     */
    public String getEncodedRequestIdForAdUnit(String adUnitId)
    {
        return CustomAdapterController.getInstance().getCustomAdapterUserData().getEncodedRequestIdForAdUnit(adUnitId);
    }

    /**
     * Does nothing for an ad unit with no collected statuses; otherwise it drops them and sends a
     * stack_cleared event.
     */
    public void resetPsIdRequestData(String adUnitId)
    {
        List<String> status = psIdLoadStatus.get(adUnitId);
        if(status == null)
            return;
        psIdLoadStatus.remove(adUnitId);
        CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external",
                adTypeTrackingName,"stack_cleared",
                "","","",
                adUnitId+"@@" + getEncodedRequestIdForAdUnit(adUnitId)+"@@")
        ;

    }
}
