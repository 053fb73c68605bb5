/*
 * Routes interstitial ads for an external custom-adapter waterfall, as a lazily created singleton
 * built on PSCustomAdapterAdListener. loadAdForPlacement picks a per-network ads manager by
 * network name and keeps successful requests in the inherited liveRequests. processLoadRequest
 * answers a load from MAX by checking the request returned by getMaxCpmLoadedRequest against the
 * CPM floor for the ps placement id. processDisplayRequest shows that request, stores the caller's
 * listener and sets currentShownRequest. The display, click, hide and failure callbacks reach the
 * caller only while that listener is set; hide and display failure clear it, so each show cycle
 * must begin with processDisplayRequest.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.applovin.mediation.adapter.MaxAdapterError;

import in.mellavo.admon.multiMediation.AdmobCustomAdapter.EcaInterstitialAdListener;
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
 * Interstitial form of the shared listener; the request collections, currentShownRequest and the
 * tracking fields it uses all come from the base class.
 */
public class PSCustomAdapterInterstitialAdListener extends PSCustomAdapterAdListener {

    /**
     * Single shared instance, null until getInstance first runs while a config exists.
     */
    private static PSCustomAdapterInterstitialAdListener psCustomAdapterInterstitialAdListener = null;
    /**
     * Caller of the ad now on screen; set in processDisplayRequest and cleared on hide or display
     * failure, and every forwarding callback returns early while it is null.
     */
    private EcaInterstitialAdListener interstitialListener = null;

    /**
     * Reads only the interstitial part of the config, and only once, because getInstance builds
     * this object a single time and reuses it after that.
     */
    PSCustomAdapterInterstitialAdListener(ExternalFlowWCConfig customAdapterExternalFlowWCConfig) {
        super("interstitial");
        currentWFConfig = customAdapterExternalFlowWCConfig.getInterstitialConfig();
    }

    /**
     * Returns null when the controller has no external config yet or when anything throws, so
     * callers must check the result for null before using it.
     */
    public static PSCustomAdapterInterstitialAdListener getInstance() {
        try {
            ExternalFlowWCConfig externalWCConfig =
                CustomAdapterController.getInstance().getCustomAdapterExternalFlowWCConfig();
            if (externalWCConfig == null) {
                Log.d("admon",
                    "mediation log: max: customAdapter: external: getInstance called on null");
                return null;
            }

            // Built only on the first call that finds a config; later calls return the same object
            // without reading the config again.
            if (psCustomAdapterInterstitialAdListener == null)
                psCustomAdapterInterstitialAdListener =
                    new PSCustomAdapterInterstitialAdListener(externalWCConfig);
            return psCustomAdapterInterstitialAdListener;
        } catch (Exception e) {
            Analytics.logException(new Exception(
                "mediation log: max: customAdapter: external: interstitial: getInstance: error: " +
                    e));
            return null;
        }
    }

    private void setInterstitialListener(EcaInterstitialAdListener listener) {
        interstitialListener = listener;
    }

    @Override
    void loadAdForPlacement(PlacementInfo pInfo) {
        try {
            // Case labels must match exactly and in lowercase, so "InMobi" falls through to the
            // default branch.
            switch (pInfo.getNetworkName()) {
                case "inmobi":
                    Log.d("admon",
                        "mediation log: max: customAdapter: external: load request to inmobi");
                    // A new manager per request, given the current waterfall request id, so each
                    // pair in liveRequests owns its own manager.
                    InMobiAdsManager inMobiAdsManager = new InMobiAdsManager(currentWFRid);
                    if (inMobiAdsManager.loadInterstitialAd(pInfo))
                        liveRequests.add(new Pair<>(pInfo, inMobiAdsManager));
                    break;
                case "vungle":
                    Log.d("admon",
                        "mediation log: max: customAdapter: external: load request to vungle");
                    VungleAdsManager vungleAdsManager = new VungleAdsManager(currentWFRid);
                    if (vungleAdsManager.loadInterstitialAd(pInfo))
                        liveRequests.add(new Pair<>(pInfo, vungleAdsManager));
                    break;
                case "unity":
                    Log.d("admon",
                        "mediation log: max: customAdapter: external: load request to unity");
                    UnityAdsManager unityAdsManager = new UnityAdsManager(currentWFRid);
                    if (unityAdsManager.loadInterstitialAd(pInfo))
                        liveRequests.add(new Pair<>(pInfo, unityAdsManager));
                    break;
                case "fyber":
                    Log.d("admon",
                        "mediation log: max: customAdapter: external: load request to Fyber");
                    FyberAdsManager fyberAdsManager = new FyberAdsManager(currentWFRid);
                    if (fyberAdsManager.loadInterstitialAd(pInfo))
                        liveRequests.add(new Pair<>(pInfo, fyberAdsManager));
                    break;
                case "ironsource":
                    Log.d("admon",
                        "mediation log: max: customAdapter: external: load request to IronSource");
                    IronSourceAdsManager ironSourceAdsManager = new IronSourceAdsManager(currentWFRid);
                    if (ironSourceAdsManager.loadInterstitialAd(pInfo))
                        liveRequests.add(new Pair<>(pInfo, ironSourceAdsManager));
                    break;
                case "chartboost":
                    Log.d("admon",
                        "mediation log: max: customAdapter: external: load request to Chartboost");
                    ChartboostAdsManager chartboostAdsManager = new ChartboostAdsManager(currentWFRid);
                    if (chartboostAdsManager.loadInterstitialAd(pInfo))
                        liveRequests.add(new Pair<>(pInfo, chartboostAdsManager));
                    break;
                case "gam":
                    Log.d("admon",
                        "mediation log: max: customAdapter: external: load request to GAM");
                    GoogleAdsManager googleAdsManager = new GoogleAdsManager(currentWFRid);
                    if (googleAdsManager.loadInterstitialAd(pInfo))
                        liveRequests.add(new Pair<>(pInfo, googleAdsManager));
                    break;
                case "verve":
                    Log.d("admon",
                        "mediation log: max: customAdapter: external: load request to GAM");
                    VerveAdsManager verveAdsManager = new VerveAdsManager(currentWFRid);
                    if (verveAdsManager.loadInterstitialAd(pInfo))
                        liveRequests.add(new Pair<>(pInfo, verveAdsManager));
                    break;
                case "bidmachine":
                    Log.d("admon",
                        "mediation log: max: customAdapter: external: load request to GAM");
                    BidMachineAdsManager bidMachineAdsManager = new BidMachineAdsManager(currentWFRid);
                    if (bidMachineAdsManager.loadInterstitialAd(pInfo))
                        liveRequests.add(new Pair<>(pInfo, bidMachineAdsManager));
                    break;
                default:
                    Log.d("admon",
                        "mediation log: max: customAdapter: external: no valid network name: " +
                            pInfo.getNetworkName());
            }
        } catch (Exception e) {
            Log.d("admon",
                "mediation log: max: customAdapter: external: error in sending load request" +
                    e.getMessage());
            Analytics.logException(new Exception(
                "mediation log: max: customAdapter: external: interstitial: loadAdForPlacement: error: " +
                    e));
        }
    }

    @Override
    synchronized boolean destroyRequest(Pair<PlacementInfo, NetworkInterface> requestToRemove, boolean trackRequest, String encodedRequestId) {
        if (requestToRemove == null) return false;

        try {
            Log.i("admon",
                "mediation log: max: customAdapter: external: Interstitial: Destroying request: " +
                    requestToRemove.first.getPlacementId());

            Activity activity = CustomAdapterController.getInstance().getActivity();
            // -1 marks "not measured"; it is read only inside the trackRequest branch, which
            // always overwrites it first.
            long availableMemoryBefore = -1;
            if (trackRequest)
                availableMemoryBefore = DeviceInfo.getAvailableMemory(activity);
            // The network ad is destroyed before the collections are updated; if this call throws,
            // the pair stays in every collection and the method returns false.
            requestToRemove.second.destroyInterstitial();
            liveRequests.remove(requestToRemove);
            loadedRequests.remove(requestToRemove);
            // Cancels any pending timed destroy so that it does not run again for a pair that is
            // already gone.
            cancelScheduledDestroy(requestToRemove);
            adUnitsLoadAcknowledged.remove(requestToRemove);
            if (trackRequest) {
                long availableMemoryAfter = DeviceInfo.getAvailableMemory(activity);
                // Plain text form of the CPM, for example 1.5 gives "1.5".
                String cpmWithPrefix = String.valueOf(requestToRemove.first.getCpm());
                // Free memory before and after the destroy, joined by '@', for example
                // "512000@530000".
                String arbitraryInfo = availableMemoryBefore + "@" + availableMemoryAfter;
                CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external", adTypeTrackingName, "ad_flushed", requestToRemove.first.getNetworkName(), cpmWithPrefix, arbitraryInfo, encodedRequestId);
            }
            return true;
        } catch (Exception e) {
            Log.d("admon",
                "mediation log: max: customAdapter: external: Exception while destroying request: " +
                    e.getMessage());
            Analytics.logException(new Exception(
                "mediation log: max: customAdapter: external: interstitial: destroyRequest: error: " +
                    e));
            return false;
        }
    }

    /**
     * Clicks are forwarded, and the base click handler runs, only while a display listener is set.
     */
    public void onInterstitialAdClicked() {
        try {
            if (interstitialListener == null) return;
            interstitialListener.onInterstitialAdClicked();
            super.onAdClicked();
        } catch (Exception e) {
            Analytics.logException(new Exception(
                "mediation log: max: customAdapter: external: interstitial: onInterstitialAdClicked: error: " +
                    e));
        }
    }

    /**
     * Records the time the load took, in the unit getTimeDifference returns, along with the
     * backend error text in the request tracking details, then hands the stream id to the base
     * failure handler; the display listener is not involved.
     */
    public void onInterstitialAdLoadFailed(String encodedStreamRequestIdForAdUnit, int adUnitCounter, long startTime, String backendError) {
        double timeDiff = MediationUtil.getTimeDifference(startTime);
        createRequestTrackingDetails(encodedStreamRequestIdForAdUnit, adUnitCounter, timeDiff, backendError);
        super.onAdLoadFailed(encodedStreamRequestIdForAdUnit);
    }

    public void onInterstitialAdLoaded(String encodedStreamRequestIdForAdUnit, int adUnitCounter, long startTime) {
        double timeDiff = MediationUtil.getTimeDifference(startTime);
        // "load_success" takes the place where the failure path passes the backend error.
        createRequestTrackingDetails(encodedStreamRequestIdForAdUnit, adUnitCounter, timeDiff, "load_success");
        onAdLoaded(encodedStreamRequestIdForAdUnit);
    }

    /**
     * Forwards the network error code and then drops the listener, so later callbacks from this
     * show are ignored. A null error throws inside the try and is only logged.
     */
    public void onInterstitialAdDisplayFailed(MaxAdapterError error) {
        try {
            if (interstitialListener == null) return;
            interstitialListener.onInterstitialAdDisplayFailed(error.getErrorCode());
            setInterstitialListener(null);
            super.onAdDisplayFailed(error);
        } catch (Exception e) {
            Analytics.logException(new Exception(
                "mediation log: max: customAdapter: external: interstitial: onInterstitialAdDisplayFailed: error: " +
                    e));
        }
    }

    public void onInterstitialAdDisplayed(Bundle extraInfo) {
        try {
            if (interstitialListener == null) return;
            // Uses currentShownRequest set by processDisplayRequest; it reports which network is
            // showing before the caller hears of the display.
            ExternalCustomAdapterController.getInstance().setNetworkShown("interstitial", currentShownRequest.first.getNetworkName());
            // The extra-info bundle from the network is passed on when there is one; otherwise the
            // overload without arguments is used.
            if (extraInfo == null)
                interstitialListener.onInterstitialAdDisplayed();
            else interstitialListener.onInterstitialAdDisplayed(extraInfo);
            super.onAdDisplayed();
        } catch (Exception e) {
            Analytics.logException(new Exception(
                "mediation log: max: customAdapter: external: interstitial: onInterstitialAdDisplayed: error: " +
                    e));
        }
    }

    /**
     * Hiding ends the show cycle: the caller is told first, and then the listener is cleared
     * before the base handler runs.
     */
    public void onInterstitialAdHidden() {
        try {
            if (interstitialListener == null) return;
            interstitialListener.onInterstitialAdHidden();
            setInterstitialListener(null);
            super.onAdHidden();
        } catch (Exception e) {
            Analytics.logException(new Exception(
                "mediation log: max: customAdapter: external: interstitial: onInterstitialAdHidden: error: " +
                    e));
        }
    }

    /**
     * Answers a MAX load request. It returns true only when a loaded request exists, it has
     * placement info, not every loaded request has been acknowledged yet, and its CPM meets the
     * floor. Every other case reports NO_FILL, and an exception reports INTERNAL_ERROR.
     */
    public boolean processLoadRequest(EcaInterstitialAdListener listener, String encodedRequestId, String encodedStreamRequestIdForAdUnit) {
        try {
            Log.d("admon",
                "mediation log: customAdapter: external: received load request from max for ps placement id: " +
                    encodedRequestId);

            // CPM floor for the ps placement id given by MAX.
            double maxCpm = ExternalCustomAdapterController.getInstance().getCpmForPsPlacementId(encodedRequestId);

            Pair<PlacementInfo, NetworkInterface> maxCpmLoadedRequest = getMaxCpmLoadedRequest();

            if (maxCpmLoadedRequest == null) {
                listener.onInterstitialAdLoadFailed(MaxAdapterError.NO_FILL.getErrorCode());
                return false;
            }

            PlacementInfo placementInfo = maxCpmLoadedRequest.first;
            if (placementInfo == null) {
                listener.onInterstitialAdLoadFailed(MaxAdapterError.NO_FILL.getErrorCode());
                return false;
            }

            // Each success adds one acknowledgement, so the count of successes is capped at the
            // number of loaded requests; with 2 loaded and 2 acknowledged, a third request gets
            // NO_FILL.
            if (adUnitsLoadAcknowledged.size() >= loadedRequests.size()) {
                listener.onInterstitialAdLoadFailed(MaxAdapterError.NO_FILL.getErrorCode());
                return false;
            }

            // The test is greater than or equal: a loaded CPM of 2.0 against a floor of 1.5
            // succeeds, 1.5 against 1.5 succeeds, and 1.0 against 1.5 fails.
            if (placementInfo.getCpm() >= maxCpm) {
                Log.d("admon",
                    "mediation log: customAdapter: external: returning ad load success: " +
                        placementInfo.getCpm() + " " + maxCpm + " " +
                        placementInfo.getPlacementId() +
                        " " +
                        placementInfo.getNetworkName());

                Bundle extraInfo = maxCpmLoadedRequest.second.getExtraInfo();
                if (extraInfo != null) {
                    listener.onInterstitialAdLoaded(extraInfo);
                } else listener.onInterstitialAdLoaded();
                // Recorded only after the caller hears of the success, which counts toward the
                // limit checked above.
                adUnitsLoadAcknowledged.add(maxCpmLoadedRequest);

                sendLoadMaxSuccessTracking(encodedStreamRequestIdForAdUnit, encodedRequestId, maxCpmLoadedRequest);

                return true;
            } else {
                Log.d("admon",
                    "mediation log: customAdapter: external: returning ad load fail: " +
                        placementInfo.getCpm() + " " + maxCpm + " " +
                        placementInfo.getPlacementId() +
                        " " +
                        placementInfo.getNetworkName());
                listener.onInterstitialAdLoadFailed(MaxAdapterError.NO_FILL.getErrorCode());
                return false;
            }
        } catch (Exception e) {
            Analytics.logException(new Exception(
                "mediation log: max: customAdapter: external: interstitial: processMaxLoadRequest: error: " +
                    e));
            listener.onInterstitialAdLoadFailed(MaxAdapterError.INTERNAL_ERROR.getErrorCode());
            return false;
        }
    }

    /**
     * Shows the loaded request chosen by getMaxCpmLoadedRequest. A missing or incomplete request
     * reports AD_EXPIRED, and the listener is left unset so no later callbacks reach it.
     */
    public void processDisplayRequest(EcaInterstitialAdListener listener, String encodedRequestId, String encodedStreamRequestIdForAdUnit) {
        if (loadedRequests.isEmpty()) {
            listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_EXPIRED.getErrorCode());
            return;
        }

        Pair<PlacementInfo, NetworkInterface> maxCpmLoadedRequest = getMaxCpmLoadedRequest();
        if (maxCpmLoadedRequest == null) {
            listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_EXPIRED.getErrorCode());
            return;
        }
        if (maxCpmLoadedRequest.first == null || maxCpmLoadedRequest.second == null) {
            listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_EXPIRED.getErrorCode());
            return;
        }

        // Stored before the show call so that callbacks fired during showInterstitialAd can
        // already reach the caller.
        setInterstitialListener(listener);
        Log.d("admon",
            "mediation log: max: customAdapter: external: interstitial: display request " +
                maxCpmLoadedRequest.first.getNetworkName());
        maxCpmLoadedRequest.second.showInterstitialAd(maxCpmLoadedRequest.first.getPlacementId());
        // Stops a timed destroy from tearing down the ad while it is on screen.
        cancelScheduledDestroy(maxCpmLoadedRequest);
        // Kept so that onInterstitialAdDisplayed can report the network of the shown ad.
        currentShownRequest = maxCpmLoadedRequest;
        // Taken out of loadedRequests so that a later load or display cannot pick the ad that was
        // already shown.
        loadedRequests.remove(maxCpmLoadedRequest);

        double maxCpm = ExternalCustomAdapterController.getInstance().getCpmForPsPlacementId(encodedRequestId);
        // Tracking key with four parts joined by '@': stream id, request id, the id derived for
        // the ad unit, and the placement id; it is kept in a field for later tracking.
        reqTrackS = encodedStreamRequestIdForAdUnit + "@" + encodedRequestId + "@" + getEncodedRequestIdForAdUnit(encodedStreamRequestIdForAdUnit)+"@"+maxCpmLoadedRequest.first.getPlacementId();
        reqTrackF = maxCpm + "@" + maxCpmLoadedRequest.first.getCpm();
        // Sends a view_request event for the chosen network, with the CPM and extra-info slots
        // left empty and the tracking key from above.
        CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external", adTypeTrackingName, "view_request", maxCpmLoadedRequest.first.getNetworkName(), "","", reqTrackS);
    }
}
