/*
 * Bridges load and show requests from the AdMob custom adapter interface into the MAX custom
 * adapter flow for banner, interstitial and rewarded ads. Each load method drops the call if the
 * listener is null. It then checks the CustomAdapterController singleton for that format's
 * external-flow flag and the config-loaded flag, fetches the format's PS listener singleton, and
 * validates the MAX unit id and psId. Finally it hands the request to that singleton and records
 * whether it was accepted. Show methods skip the controller flags and go straight to the
 * singleton's display handling, and every failure is reported back through the caller's listener
 * as a MaxAdapterError code.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.Nullable;

import com.applovin.mediation.adapter.MaxAdapterError;

import in.mellavo.admon.multiMediation.AdmobCustomAdapter.EcaBannerAdListener;
import in.mellavo.admon.multiMediation.AdmobCustomAdapter.EcaEventManagerInterface;
import in.mellavo.admon.multiMediation.AdmobCustomAdapter.EcaInterstitialAdListener;
import in.mellavo.admon.multiMediation.AdmobCustomAdapter.EcaRewardedAdListener;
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
import in.mellavo.admon.src.supplemental.MediationUtil;

public class ECAEventManager implements EcaEventManagerInterface {
    /**
     * Returns true only when the controller reports an external flow running for the user and the
     * custom adapter config is loaded. The result tells whether network setup was started, not
     * whether any network succeeded, since the managers' results are not inspected.
     */
    @Override
    public boolean initialize(@Nullable Activity activity) {

        boolean status = false;
        CustomAdapterController customAdapterController = CustomAdapterController.getInstance();
        boolean isAnyExternalFlowLogicRunningForUser = customAdapterController.isAnyExternalFlowLogicRunningForUser();
        boolean isCustomAdapterConfigLoaded = customAdapterController.getIsCustomAdapterConfigLoaded();

        // If either flag is false, no network manager is touched and false is returned, so callers
        // can retry once the config arrives.
        if (isAnyExternalFlowLogicRunningForUser && isCustomAdapterConfigLoaded) {
            status = true;
            // The activity is passed through as given, possibly null, to each of the nine managers
            // in a fixed order.
            InMobiAdsManager.initialize(activity);

            VungleAdsManager.initialize(activity);

            UnityAdsManager.initialize(activity);

            FyberAdsManager.initialize(activity);

            IronSourceAdsManager.initialize(activity);

            ChartboostAdsManager.initialize(activity);

            GoogleAdsManager.initialize(activity);

            VerveAdsManager.initialize(activity);

            BidMachineAdsManager.initialize(activity);
        }
        return status;
    }

    /**
     * Validation runs in a fixed order: listener, controller flags, listener singleton, unit id,
     * then psId. The first check that fails decides the single error reported.
     */
    @Override
    public void loadAdView(@Nullable EcaBannerAdListener bannerEventListener, @Nullable String maxAdUnitId, @Nullable String psId) {
        // With no listener there is nobody to tell about a failure, so the call only logs and
        // returns.
        if (bannerEventListener == null) {
            Log.d("admon", "mediation log: max: customAdapter: external banner: bannerEventListener is NULL, returning: ");
            return;
        }
        Log.d("admon", "mediation log: max: customAdapter: external banner: loadAdViewAd: " + maxAdUnitId);
        CustomAdapterController customAdapterController = CustomAdapterController.getInstance();
        boolean isExternalFlowRunningForBanners = customAdapterController.isExternalFlowRunningForBanners();
        boolean isCustomAdapterConfigLoaded = customAdapterController.getIsCustomAdapterConfigLoaded();

        // Both flags must be true. For example, flow running but config not loaded gives
        // NOT_INITIALIZED through the else branch below.
        if (isExternalFlowRunningForBanners && isCustomAdapterConfigLoaded) {
            PSCustomAdapterBannerAdListener psCustomAdapterBannerAdListener = PSCustomAdapterBannerAdListener.getInstance();
            // A null singleton means the banner listener side has not been created yet, which is
            // reported as NOT_INITIALIZED rather than as a bad request.
            if (psCustomAdapterBannerAdListener == null) {
                bannerEventListener.onAdViewAdLoadFailed(MaxAdapterError.NOT_INITIALIZED.getErrorCode());
                return;
            }
            // An empty unit id is rejected like a null one. With maxAdUnitId "" the listener gets
            // BAD_REQUEST and psId is never examined.
            if (maxAdUnitId == null || maxAdUnitId.isEmpty()) {
                bannerEventListener.onAdViewAdLoadFailed(MaxAdapterError.BAD_REQUEST.getErrorCode());
                return;
            }
            if (psId == null || psId.isEmpty()) {
                bannerEventListener.onAdViewAdLoadFailed(MaxAdapterError.BAD_REQUEST.getErrorCode());
                return;
            }

            // The time is taken before the request is processed, so the stored status carries the
            // moment the call arrived.
            long currentTimestamp = MediationUtil.getCurrentTimestampMs();
            // Whether the request was taken is stored next to the caller's psId and unit id. Banners
            // use processMaxLoadRequest, while interstitial and rewarded use processLoadRequest.
            boolean isRequestAccepted = psCustomAdapterBannerAdListener.processMaxLoadRequest(bannerEventListener, maxAdUnitId, psId);
            // The status is recorded whether the request was accepted or rejected, so both
            // outcomes leave an entry keyed by psId and unit id.
            psCustomAdapterBannerAdListener.appendPsIdLoadStatus(psId, maxAdUnitId, isRequestAccepted, currentTimestamp);
        } else {
            // This branch covers the external banner flow being off as well as the config not yet
            // being loaded, and both report NOT_INITIALIZED.
            bannerEventListener.onAdViewAdLoadFailed(MaxAdapterError.NOT_INITIALIZED.getErrorCode());
        }
    }

    /**
     * Follows the same gate and validation order as loadAdView, but uses the interstitial flow
     * flag and the interstitial listener singleton.
     */
    @Override
    public void loadInterstitialAd(@Nullable EcaInterstitialAdListener interstitialEventListener, @Nullable String maxAdUnitId, @Nullable String psId) {
        if (interstitialEventListener == null) {
            Log.d("admon", "mediation log: max: customAdapter: external interstitial: interstitialEventListener is NULL, returning: ");
            return;
        }
        Log.d("admon", "mediation log: max: customAdapter: external: interstitial: loadInterstitialAd: " + maxAdUnitId);
        CustomAdapterController customAdapterController = CustomAdapterController.getInstance();
        boolean isExternalFlowRunningForInterstitial = customAdapterController.isExternalFlowRunningForInterstitial();

        boolean isCustomAdapterConfigLoaded = customAdapterController.getIsCustomAdapterConfigLoaded();

        if (isExternalFlowRunningForInterstitial && isCustomAdapterConfigLoaded) {
            Log.d("admon", "mediation log: max: customAdapter: external: interstitial: loadInterstitialAd: 2" + maxAdUnitId);
            PSCustomAdapterInterstitialAdListener psCustomAdapterInterstitialAdListener = PSCustomAdapterInterstitialAdListener.getInstance();
            if (psCustomAdapterInterstitialAdListener == null) {
                interstitialEventListener.onInterstitialAdLoadFailed(MaxAdapterError.NOT_INITIALIZED.getErrorCode());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: external: interstitial: loadInterstitialAd: 3" + maxAdUnitId);
            if (maxAdUnitId == null || maxAdUnitId.isEmpty()) {
                interstitialEventListener.onInterstitialAdLoadFailed(MaxAdapterError.BAD_REQUEST.getErrorCode());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: external: interstitial: loadInterstitialAd: 4" + maxAdUnitId);
            if (psId == null || psId.isEmpty()) {
                interstitialEventListener.onInterstitialAdLoadFailed(MaxAdapterError.BAD_REQUEST.getErrorCode());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: external: interstitial: loadInterstitialAd: 5" + maxAdUnitId);
            long currentTimestamp = MediationUtil.getCurrentTimestampMs();
            // Acceptance depends only on what processLoadRequest returns. Any failure callback
            // after this point comes from that singleton, not from this method.
            boolean isRequestAccepted = psCustomAdapterInterstitialAdListener.processLoadRequest(interstitialEventListener, maxAdUnitId, psId);
            psCustomAdapterInterstitialAdListener.appendPsIdLoadStatus(psId, maxAdUnitId, isRequestAccepted, currentTimestamp);
        } else {
            interstitialEventListener.onInterstitialAdLoadFailed(MaxAdapterError.NOT_INITIALIZED.getErrorCode());
        }
    }

    /**
     * Same flow as the interstitial load, gated on the rewarded flow flag and using the rewarded
     * listener singleton.
     */
    @Override
    public void loadRewardedAd(@Nullable EcaRewardedAdListener rewardedAdapterListener, @Nullable String maxAdUnitId, @Nullable String psId) {
        if (rewardedAdapterListener == null) {
            Log.d("admon", "mediation log: max: customAdapter: external rewarded: rewardedEventListener is NULL, returning: ");
            return;
        }
        Log.d("admon", "mediation log: max: customAdapter: external rewarded: loadRewardedAd: " + maxAdUnitId);
        CustomAdapterController customAdapterController = CustomAdapterController.getInstance();
        boolean isExternalFlowRunningForRewarded = customAdapterController.isExternalFlowRunningForRewarded();
        boolean isCustomAdapterConfigLoaded = customAdapterController.getIsCustomAdapterConfigLoaded();

        // Rewarded loads are gated separately, so rewarded can be off while banners or
        // interstitials are still served.
        if (isExternalFlowRunningForRewarded && isCustomAdapterConfigLoaded) {
            PSCustomAdapterRewardedAdListener psCustomAdapterRewardedAdListener = PSCustomAdapterRewardedAdListener.getInstance();
            if (psCustomAdapterRewardedAdListener == null) {
                rewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.NOT_INITIALIZED.getErrorCode());
                return;
            }
            if (maxAdUnitId == null || maxAdUnitId.isEmpty()) {
                rewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.BAD_REQUEST.getErrorCode());
                return;
            }
            if (psId == null || psId.isEmpty()) {
                rewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.BAD_REQUEST.getErrorCode());
                return;
            }
            long currentTimestamp = MediationUtil.getCurrentTimestampMs();
            // The listener is handed to the singleton, which from here on owns reporting load
            // success or failure for this psId.
            boolean isRequestAccepted = psCustomAdapterRewardedAdListener.processLoadRequest(rewardedAdapterListener, maxAdUnitId, psId);
            psCustomAdapterRewardedAdListener.appendPsIdLoadStatus(psId, maxAdUnitId, isRequestAccepted, currentTimestamp);
        } else {
            // A missing flow or unloaded config is reported as NOT_INITIALIZED, matching the other
            // load methods.
            rewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.NOT_INITIALIZED.getErrorCode());
        }
    }

    /**
     * Showing does not re-check the controller flags. Whether an ad is ready for this unit id and
     * psId is left to processDisplayRequest.
     */
    @Override
    public void showInterstitialAd(@Nullable EcaInterstitialAdListener interstitialEventListener, @Nullable String maxAdUnitId, @Nullable String psId) {
        if (interstitialEventListener == null) {
            Log.d("admon", "mediation log: max: customAdapter: external interstitial: interstitialEventListener is NULL, returning: ");
            return;
        }
        Log.d("admon", "mediation log: max: customAdapter: external: interstitial: showInterstitialAd: " + maxAdUnitId);
        PSCustomAdapterInterstitialAdListener psCustomAdapterInterstitialAdListener = PSCustomAdapterInterstitialAdListener.getInstance();
        // Unlike the load path, a missing singleton here is reported as BAD_REQUEST through the
        // display-failed callback.
        if (psCustomAdapterInterstitialAdListener == null) {
            interstitialEventListener.onInterstitialAdDisplayFailed(MaxAdapterError.BAD_REQUEST.getErrorCode());
            return;
        }
        if (maxAdUnitId == null || maxAdUnitId.isEmpty()) {
            interstitialEventListener.onInterstitialAdDisplayFailed(MaxAdapterError.BAD_REQUEST.getErrorCode());
            return;
        }
        // The psId must match the one used when loading, since display is routed by the same unit
        // id and psId pair.
        if (psId == null || psId.isEmpty()) {
            interstitialEventListener.onInterstitialAdDisplayFailed(MaxAdapterError.BAD_REQUEST.getErrorCode());
            return;
        }
        // No result is returned here. Display success or failure reaches the listener only through
        // the singleton.
        psCustomAdapterInterstitialAdListener.processDisplayRequest(interstitialEventListener, maxAdUnitId, psId);
    }

    /**
     * Mirrors showInterstitialAd for rewarded ads. It validates in the same order and reports
     * BAD_REQUEST on any failed check.
     */
    @Override
    public void showRewardedAd(@Nullable EcaRewardedAdListener rewardedEventListener, @Nullable String maxAdUnitId, @Nullable String psId) {
        if (rewardedEventListener == null) {
            Log.d("admon", "mediation log: max: customAdapter: external rewarded: rewardedEventListener is NULL, returning: ");
            return;
        }
        Log.d("admon", "mediation log: max: customAdapter: external rewarded: showRewardedAd: " + maxAdUnitId);
        PSCustomAdapterRewardedAdListener psCustomAdapterRewardedAdListener = PSCustomAdapterRewardedAdListener.getInstance();
        // Every check here fails with BAD_REQUEST, including a singleton that was never created.
        if (psCustomAdapterRewardedAdListener == null) {
            rewardedEventListener.onRewardedAdDisplayFailed(MaxAdapterError.BAD_REQUEST.getErrorCode());
            return;
        }
        if (maxAdUnitId == null || maxAdUnitId.isEmpty()) {
            rewardedEventListener.onRewardedAdDisplayFailed(MaxAdapterError.BAD_REQUEST.getErrorCode());
            return;
        }
        if (psId == null || psId.isEmpty()) {
            rewardedEventListener.onRewardedAdDisplayFailed(MaxAdapterError.BAD_REQUEST.getErrorCode());
            return;
        }
        // Reward and display callbacks for this request are delivered by the rewarded singleton,
        // not by this method.
        psCustomAdapterRewardedAdListener.processDisplayRequest(rewardedEventListener, maxAdUnitId, psId);
    }
}
