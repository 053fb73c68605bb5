/*
 * Rewarded-ad side of the custom adapter's external flow. It starts rewarded loads on external
 * network managers chosen by network name, and it answers AppLovin MAX load requests by checking
 * the best loaded ad against the CPM configured for the MAX ad unit. It shows that ad when MAX
 * asks for a display and relays the network's show callbacks to the MAX-side listener. Request
 * bookkeeping (live, loaded and acknowledged pairs, scheduled destroys, tracking strings) lives in
 * fields and helpers inherited from PSCustomAdapterAdListener. The expected order is a load
 * through loadAdForPlacement, then processLoadRequest, then processDisplayRequest, and show
 * callbacks are relayed only between a display request and the matching hide or display failure.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.applovin.mediation.adapter.MaxAdapterError;

import in.mellavo.admon.multiMediation.AdmobCustomAdapter.EcaRewardedAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.ExternalFlowWCConfig;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.PlacementInfo;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.ExternalCustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.NetworkInterface;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.bidMachine.BidMachineAdsManager;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.chartboost.ChartboostAdsManager;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.fyber.FyberAdsManager;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.google.GoogleAdsManager;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.inMobi.InMobiAdsManager;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.ironSource.IronSourceAdsManager;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.unity.UnityAdsManager;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.verve.VerveAdsManager;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.vungle.VungleAdsManager;
import in.mellavo.admon.src.model.DeviceInfo;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

/**
 * One shared instance, handed out by getInstance, serves every rewarded request in the external
 * flow.
 */
public class PSCustomAdapterRewardedAdListener extends PSCustomAdapterAdListener  {

    /**
     * Created by the first getInstance call that finds a config, then reused; getInstance never
     * passes a newer config to an existing instance, so the video config captured in the
     * constructor stays.
     */
    private static PSCustomAdapterRewardedAdListener instance;
    /**
     * MAX-side listener for the ad now on screen; it is set only in processDisplayRequest and
     * cleared after a hide or a display failure, and every show callback returns early while it is
     * null. Load results go to the listener passed into processLoadRequest, not to this field.
     */
    private EcaRewardedAdListener rewardedListener;

    /**
     * Passes the fixed label "w2e" to the parent and keeps only the video part of the external
     * flow config as the current waterfall config.
     */
    PSCustomAdapterRewardedAdListener(ExternalFlowWCConfig externalFlowWCConfig) {
        super("w2e");
        currentWFConfig = externalFlowWCConfig.getVideoConfig();
    }

    /**
     * Returns null when the controller has no external flow config or when the lookup throws, so
     * callers must check for null. The config check runs before the instance check, so even an
     * existing instance is withheld while the config is null.
     */
    public static PSCustomAdapterRewardedAdListener getInstance() {
        try {
            ExternalFlowWCConfig externalFlowWCConfig = CustomAdapterController.getInstance().getCustomAdapterExternalFlowWCConfig();
            if (externalFlowWCConfig == null) {
                Log.d("admon", "mediation log: max: customAdapter: external: Get Instance called on null");
                return null;
            }
            if (instance == null) {
                instance = new PSCustomAdapterRewardedAdListener(externalFlowWCConfig);
            }
            return instance;
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: getInstance: error: " + e));
            return null;
        }
    }
    
    private void setRewardedListener(EcaRewardedAdListener listener) {
        this.rewardedListener = listener;
    }

    /**
     * Synchronized so concurrent destroys of the same pair don't interleave the collection
     * updates. It returns false for a null pair or any exception. If destroyRewarded throws, the
     * pair stays in every collection and its scheduled destroy is not cancelled.
     */
    @Override
    synchronized boolean destroyRequest(Pair<PlacementInfo, NetworkInterface> pair, boolean useFullFlush, String flushReason) {
        if (pair == null) {
            return false;
        }

        try {
            Log.i("admon", "mediation log: max: customAdapter: external: rewarded: Destroying request: " + pair.first.getPlacementId());
            Activity ctx = CustomAdapterController.getInstance().getActivity();
            long memoryBeforeDestroy = -1;
            // Memory is sampled only for a full flush; otherwise the -1 placeholder is never read.
            if (useFullFlush)
                memoryBeforeDestroy = DeviceInfo.getAvailableMemory(ctx);
            // The network ad is destroyed first, so the pair is dropped from the collections only
            // after the SDK call succeeds.
            pair.second.destroyRewarded();
            liveRequests.remove(pair);
            loadedRequests.remove(pair);
            cancelScheduledDestroy(pair);

            // Dropping the pair here keeps the acknowledged count in line with loadedRequests for
            // the count check in processLoadRequest.
            adUnitsLoadAcknowledged.remove(pair);
            if (useFullFlush) {
                long memoryAfterDestroy = DeviceInfo.getAvailableMemory(ctx);
                // Sent as "before@after", e.g. 512000 before and 530000 after gives
                // "512000@530000".
                String deltaMemory = memoryBeforeDestroy + "@" + memoryAfterDestroy;
                String cpmStr = String.valueOf(pair.first.getCpm());
                CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external", adTypeTrackingName,
                        "ad_flushed", pair.first.getNetworkName(), cpmStr, deltaMemory, flushReason);
            }
            return true;
        } catch (Exception e) {
            Log.d("admon", "mediation log: max: customAdapter: external: Exception while destroying request: " + e.getMessage());
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: destroyRequest: error: " + e));
            return false;
        }
    }

    /**
     * Builds a fresh manager for each load, tagged with the current waterfall request id. The pair
     * joins liveRequests only when loadRewardedAd returns true, so a refused load leaves nothing
     * to track or destroy. Unknown network names are only logged.
     */
    @Override
    void loadAdForPlacement(PlacementInfo placementInfo) {
        try {
            // Names must match these lowercase strings exactly. A null network name makes the
            // String switch throw a NullPointerException, which the catch below reports.
            switch (placementInfo.getNetworkName()) {
                case "inmobi":
                    Log.d("admon", "mediation log: max: customAdapter: external: load request to inmobi");
                    InMobiAdsManager inMobiAdsManager = new InMobiAdsManager(currentWFRid);
                    if(inMobiAdsManager.loadRewardedAd(placementInfo)) {
                        liveRequests.add(new Pair<>(placementInfo, inMobiAdsManager));
                    }
                    break;
                case "vungle":
                    Log.d("admon", "mediation log: max: customAdapter: external: load request to vungle");
                    VungleAdsManager vungleAdsManager = new VungleAdsManager(currentWFRid);
                    if(vungleAdsManager.loadRewardedAd(placementInfo)) {
                        liveRequests.add(new Pair<>(placementInfo, vungleAdsManager));
                    }
                    break;
                case "unity":
                    Log.d("admon", "mediation log: max: customAdapter: external: load request to unity");
                    UnityAdsManager unityAdsManager = new UnityAdsManager(currentWFRid);
                    if(unityAdsManager.loadRewardedAd(placementInfo)) {
                        liveRequests.add(new Pair<>(placementInfo, unityAdsManager));
                    }
                    break;
                case "fyber":
                    Log.d("admon", "mediation log: max: customAdapter: external: load request to Fyber");
                    FyberAdsManager fyberAdsManager = new FyberAdsManager(currentWFRid);
                    if(fyberAdsManager.loadRewardedAd(placementInfo)) {
                        liveRequests.add(new Pair<>(placementInfo, fyberAdsManager));
                    }
                    break;
                case "ironsource":
                    Log.d("admon", "mediation log: max: customAdapter: external: load request to IronSource");
                    IronSourceAdsManager ironSourceAdsManager = new IronSourceAdsManager(currentWFRid);
                    if(ironSourceAdsManager.loadRewardedAd(placementInfo)) {
                        liveRequests.add(new Pair<>(placementInfo, ironSourceAdsManager));
                    }
                    break;
                case "chartboost":
                    Log.d("admon", "mediation log: max: customAdapter: external: load request to Chartboost");
                    ChartboostAdsManager chartboostAdsManager = new ChartboostAdsManager(currentWFRid);
                    if(chartboostAdsManager.loadRewardedAd(placementInfo)) {
                        liveRequests.add(new Pair<>(placementInfo, chartboostAdsManager));
                    }
                    break;
                case "gam":
                    Log.d("admon", "mediation log: max: customAdapter: external: load request to GAM");
                    GoogleAdsManager googleAdsManager = new GoogleAdsManager(currentWFRid);
                    if(googleAdsManager.loadRewardedAd(placementInfo)) {
                        liveRequests.add(new Pair<>(placementInfo, googleAdsManager));
                    }
                    break;
                case "verve":
                    Log.d("admon", "mediation log: max: customAdapter: external: load request to GAM");
                    VerveAdsManager verveAdsManager = new VerveAdsManager(currentWFRid);
                    if(verveAdsManager.loadRewardedAd(placementInfo)) {
                        liveRequests.add(new Pair<>(placementInfo, verveAdsManager));
                    }
                    break;
                case "bidmachine":
                    Log.d("admon", "mediation log: max: customAdapter: external: load request to GAM");
                    BidMachineAdsManager bidMachineAdsManager = new BidMachineAdsManager(currentWFRid);
                    if(bidMachineAdsManager.loadRewardedAd(placementInfo)) {
                        liveRequests.add(new Pair<>(placementInfo, bidMachineAdsManager));
                    }
                    break;
                default:
                    Log.d("admon", "mediation log: max: customAdapter: external: no valid network in load request " + placementInfo.getNetworkName());
                    break;
            }
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: loadAdForPlacement: error: " + e));
        }
    }

    /**
     * Forwarded only while a display is in progress; the parent's click handling runs after the
     * MAX listener is told.
     */
    public void onRewardedAdClicked() {
        try {
            if (rewardedListener == null)
                return;
            rewardedListener.onRewardedAdClicked();
            super.onAdClicked();
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: onRewardedAdClicked: error: " + e));
        }
    }

    /**
     * The MAX listener receives only the error code, while the parent gets the full error. The
     * listener is cleared before the parent runs, so later callbacks for this ad are dropped.
     */
    public void onRewardedAdDisplayFailed(MaxAdapterError maxAdapterError) {
        try {
            if (rewardedListener == null)
                return;
            rewardedListener.onRewardedAdDisplayFailed(maxAdapterError.getErrorCode());
            setRewardedListener(null);
            super.onAdDisplayFailed(maxAdapterError);
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: onRewardedAdDisplayFailed: error: " + e));
        }
    }

    /**
     * Relies on currentShownRequest, set in processDisplayRequest just before showRewardedAd. A
     * null currentShownRequest throws here and is only logged, and the MAX listener is not told of
     * the display.
     */
    public void onRewardedAdDisplayed(Bundle extraInfo){
        try {
            if(rewardedListener == null)
                return;
            ExternalCustomAdapterController.getInstance().setNetworkShown("w2e", currentShownRequest.first.getNetworkName());
            // The bundle overload is used only when the network supplied extra info.
            if (extraInfo == null) {
                rewardedListener.onRewardedAdDisplayed();
            } else {
                rewardedListener.onRewardedAdDisplayed(extraInfo);
            }
            super.onAdDisplayed();
        }catch (Exception e){
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: onRewardedAdDisplayed: error: " + e));
        }
    }

    /**
     * Clearing the listener after hide ends the relay for this ad, so a late reward or click
     * callback is ignored.
     */
    public void onRewardedAdHidden(){
        try {
            if (rewardedListener == null)
                return;
            rewardedListener.onRewardedAdHidden();
            setRewardedListener(null);
            super.onAdHidden();
        }catch (Exception e){
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: onRewardedAdHidden: error: " + e));
        }
    }

    /**
     * Elapsed time since the request timestamp is measured by MediationUtil, recorded with the
     * caller's status string, and only then handed to the parent's failure handling.
     */
    public void onRewardedAdLoadFailed(String adUnitId, int reqId, long timeRequested, String status){
        double timeTaken = MediationUtil.getTimeDifference(timeRequested);
        createRequestTrackingDetails(adUnitId, reqId, timeTaken, status);
        super.onAdLoadFailed(adUnitId);
    }

    /**
     * Same path as a load failure but with the fixed status "load_success", followed by the
     * parent's success handling.
     */
    public void onRewardedAdLoaded(String adUnitId, int reqId, long timeRequested) {
        double timeTaken = MediationUtil.getTimeDifference(timeRequested);
        createRequestTrackingDetails(adUnitId, reqId, timeTaken, "load_success");
        onAdLoaded(adUnitId);
    }

    public void onRewardedAdVideoCompleted(){

    }

    /**
     * The reward amount is always 1, whatever the network reports, and it is dropped if no display
     * is in progress.
     */
    public void onUserRewarded() {
        if (rewardedListener == null)
            return;
        int rewardAmount = 1;
        rewardedListener.onUserRewarded(rewardAmount);
    }

    /**
     * Every failure path reports AD_EXPIRED to the given listener and returns without storing it.
     * The chosen pair comes from getMaxCpmLoadedRequest and must have both a placement and a
     * manager.
     */
    public void processDisplayRequest(EcaRewardedAdListener maxRewardedAdapterListener, String maxAdUnit, String sdkKey) {
        if(loadedRequests.isEmpty()) {
            maxRewardedAdapterListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_EXPIRED.getErrorCode());
            return;
        }
        Pair<PlacementInfo, NetworkInterface> maxCpmLoadedRequest = getMaxCpmLoadedRequest();
        if(maxCpmLoadedRequest==null) {
            maxRewardedAdapterListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_EXPIRED.getErrorCode());
            return;
        }
        if (maxCpmLoadedRequest.first==null) {
            maxRewardedAdapterListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_EXPIRED.getErrorCode());
            return;
        }
        if(maxCpmLoadedRequest.second == null) {
            maxRewardedAdapterListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_EXPIRED.getErrorCode());
            return;
        }
        // Stored before showRewardedAd so any callback the network fires during the show call
        // finds a listener.
        setRewardedListener(maxRewardedAdapterListener);
        Log.d("admon", "mediation log: max: customAdapter: external: Rewarded: Display request " + maxCpmLoadedRequest.first.getNetworkName());
        maxCpmLoadedRequest.second.showRewardedAd(maxCpmLoadedRequest.first.getPlacementId());
        // The scheduled destroy is cancelled so the ad on screen isn't torn down. Removing it from
        // loadedRequests keeps it from being picked again.
        cancelScheduledDestroy(maxCpmLoadedRequest);
        this.currentShownRequest = maxCpmLoadedRequest;
        loadedRequests.remove(maxCpmLoadedRequest);
        // The MAX unit's CPM is looked up again here only for tracking. It is not compared against
        // the shown ad.
        double adMaxCpm = ExternalCustomAdapterController.getInstance().getCpmForPsPlacementId(maxAdUnit);
        reqTrackS = sdkKey + "@" + maxAdUnit + "@" + getEncodedRequestIdForAdUnit(sdkKey) + "@" + maxCpmLoadedRequest.first.getPlacementId();
        reqTrackF = adMaxCpm + "@" + maxCpmLoadedRequest.first.getCpm();
        CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external", adTypeTrackingName,
                "view_request", maxCpmLoadedRequest.first.getNetworkName(), "", "", reqTrackS);
    }

    /**
     * Returns true only when the given listener was told the ad loaded. Every other outcome
     * reports NO_FILL, and an exception reports INTERNAL_ERROR. Nothing is loaded here; the answer
     * is drawn from ads already loaded by loadAdForPlacement.
     */
    public boolean processLoadRequest(EcaRewardedAdListener maxRewardedAdapterListener, String maxAdUnit, String sdkKey) {
        try {
            Log.d("admon", "mediation log: customAdapter: external: received load request from max for ps placement id: " + maxAdUnit);
            double adMaxCpm = ExternalCustomAdapterController.getInstance().getCpmForPsPlacementId(maxAdUnit);
            Pair<PlacementInfo, NetworkInterface> maxCpmLoadedRequest = getMaxCpmLoadedRequest();
            if (maxCpmLoadedRequest == null) {
                maxRewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.NO_FILL.getErrorCode());
                return false;
            }
            PlacementInfo placementInfo = maxCpmLoadedRequest.first;
            if (placementInfo == null) {
                maxRewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.NO_FILL.getErrorCode());
                return false;
            }
            // every loaded request has already been reported to max
            if (adUnitsLoadAcknowledged.size() >= loadedRequests.size() ) {
                // The check compares counts only: with 2 acknowledged and 2 loaded it fails even
                // if the best loaded pair itself was never acknowledged.
                maxRewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.NO_FILL.getErrorCode());
                return false;
            }
            // An equal CPM counts as a win. With a MAX unit CPM of 2.5, a best loaded CPM of 3.0
            // or 2.5 succeeds and 2.0 falls to NO_FILL.
            if(placementInfo.getCpm() >= adMaxCpm) {
                Log.d("admon", "mediation log: CustomAdapter: external: returning ad load success: " + placementInfo.getCpm() + " " + adMaxCpm + " " + placementInfo.getPlacementId() + " " + placementInfo.getNetworkName());
                // The manager's extra info, when present, goes to MAX through the bundle overload.
                Bundle extraInfoBundle = maxCpmLoadedRequest.second.getExtraInfo();
                if (extraInfoBundle != null)
                    maxRewardedAdapterListener.onRewardedAdLoaded(extraInfoBundle);
                else
                    maxRewardedAdapterListener.onRewardedAdLoaded();
                // Recorded after MAX is told, so the count check above rejects further load
                // requests once every loaded ad has been reported.
                adUnitsLoadAcknowledged.add(maxCpmLoadedRequest);
                sendLoadMaxSuccessTracking(sdkKey,maxAdUnit,maxCpmLoadedRequest);
                return true;
            }
            else {
                Log.d("admon", "mediation log: customAdapter: external: returning ad load fail: " + placementInfo.getCpm() + " " + adMaxCpm + " " + placementInfo.getPlacementId() + " " + placementInfo.getNetworkName());
                maxRewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.NO_FILL.getErrorCode());
                return false;
            }
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: processMaxLoadRequest: error: " + e));
            // Any exception, including a null listener from the manager or config lookups, ends as
            // INTERNAL_ERROR rather than NO_FILL.
            maxRewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.INTERNAL_ERROR.getErrorCode());
            return false;
        }
    }
}
