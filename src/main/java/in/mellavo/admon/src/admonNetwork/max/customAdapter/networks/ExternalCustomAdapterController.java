/*
 * A lazily created singleton that steers the external custom-adapter flow. startExternalWaterFall
 * initializes every external network manager with the shared activity, then starts the waterfall
 * for each ad type whose flow is enabled. The other methods route an ad type string, "banner",
 * "interstitial" or "w2e", to the matching external listener singleton, each time gated on the
 * CustomAdapterController flag for that type and a non-null listener. It also remembers the last
 * shown network per type and reads a historic cpm from either the multi-mediation ads SDK or
 * native historic data.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.networks;

import android.app.Activity;
import android.util.Log;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterBannerAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterInterstitialAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterRewardedAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.bidMachine.BidMachineAdsManager;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.chartboost.ChartboostAdsManager;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.fyber.FyberAdsManager;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.google.GoogleAdsManager;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.inMobi.InMobiAdsManager;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.ironSource.IronSourceAdsManager;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.unity.UnityAdsManager;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.verve.VerveAdsManager;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.vungle.VungleAdsManager;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

public class ExternalCustomAdapterController {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ExternalCustomAdapterController instance=null;

    /**
     * The last shown network per ad type; each starts empty, is filled by setNetworkShown and is
     * emptied by resetNetworkShown.
     */
    private String networkShownForBanner="";
    private String networkShownForInterstitial="";
    private String networkShownForRewarded="";

    public static ExternalCustomAdapterController getInstance(){
        if(instance==null){
            instance=new ExternalCustomAdapterController();
        }
        return instance;
    }

    public void startExternalWaterFall(){
        CustomAdapterController controller= CustomAdapterController.getInstance();

        // Unless some external flow is running for the user and the custom adapter config has
        // loaded, this method does nothing, and no retry is scheduled here.
        if (controller.isAnyExternalFlowLogicRunningForUser() && controller.getIsCustomAdapterConfigLoaded()) {
            Activity activity=CustomAdapterController.getInstance().getActivity();

            InMobiAdsManager.initialize(activity);
            VungleAdsManager.initialize(activity);
            UnityAdsManager.initialize(activity);
            VerveAdsManager.initialize(activity);
            FyberAdsManager.initialize(activity);
            IronSourceAdsManager.initialize(activity);
            ChartboostAdsManager.initialize(activity);
            GoogleAdsManager.initialize(activity);
            BidMachineAdsManager.initialize(activity);
            // The init event is tracked once, after every manager's initialize call has returned.
            sendCustomAdapterTracking("", "init_callback_eca", "", "success", "", "");

            // Each ad type has its own try block, so an exception while starting one waterfall is
            // logged and does not stop the remaining types.
            try {
                if (PSCustomAdapterBannerAdListener.getInstance() != null &&
                        controller.isExternalFlowRunningForBanners()) {
                    Log.d("admon", "mediation log: max: customAdapter: external: starting waterfall now for banners");
                    PSCustomAdapterBannerAdListener.getInstance().startWaterfall(true);
                }
            } catch (Exception e) {
                Analytics.logException(
                        new Exception("mediation log: max: customAdapter: external: startExternalWaterFall: error: " + e));
            }

            try {
                if (PSCustomAdapterInterstitialAdListener.getInstance() != null &&
                        controller.isExternalFlowRunningForInterstitial()) {
                    Log.d("admon", "mediation log: max: customAdapter: external: starting waterfall now for interstitial");
                    PSCustomAdapterInterstitialAdListener.getInstance().startWaterfall(true);
                }
            } catch (Exception e) {
                Analytics.logException(
                        new Exception("mediation log: max: customAdapter: external: startExternalWaterFall: error: " + e));
            }

            try {
                if (PSCustomAdapterRewardedAdListener.getInstance() != null &&
                        controller.isExternalFlowRunningForRewarded()) {
                    Log.d("admon", "mediation log: max: customAdapter: external: starting waterfall now for rewarded");
                    PSCustomAdapterRewardedAdListener.getInstance().startWaterfall(true);
                }
            } catch (Exception e) {
                Analytics.logException(
                        new Exception("mediation log: max: customAdapter: external: startExternalWaterFall: error: " + e));
            }
        }
    }

    // The cpm is the part after the first underscore of the placement id
    public double getCpmForPsPlacementId(String psPlacementId){
        // Example: "abc_2.5_x" splits into "abc", "2.5" and "x", giving 2.5.
        String[] arr=psPlacementId.split("_");
        // With no underscore, as in "abc", or only a trailing one, as in "abc_" (split drops
        // trailing empty parts), the result is 0. A non-numeric second part makes parseDouble
        // throw NumberFormatException, which is not caught here.
        if(arr.length<2) return 0;
        return Double.parseDouble(arr[1]);
    }

    /**
     * Unknown ad types fall to the default branch and change nothing.
     */
    public void resetNetworkShown(String adType){
        switch (adType){
            case "banner":
                networkShownForBanner="";
                break;
            case "interstitial":
                networkShownForInterstitial="";
                break;
            case "w2e":
                networkShownForRewarded="";
                break;
            default:
                break;
        }
    }

    public void setNetworkShown(String adType, String network){
        switch (adType){
            case "banner":
                networkShownForBanner=network;
                break;
            case "interstitial":
                networkShownForInterstitial=network;
                break;
            case "w2e":
                networkShownForRewarded=network;
                break;
            default:
                break;
        }
    }

    /**
     * Any ad type other than the three known ones yields an empty string.
     */
    public String getNetworkShown(String adType) {
        switch (adType){
            case "banner":
                return networkShownForBanner;
            case "interstitial":
                return networkShownForInterstitial;
            case "w2e":
                return networkShownForRewarded;
            default:
                return "";
        }
    }

    /**
     * The banner show call is forwarded only when the last shown banner network is "chartboost";
     * exceptions are logged, not rethrown.
     */
    public void sendBannerShowCall(){
        try {
            if (PSCustomAdapterBannerAdListener.getInstance() != null &&
                    networkShownForBanner.equals("chartboost")) {
                PSCustomAdapterBannerAdListener.getInstance().sendBannerShowCall();
            }
        }catch (Exception e){
            Analytics.logException(e);
        }
    }

    /**
     * Static, so it can be used without the instance. The counter always uses the
     * "ps_custom_adapter_external" group and two trailing empty values, and event comes before
     * network and result here.
     */
    public static void sendCustomAdapterTracking(String category, String event, String network, String result, String failReason, String trackingExtra) {
        Track.trackCounter("ps_custom_adapter_external", category, event, network, result, failReason, trackingExtra, "", "");
    }


    /**
     * For an enabled type with a live listener, request tracking for the placement is sent first,
     * and then that placement's request data is reset; unknown types do nothing.
     */
    public void fireRequestTrackingForExternalFlowLogic(String adType, String psPlacementId, boolean onNextPs){
        CustomAdapterController controller = CustomAdapterController.getInstance();

        switch (adType){
            case "banner":
                if (controller.isExternalFlowRunningForBanners() && PSCustomAdapterBannerAdListener.getInstance() != null) {
                    PSCustomAdapterAdListener listener = PSCustomAdapterBannerAdListener.getInstance();
                    listener.sendRequestTracking(psPlacementId, onNextPs);
                    listener.resetPsIdRequestData(psPlacementId);
                }
                break;
            case "interstitial":
                if (controller.isExternalFlowRunningForInterstitial() && PSCustomAdapterInterstitialAdListener.getInstance() != null) {
                    PSCustomAdapterAdListener listener = PSCustomAdapterInterstitialAdListener.getInstance();
                    listener.sendRequestTracking(psPlacementId, onNextPs);
                    listener.resetPsIdRequestData(psPlacementId);
                }
                break;
            case "w2e":
                if (controller.isExternalFlowRunningForRewarded() && PSCustomAdapterRewardedAdListener.getInstance() != null) {
                    PSCustomAdapterAdListener listener = PSCustomAdapterRewardedAdListener.getInstance();
                    listener.sendRequestTracking(psPlacementId, onNextPs);
                    listener.resetPsIdRequestData(psPlacementId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns -1 when no external flow is running for the user, the ad unit maps to no known type,
     * that type's flow is off or its listener is null. Otherwise it returns the listener's cpm for
     * the shown placement.
     */
    public double getAdShownNetworkCpm(String adUnitName) {
        if (!CustomAdapterController.getInstance().isAnyExternalFlowLogicRunningForUser()) return -1;

        String adType = MediationUtil.getAdTypeTrackingNameForAdUnitName(adUnitName);
        double cpm = -1;

        switch (adType) {
            case "banner":
                if (CustomAdapterController.getInstance().isExternalFlowRunningForBanners() && PSCustomAdapterBannerAdListener.getInstance() != null) {
                    cpm=PSCustomAdapterBannerAdListener.getInstance().getShownPlacementCpm(adType);
                }
                break;
            case "interstitial":
                if (CustomAdapterController.getInstance().isExternalFlowRunningForInterstitial() && PSCustomAdapterInterstitialAdListener.getInstance() != null) {
                    cpm=PSCustomAdapterInterstitialAdListener.getInstance().getShownPlacementCpm(adType);
                }
                break;
            case "w2e":
                if (CustomAdapterController.getInstance().isExternalFlowRunningForRewarded() && PSCustomAdapterRewardedAdListener.getInstance() != null) {
                    cpm=PSCustomAdapterRewardedAdListener.getInstance().getShownPlacementCpm(adType);
                }
                break;
            default:
                break;
        }
        return cpm;
    }

    /**
     * Returns quietly when the flow is off or the type or placement id is null or empty. Any
     * exception is logged wrapped with the method name instead of propagating.
     */
    public void handleAdShownEvent(String adUnitName, String psPlacementId) {
        try {
            CustomAdapterController object = CustomAdapterController.getInstance();
            if(!object.isAnyExternalFlowLogicRunningForUser()) return;

            String adType = MediationUtil.getAdTypeTrackingNameForAdUnitName(adUnitName);
            if (adType == null || adType.isEmpty() ||
                    psPlacementId == null || psPlacementId.isEmpty()) return;

            switch (adType) {
                case "banner":
                    if (object.isExternalFlowRunningForBanners() && PSCustomAdapterBannerAdListener.getInstance() != null){
                        PSCustomAdapterBannerAdListener.getInstance().incrementAdNotShownAndDestroy(psPlacementId);
                    }
                    break;
                case "interstitial":
                    if (object.isExternalFlowRunningForInterstitial() && PSCustomAdapterInterstitialAdListener.getInstance() != null) {
                        PSCustomAdapterInterstitialAdListener.getInstance().incrementAdNotShownAndDestroy(psPlacementId);
                    }
                    break;
                case "w2e":
                    if (object.isExternalFlowRunningForRewarded() && PSCustomAdapterRewardedAdListener.getInstance() != null) {
                        PSCustomAdapterRewardedAdListener.getInstance().incrementAdNotShownAndDestroy(psPlacementId);
                    }
                    break;
                default:
                    // An unrecognized type is only logged as an error; no listener is called.
                    Log.e("admon", "mediation log: max: customAdapter: wrong ad type passed in ad shown event: " + adType);
            }
        } catch (Exception e) {
            Analytics.logException(
                    new Exception("mediation log: max: customAdapter: external: handleAdShownEvent: error: " + e));
        }
    }

    /**
     * Delegates unchanged to CustomAdapterController.
     */
    public int getLoadCountForAdUnit(String adUnitId) {
        return CustomAdapterController.getInstance().getLoadCountForAdUnit(adUnitId);
    }

    /**
     * The source depends on whether multi-mediation is enabled: the ads SDK's average revenue in
     * that case, and the native historic cpm average otherwise.
     */
    public double getHistoricCpmAverage(String adType) {
        double to_return;
        if(Mediation.getInstance().getIsMultiMediationEnabled()){
            int adTypeInt = MediationUtil.getAdTypeForTrackingName(adType);
            // An ad type name that maps to no integer type returns -1 before the SDK is asked.
            if (adTypeInt == -1) return -1;

            to_return = Mediation.getInstance().getFeatureController().getAdsSdk().getAvgRevenue(adTypeInt, -1, -1, 5, 25, false);
            // An average of 0 is reported as -1; any other value is scaled by 1000, so 0.0025
            // becomes 2.5.
            if (to_return == 0) to_return = -1;
            else to_return *= 1000;
        }
        else {
            // Without multi-mediation, the tracking name is converted to the ad type name and the
            // stored historic cpm is returned as-is, with no 0 to -1 mapping.
            String adTypeString = MediationUtil.getAdTypeNameForTrackingName(adType);
            to_return = Mediation.getInstance().getFeatureController().getHistoricDataNative().getDartHistoricCpmAverageForAdType(adTypeString);
        }
        return to_return;
    }


    /**
     * Returns early when no external flow is running for the user or when either argument is null
     * or empty.
     */
    public void processLoadAdEvent(String maxAdUnitId, String adType) {
        if (!CustomAdapterController.getInstance().isAnyExternalFlowLogicRunningForUser()) return;

        if (adType == null || adType.isEmpty() || maxAdUnitId == null || maxAdUnitId.isEmpty()) return;

        CustomAdapterController object = CustomAdapterController.getInstance();
        // The request id grows before the type is checked, so an unrecognized type or a type whose
        // flow is off still advances it; for example "native" increments the id but sends no
        // tracking.
        object.incRequestIdForAdUnit(maxAdUnitId);

        switch (adType) {
            case "banner":
                if (object.isExternalFlowRunningForBanners() && PSCustomAdapterBannerAdListener.getInstance() != null) {
                    PSCustomAdapterBannerAdListener.getInstance().sendRequestCompareTracking(maxAdUnitId);
                }
                break;
            case "interstitial":
                if (object.isExternalFlowRunningForInterstitial() && PSCustomAdapterInterstitialAdListener.getInstance() != null) {
                    PSCustomAdapterInterstitialAdListener.getInstance().sendRequestCompareTracking(maxAdUnitId);
                }
                break;
            case "w2e":
                if (object.isExternalFlowRunningForRewarded() && PSCustomAdapterRewardedAdListener.getInstance() != null) {
                    PSCustomAdapterRewardedAdListener.getInstance().sendRequestCompareTracking(maxAdUnitId);
                }
                break;
            default:
                break;
        }
    }
}
