/*
 * Connects the MAX custom adapter's banner requests to several external ad network managers.
 * loadAdForPlacement builds a manager for a placement's network and starts a banner load. Load
 * results return through onAdViewAdLoaded and onAdViewAdLoadFailed, which record timing and pass
 * the outcome to the base class. When MAX asks for a banner, processMaxLoadRequest takes the
 * request returned by getMaxCpmLoadedRequest and serves it only if its CPM reaches the floor for
 * the placement id. It hands that request's view to the MAX listener, destroys the banner shown
 * before, and makes the new request the current shown one. Later view events go to the stored MAX
 * listener until a collapse or a display failure clears it.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.applovin.mediation.adapter.MaxAdapterError;

import in.mellavo.admon.multiMediation.AdmobCustomAdapter.EcaBannerAdListener;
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

public class PSCustomAdapterBannerAdListener extends PSCustomAdapterAdListener {

    /**
     * Created lazily on the first getInstance call that finds a flow config, then reused as it is,
     * even if the controller's config changes later.
     */
    private static PSCustomAdapterBannerAdListener instance = null;
    /**
     * Set only by a successful processMaxLoadRequest and cleared on collapse or display failure;
     * while it is null, every view event method returns without doing anything.
     */
    private EcaBannerAdListener maxAdViewListener = null;

    private void setMaxAdViewListener(EcaBannerAdListener listener) {
        maxAdViewListener = listener;
    }

    /**
     * Keeps the banner part of the flow config as the current waterfall config; the string
     * "banner" goes to the base constructor first.
     */
    PSCustomAdapterBannerAdListener(ExternalFlowWCConfig wcConfig) {
        super("banner");
        currentWFConfig = wcConfig.getBannerConfig(); //NOTE: need to do this assignment after call to super()
    }

    /**
     * Returns null while the controller has no external flow config, and also when any step throws
     * (the error is logged to Analytics), so callers must check for null.
     */
    public static PSCustomAdapterBannerAdListener getInstance() {
        try {
            ExternalFlowWCConfig wfConfig = CustomAdapterController.getInstance().getCustomAdapterExternalFlowWCConfig();
            if (wfConfig == null) {
                Log.d("admon", "mediation log: max: customAdapter: external: Get Instance called on null");
                return null;
            }
            if (instance == null) {
                instance = new PSCustomAdapterBannerAdListener(wfConfig);
            }
            return instance;
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: banner: getInstance: error: " + e));
        }
        return null;
    }

    @Override
    synchronized boolean destroyRequest(Pair<PlacementInfo, NetworkInterface> request, boolean sendFlushTracking, String extras){
        if(request == null) return false;
        try {
            Log.i("admon", "mediation log: max: customAdapter: external: banner: Destroying request: " + request.first.getPlacementId());
            Activity activity = CustomAdapterController.getInstance().getActivity();
            // Available memory is read before destroyBanner only when a flush is tracked,
            // otherwise it is -1; both readings are reported as "before@after", for example
            // "500@540".
            long beforeMemory = (sendFlushTracking)?DeviceInfo.getAvailableMemory(activity):-1;
            request.second.destroyBanner();

            // The removals come after destroyBanner, so the destroyed request can no longer be
            // found as live, loaded or acknowledged.
            liveRequests.remove(request);
            loadedRequests.remove(request);
            cancelScheduledDestroy(request);
            adUnitsLoadAcknowledged.remove(request);

            // The extras string is passed through unchanged as the last tracking field.
            if (sendFlushTracking) {
                long afterMemory = DeviceInfo.getAvailableMemory(activity);
                String ecpm = String.valueOf(request.first.getCpm());
                String memory = beforeMemory + "@" + afterMemory;
                CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external", adTypeTrackingName, "ad_flushed",
                        request.first.getNetworkName(), ecpm, memory, extras);
            }
            return true;
        } catch (Exception e){
            Log.d("admon", "mediation log: max: customAdapter: external: Exception while destroying request: " + e.getMessage());
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: banner: destroyRequest: error: " + e));
        }
        return false;
    }

    /**
     * Only inmobi, unity and vungle managers are mapped; any other network name returns null, and
     * a failed cast or a null name is logged and also returns null.
     */
    private View getAdViewForRequest(Pair<PlacementInfo, Object> request){
        View adViewResponse = null;
        try {
            String network = request.first.getNetworkName();
            switch (network) {
                case "inmobi": {
                    adViewResponse = ((InMobiAdsManager) request.second).getBannerView();
                    break;
                }
                case "unity": {
                    adViewResponse = ((UnityAdsManager) request.second).getBannerView();
                    break;
                }
                case "vungle": {
                    adViewResponse = ((VungleAdsManager) request.second).getBannerView();
                    break;
                }
            }
        } catch (Exception e){
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: banner: getAdViewForRequest: error: " + e));
        }
        return adViewResponse;
    }

    @Override
    void loadAdForPlacement(PlacementInfo placementInfo) {
        try {
            NetworkInterface tempNetworkInterface = null;
            switch (placementInfo.getNetworkName()) {
                case "inmobi": {
                    Log.d("admon", "mediation log: max: customAdapter: external: load request to inmobi");
                    tempNetworkInterface = new InMobiAdsManager(currentWFRid);
                    break;
                }
                case "vungle": {
                    Log.d("admon", "mediation log: max: customAdapter: external: load request to vungle");
                    tempNetworkInterface = new VungleAdsManager(currentWFRid);
                    break;
                }
                case "unity": {
                    Log.d("admon", "mediation log: max: customAdapter: external: load request to unity");
                    tempNetworkInterface = new UnityAdsManager(currentWFRid);
                    break;
                }
                case "fyber": {
                    Log.d("admon", "mediation log: max: customAdapter: external: load request to Fyber");
                    tempNetworkInterface = new FyberAdsManager(currentWFRid);
                    break;
                }
                case "ironsource": {
                    Log.d("admon", "mediation log: max: customAdapter: external: load request to IronSource");
                    tempNetworkInterface = new IronSourceAdsManager(currentWFRid);
                    break;
                }
                case "chartboost": {
                    Log.d("admon", "mediation log: max: customAdapter: external: load request to Chartboost");
                    tempNetworkInterface = new ChartboostAdsManager(currentWFRid);
                    break;
                }
                case "gam": {
                    Log.d("admon", "mediation log: max: customAdapter: external: load request to GAM");
                    tempNetworkInterface = new GoogleAdsManager(currentWFRid);
                    break;
                }
                case "verve": {
                    Log.d("admon", "mediation log: max: customAdapter: external: load request to Verve");
                    tempNetworkInterface = new VerveAdsManager(currentWFRid);
                    break;
                }
                case "bidmachine": {
                    Log.d("admon", "mediation log: max: customAdapter: external: load request to Verve");
                    tempNetworkInterface = new BidMachineAdsManager(currentWFRid);
                    break;
                }
                default: {
                    Log.d("admon", "mediation log: max: customAdapter: external: default request" + placementInfo.getNetworkName());
                }
            }
            // The default branch leaves the manager null, so no load is attempted for an
            // unrecognised network name.
            if (tempNetworkInterface!=null) {
                boolean result = tempNetworkInterface.loadAdViewAd(placementInfo);
                if (result) {
                    liveRequests.add(new Pair<>(placementInfo, tempNetworkInterface));
                }
            }
        } catch (Exception e){
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: banner: loadAdForPlacement: error: " + e));
        }
    }

    /**
     * MAX is told about the click first and the base class second; without a stored listener,
     * neither is told.
     */
    public void onAdViewAdClicked(){
        try {
            if (maxAdViewListener == null) return;
            maxAdViewListener.onAdViewAdClicked();
            super.onAdClicked();
        } catch (Exception e){
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: banner: onAdViewAdClicked: error: " + e));
        }
    }

    public void onAdViewAdCollapsed(){
        try {
            if (maxAdViewListener == null) return;
            maxAdViewListener.onAdViewAdCollapsed();
            // The listener is cleared before the base class learns that the ad is hidden, so any
            // later event for this banner is ignored.
            setMaxAdViewListener(null);
            super.onAdHidden();
        } catch (Exception e){
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: banner: onAdViewAdCollapsed: error: " + e));
        }
    }

    public void onAdViewAdDisplayFailed(MaxAdapterError error){
        try {
            if (maxAdViewListener == null) return;
            maxAdViewListener.onAdViewAdDisplayFailed(error.getErrorCode());
            // As with collapse, a display failure ends forwarding for this banner; only the error
            // code is passed on to MAX.
            setMaxAdViewListener(null);
            super.onAdDisplayFailed(error);
        } catch (Exception e){
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: banner: onAdViewAdDisplayFailed: error: " + e));
        }
    }

    public void onAdViewAdDisplayed(){
        try {
            if (maxAdViewListener == null) return;
            maxAdViewListener.onAdViewAdDisplayed();
            super.onAdDisplayed();
        } catch (Exception e){
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: banner: onAdViewAdDisplayed: error: " + e));
        }
    }

    /**
     * Only forwards to MAX; the base class is not notified of expansion.
     */
    public void onAdViewAdExpanded(){
        if (maxAdViewListener == null) return;
        maxAdViewListener.onAdViewAdExpanded();
    }

    /**
     * Measures the elapsed time since startLoadTime with MediationUtil and records it, together
     * with the error message as the fail reason, before the base class handles the failure for
     * this request.
     */
    public void onAdViewAdLoadFailed(String request, int timeToFetch, long startLoadTime, MaxAdapterError error) {
        double timeDiff = MediationUtil.getTimeDifference(startLoadTime);
        String failReason = error.getMessage();
        createRequestTrackingDetails(request, timeToFetch, timeDiff, failReason);
        super.onAdLoadFailed(request);

    }

    /**
     * Uses the same tracking path as a failure, but with the fixed reason "load_success", and then
     * reports the load to the base class.
     */
    public void onAdViewAdLoaded(String request, int timeToFetch, long startLoadTime) {
        double timeDiff = MediationUtil.getTimeDifference(startLoadTime);
        String failReason = "load_success";
        createRequestTrackingDetails(request, timeToFetch, timeDiff, failReason);
        onAdLoaded(request);
    }

    /**
     * Answers a MAX load request for psPlacementId. It returns true only after handing a banner
     * view to maxListener; every other path reports a MAX error code and returns false.
     */
    public boolean processMaxLoadRequest(EcaBannerAdListener maxListener, String psPlacementId, String adUnitIdForLog) {
        try {
            Log.d("admon", "mediation log: CustomAdapter: External: received load request from max for ps placement id: " + psPlacementId);
            // This is the floor that a loaded request's CPM must reach for the given placement id.
            double maxCpmInMp = ExternalCustomAdapterController.getInstance().getCpmForPsPlacementId(psPlacementId);
            Pair latestInvContext = getMaxCpmLoadedRequest();
            // Nothing is loaded, so the request gets NO_FILL without any change to state.
            if (latestInvContext == null) {
                maxListener.onAdViewAdLoadFailed(MaxAdapterError.NO_FILL.getErrorCode());
                return false;
            }
            if (latestInvContext.first != null && latestInvContext.second != null) {
                PlacementInfo placementInfo = (PlacementInfo) latestInvContext.first;
                // The comparison is >=, so a tie wins: with a floor of 2.5, a loaded CPM of 2.5 is
                // served and one of 2.4 gets NO_FILL.
                if (placementInfo.getCpm() >= maxCpmInMp) {
                    Log.d("admon", "mediation log: CustomAdapter: External: returning ad load success: " + placementInfo.getCpm() + " " + maxCpmInMp +
                            " " + placementInfo.getPlacementId() + " " + placementInfo.getNetworkName());
                    View bannerView = ((NetworkInterface)latestInvContext.second).getBannerView();
                    // The view is checked before any state changes, so AD_NOT_READY leaves the
                    // shown banner and the stored listener as they were.
                    if (bannerView == null) {
                        maxListener.onAdViewAdLoadFailed(MaxAdapterError.AD_NOT_READY.getErrorCode());
                        return false;
                    }
                    // The banner that was shown before is destroyed without flush tracking; when
                    // nothing was shown yet, destroyRequest gets null and just returns false.
                    destroyRequest(currentShownRequest, false, "");
                    ExternalCustomAdapterController.getInstance().setNetworkShown("banner", placementInfo.getNetworkName());
                    // The listener is stored before onAdViewAdLoaded, so a view event raised
                    // during that call already finds it.
                    setMaxAdViewListener(maxListener);
                    Bundle extras = ((NetworkInterface)latestInvContext.second).getExtraInfo();
                    // The overload that takes a Bundle is used only when the manager supplies
                    // extra info.
                    if (extras != null) {
                        maxListener.onAdViewAdLoaded(bannerView, extras);
                    } else {
                        maxListener.onAdViewAdLoaded(bannerView);
                    }
                    // From here the request is no longer a candidate: it leaves loadedRequests and
                    // becomes currentShownRequest, which the next successful call will destroy.
                    cancelScheduledDestroy(latestInvContext);
                    adUnitsLoadAcknowledged.add(latestInvContext);
                    currentShownRequest = latestInvContext;
                    loadedRequests.remove(latestInvContext);
                    reqTrackS  = adUnitIdForLog + "@" + psPlacementId + "@" + getEncodedRequestIdForAdUnit(adUnitIdForLog) + "@" + ((PlacementInfo) latestInvContext.first).getPlacementId();
                    reqTrackF = maxCpmInMp + "@" + ((PlacementInfo) latestInvContext.first).getCpm();
                    CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external", adTypeTrackingName, "view_request",
                            ((PlacementInfo) latestInvContext.first).getNetworkName(), "", "", reqTrackS);
                    sendLoadMaxSuccessTracking(adUnitIdForLog, psPlacementId, latestInvContext);
                    return true;
                } else {
                    Log.d("admon", "mediation log: CustomAdapter: External: returning ad load fail: " + placementInfo.getCpm() + " " + maxCpmInMp );
                    maxListener.onAdViewAdLoadFailed(MaxAdapterError.NO_FILL.getErrorCode());
                    return false;
                }
            }
            // Reached when the loaded pair has a null placement or a null manager; this is treated
            // as NO_FILL.
            maxListener.onAdViewAdLoadFailed(MaxAdapterError.NO_FILL.getErrorCode());
            return false;
        } catch (Exception e){
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: banner: processMaxLoadRequest: error: " + e));
        }
        // Reached only after an exception inside the try block, so MAX gets INTERNAL_ERROR.
        maxListener.onAdViewAdLoadFailed(MaxAdapterError.INTERNAL_ERROR.getErrorCode());
        return false;
    }

    /**
     * Forwards the show call to the manager of the banner last served to MAX; it does nothing
     * before the first success.
     */
    public void sendBannerShowCall(){
        if(currentShownRequest!=null){
            ((NetworkInterface) currentShownRequest.second).sendBannerShowCall();
        }
    }
}
