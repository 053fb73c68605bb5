/*
 * Connects the Unity Ads SDK to the custom-adapter layer for banner, interstitial and rewarded
 * ads, and turns Unity callbacks into calls on the shared listener singletons. Initialization is
 * static and runs once per process: it reads the app id from CustomAdapterController and records
 * consent metadata before calling UnityAds.initialize. Each instance serves one request id. Load
 * and show methods first check that their listener is still set and that the SDK reports itself
 * initialized, then record timestamps and hand Unity a callback. Every callback re-reads the
 * listener field, so a destroy call made while a request is in flight makes the rest of its
 * callbacks do nothing.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.unity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MediationMetaData;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.banners.BannerErrorCode;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.AppIdConfig;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.PlacementInfo;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterBannerAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterInterstitialAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterRewardedAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.ExternalCustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.NetworkInterface;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

/**
 * Each instance keeps its own banner view, load timestamps and not-shown counter. The fullscreen
 * formats keep no ad object here, because Unity loads and shows them by placement id alone.
 */
public class UnityAdsManager implements NetworkInterface {
    /**
     * Set when a banner load starts. loadedBannerAdView stays null until Unity reports that banner
     * as loaded.
     */
    private BannerView bannerView;
    private View loadedBannerAdView;
    /**
     * Passed back in every load callback so listeners can match the result to the request that
     * started it.
     */
    final int requestId;
    /**
     * Read and raised by callers through getNotShowCount and incrementNotShownCount. Nothing in
     * this class resets it.
     */
    private int notShowCount;
    /**
     * Final and null, so getExtraInfo always returns null.
     */
    private final Bundle extraInfo = null;
    /**
     * Milliseconds from MediationUtil, and zero until the first load. All three formats on one
     * instance share these two fields.
     */
    private long loadRequestTime = 0;
    private long loadSuccessTime = 0;

    /**
     * Each field starts as the shared singleton and becomes null when its destroy method runs.
     * Being volatile, a null written on one thread is seen by SDK callbacks running on another.
     */
    private volatile PSCustomAdapterBannerAdListener bannerAdListener = PSCustomAdapterBannerAdListener.getInstance();
    private volatile PSCustomAdapterInterstitialAdListener interstitialAdListener = PSCustomAdapterInterstitialAdListener.getInstance();
    private volatile PSCustomAdapterRewardedAdListener rewardedAdListener = PSCustomAdapterRewardedAdListener.getInstance();

    public UnityAdsManager(int requestId) {
        this.requestId = requestId;
    }

    /**
     * Sent to Unity as the adapter_version mediation metadata entry during initialize.
     */
    public static String getAdapterVersion() {
        return "1.0.0.0";
    }

    /**
     * Uses the application context so Unity metadata does not hold on to the activity. Returns
     * null when no activity is given.
     */
    private static Context getContext(Activity callingFragmentActivity)
    {
        return ( callingFragmentActivity != null ) ? callingFragmentActivity.getApplicationContext() : null;
    }
    /**
     * Returns early in four cases: the SDK is already initialized, there is no app id config, the
     * app id is null or empty (this case also sends a tracking counter), or an exception occurs,
     * which is logged to Analytics rather than thrown.
     */
    public static void initialize(Activity callingFragmentActivity)
    {
        try {
            if ( UnityAds.isInitialized() ) return;

            AppIdConfig appIdConfig = CustomAdapterController.getInstance().getCustomAdapterAppIdConfig();
            if ( appIdConfig == null ) return;

            final String appId = appIdConfig.getUnityAppId();
            if ( appId == null || appId.isEmpty() )
            {
                Track.trackCounter("ad_tracking_dev", "ps_custom_adapter", "unity", "no_app_id", "", "", "", "","");
                return;
            }

            // Consent values are committed before initialize so that the SDK starts with the
            // user's privacy choices already set.
            Context context = getContext(callingFragmentActivity); updateUserPrivacySettings(context);
            MediationMetaData mediationMetaData = new MediationMetaData(context);
            mediationMetaData.setName("exampleCustomMediation");
            mediationMetaData.setVersion("1.0.0");
            mediationMetaData.set("adapter_version", getAdapterVersion());
            mediationMetaData.commit();

            // The third argument is Unity's test-mode flag, set to false here. Both callbacks only
            // log and send tracking and store no state; later calls rely on
            // UnityAds.isInitialized() instead.
            UnityAds.initialize(context, appId, false, new IUnityAdsInitializationListener(){

                @Override
                public void onInitializationComplete()
                {
                    Log.d("admon", "mediation log: max: customAdapter: external: unity: init success: " + UnityAds.isInitialized());
                    ExternalCustomAdapterController.sendCustomAdapterTracking("", "init_callback", "unity", "success", "", "");
                }

                @Override
                public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String message)
                {
                    Log.d("admon", "mediation log: max: customAdapter: external: unity: init fail: " + message); 
                    ExternalCustomAdapterController.sendCustomAdapterTracking("", "init_callback", "unity", "fail", "", "");
                }
            });
        }
        catch (Exception e) 
        {
            Analytics.logException(e);
        }
    }

    /**
     * Detaches the listener before destroy so the discarded view sends no more callbacks. It also
     * clears the loaded view reference so getBannerView returns null afterwards.
     */
    @Override
    public void destroyBanner()
    {
        if ( bannerView != null )
        {
            bannerView.setListener(null);
            bannerView.destroy();
            bannerView = null;
            loadedBannerAdView = null;
        }
        // Runs even when no banner was created, so a later loadAdViewAd returns false at its first
        // check.
        bannerAdListener = null;
    }
    
    @Override
    public void destroyInterstitial()
    {
        interstitialAdListener = null;
    }
    
    @Override
    public void destroyRewarded()
    {
        rewardedAdListener = null;
    }

    @Override
    public View getBannerView()
    {
        return loadedBannerAdView;
    }

    @Override
    public Bundle getExtraInfo()
    {
        return extraInfo;
    }

    @Override
    public long getLoadRequestTime()
    {
        return loadRequestTime;
    }

    @Override
    public long getLoadSuccessTime()
    {
        return loadSuccessTime;
    }

    @Override
    public int getNotShowCount()
    {
        return notShowCount;
    }

    @Override
    public void incrementNotShownCount()
    {
        notShowCount++;
    }

    /**
     * Returns true once the request has started, not once an ad is loaded. The result arrives
     * later through BannerAdListener, which calls onAdViewAdLoaded or onAdViewAdLoadFailed. It
     * returns false and does nothing if the listener was destroyed, the SDK is not ready, the
     * placement id is missing or empty, or no activity is available.
     */
    @Override
    public boolean loadAdViewAd(PlacementInfo placementInfo)
    {
        if ( bannerAdListener == null ) return false;
        if ( ! UnityAds.isInitialized() ) return false;

        if ( placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty() ) return false;
        Log.d("admon", "mediation log: max: customAdapter: external: banner: unity: loading banner ad for placement: " + placementInfo.getPlacementId());

        Activity activity = CustomAdapterController.getInstance().getActivity();
        if ( activity == null ) return false;

        Context context = getContext(activity); updateUserPrivacySettings(context);
        // 320x50 on phones. The branch below replaces it with 728x90 when CustomAdapterController
        // reports a tablet.
        UnityBannerSize adFormatImpl = new UnityBannerSize(320, 50);
        if ( CustomAdapterController.getInstance().getIsTablet() )
        {
            adFormatImpl = new UnityBannerSize(728, 90);
        }

        // BannerView is built with the activity rather than the application context returned by
        // getContext.
        bannerView = new BannerView(activity, placementInfo.getPlacementId(), adFormatImpl);
        bannerView.setListener(new BannerAdListener());
        // The request time is stamped before load so that even a failure reported at once carries
        // a valid start time.
        setLoadRequestTime();
        bannerView.load();

        return true;
    }

    /**
     * Takes its activity from Mediation, whereas banner and rewarded use CustomAdapterController,
     * and checks the activity before the placement id. Returns true once UnityAds.load has been
     * called.
     */
    @Override
    public boolean loadInterstitialAd(PlacementInfo placementInfo)
    {
        if ( interstitialAdListener == null ) return false;
        if ( ! UnityAds.isInitialized() ) return false;

        Activity activity = Mediation.getInstance().getMActivity();
        if ( activity == null ) return false;

        if ( placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty() ) return false;
        Log.d("admon", "mediation log: max: customAdapter: external: interstitial: unity: loading interstitial ad for placement: " + placementInfo.getPlacementId());

        Context context = getContext(activity); updateUserPrivacySettings(context);
        setLoadRequestTime();
        // The listener field is read again inside each callback because destroyInterstitial may
        // have run while the load was pending.
        UnityAds.load(placementInfo.getPlacementId(), new IUnityAdsLoadListener(){
            @Override
            public void onUnityAdsAdLoaded(String placementId)
            {
                try
                {
                    if ( interstitialAdListener == null ) return;
                    Log.d("admon", "mediation log: max: customAdapter: external: interstitial: unity: interstitial onUnityAdsAdLoaded: " + placementId);
                    // The success time is recorded before the listener is notified, so
                    // getLoadSuccessTime is already current while onInterstitialAdLoaded runs.
                    setLoadSuccessTime();
                    interstitialAdListener.onInterstitialAdLoaded(placementId, requestId, getLoadRequestTime());
                }
                catch (Exception e) 
                {
                    Analytics.logException(e);
                }
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String message)
            {
                try
                {
                    if ( interstitialAdListener == null ) return;
                    Log.d("admon", "mediation log: max: customAdapter: external: interstitial: unity: interstitial onUnityAdsFailedToLoad: " + placementId + " " + message);
                    // Passes Unity's message text on unchanged. The load error code is not mapped
                    // to a MaxAdapterError here.
                    interstitialAdListener.onInterstitialAdLoadFailed(placementId, requestId, getLoadRequestTime(), message);
                }
                catch (Exception e) 
                {
                    Analytics.logException(new Exception("mediation log: max: customAdapter: External interstitial: unity: interstitial onUnityAdsFailedToLoad: error: " + e));
                }
            }
        });
        return true;
    }

    /**
     * Same flow as the interstitial load, except that the placement id is checked before the
     * activity, and the activity comes from CustomAdapterController.
     */
    @Override
    public boolean loadRewardedAd(PlacementInfo placementInfo)
    {
        if ( rewardedAdListener == null ) return false;
        if ( ! UnityAds.isInitialized() ) return false;

        if ( placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty() ) return false;

        Activity activity = CustomAdapterController.getInstance().getActivity();
        if ( activity == null ) return false;

        Log.d("admon", "mediation log: max: customAdapter: external: rewarded: unity: loading rewarded ad for placement: " + placementInfo.getPlacementId());

        Context context = getContext(activity); updateUserPrivacySettings(context);
        setLoadRequestTime();
        UnityAds.load(placementInfo.getPlacementId(), new IUnityAdsLoadListener(){
            @Override
            public void onUnityAdsAdLoaded(String placementId)
            {
                try
                {
                    if ( rewardedAdListener == null ) return;
                    Log.d("admon", "mediation log: max: customAdapter: external: rewarded: unity: rewarded onUnityAdsAdLoaded: " + placementId);
                    setLoadSuccessTime();
                    rewardedAdListener.onRewardedAdLoaded(placementId, requestId, getLoadRequestTime());
                }
                catch (Exception e) 
                {
                    Analytics.logException(e);
                }
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String message)
            {
                try
                {
                    if ( rewardedAdListener == null ) return;
                    Log.d("admon", "mediation log: max: customAdapter: external: rewarded: unity: rewarded onUnityAdsFailedToLoad: " + placementId + " " + message);
                    rewardedAdListener.onRewardedAdLoadFailed(placementId, requestId, getLoadRequestTime(), message);
                }
                catch (Exception e) 
                {
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: unity: rewarded onUnityAdsFailedToLoad: error: " + e));
                }
            }
        });
        return true;
    }

    /**
     * Overwrites the previous value. A banner load followed by a rewarded load on the same
     * instance leaves only the rewarded request's time.
     */
    @Override
    public void setLoadRequestTime()
    {
        loadRequestTime = MediationUtil.getCurrentTimestampMs();
    }

    @Override
    public void setLoadSuccessTime()
    {
        loadSuccessTime = MediationUtil.getCurrentTimestampMs();
    }

    /**
     * The placement id is not validated here; Unity reports any problem with it through
     * onUnityAdsShowFailure. The two early failures use fixed MAX errors and do not go through
     * toMaxError.
     */
    @Override
    public void showInterstitialAd(String placementId)
    {
        if ( interstitialAdListener == null ) return;
        if ( ! UnityAds.isInitialized() )
        {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        Activity activity = CustomAdapterController.getInstance().getActivity();
        if ( activity == null )
        {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
            return;
        }

        Log.d("admon", "mediation log: max: customAdapter: external: interstitial: unity: showing interstitial ad for placement: " + placementId);

        // Unity callbacks are forwarded one to one: show start becomes displayed, click becomes
        // clicked, complete becomes hidden, and failure becomes display failed with a mapped
        // error.
        UnityAds.show(activity, placementId, new IUnityAdsShowListener(){
            @Override
            public void onUnityAdsShowClick(String placementId)
            {
                if ( interstitialAdListener == null ) return;
                Log.d("admon", "mediation log: max: customAdapter: external: interstitial: unity: interstitial onUnityAdsShowClick: " + placementId);
                interstitialAdListener.onInterstitialAdClicked();
            }

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState)
            {
                if ( interstitialAdListener == null ) return;
                Log.d("admon", "mediation log: max: customAdapter: external: interstitial: unity: interstitial onUnityAdsShowComplete: " + placementId);
                // Interstitials count as hidden on any completion state, whether skipped or
                // completed.
                interstitialAdListener.onInterstitialAdHidden();
            }

            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String message)
            {
                if ( interstitialAdListener == null ) return;
                Log.d("admon", "mediation log: max: customAdapter: external: interstitial: unity: interstitial onUnityAdsShowFailure: " + placementId + " " + message);
                MaxAdapterError mae = toMaxError(unityAdsShowError, message);
                interstitialAdListener.onInterstitialAdDisplayFailed(mae);
            }

            @Override
            public void onUnityAdsShowStart(String placementId)
            {
                if ( interstitialAdListener == null ) return;
                Log.d("admon", "mediation log: max: customAdapter: external: interstitial: unity: interstitial onUnityAdsShowStart: " + placementId);
                // Passes null because no extra info is attached to the display event.
                interstitialAdListener.onInterstitialAdDisplayed(null);
            }
        });
    }

    @Override
    public void showRewardedAd(String placementId)
    {
        if ( rewardedAdListener == null ) return;
        if ( ! UnityAds.isInitialized() )
        {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        Activity activity = CustomAdapterController.getInstance().getActivity();
        if ( activity == null )
        {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
            return;
        }

        Log.d("admon", "mediation log: max: customAdapter: external: rewarded: unity: showing rewarded ad for placement: " + placementId);

        UnityAds.show(activity, placementId, new IUnityAdsShowListener(){
            @Override
            public void onUnityAdsShowClick(String placementId)
            {
                if ( rewardedAdListener == null ) return;
                Log.d("admon", "mediation log: max: customAdapter: external: rewarded: unity: rewarded onUnityAdsShowClick: " + placementId);
                rewardedAdListener.onRewardedAdClicked();
            }

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState)
            {
                if ( rewardedAdListener == null ) return;
                Log.d("admon", "mediation log: max: customAdapter: external: rewarded: unity: rewarded onUnityAdsShowComplete: " + placementId);
                // A reward is granted only for COMPLETED, so a SKIPPED ad is still hidden but
                // gives no reward. The reward call comes before onRewardedAdHidden.
                if (unityAdsShowCompletionState == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                    rewardedAdListener.onUserRewarded();
                }
                rewardedAdListener.onRewardedAdHidden();
            }

            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String message)
            {
                if ( rewardedAdListener == null ) return;
                Log.d("admon", "mediation log: max: customAdapter: external: rewarded: unity: rewarded onUnityAdsShowFailure: " + placementId + " " + message);
                MaxAdapterError mae = toMaxError(unityAdsShowError, message);
                rewardedAdListener.onRewardedAdDisplayFailed(mae);
            }

            @Override
            public void onUnityAdsShowStart(String placementId)
            {
                if ( rewardedAdListener == null ) return;
                Log.d("admon", "mediation log: max: customAdapter: external: rewarded: unity: rewarded onUnityAdsShowStart: " + placementId);
                rewardedAdListener.onRewardedAdDisplayed(null);
            }
        });
    }

    /**
     * An inner, non-static class, so its callbacks read the outer instance's listener, request id
     * and timestamps. Each callback re-checks bannerAdListener because destroyBanner may have
     * cleared it.
     */
    private class BannerAdListener implements BannerView.IListener
    {
        @Override
        public void onBannerClick(BannerView bv)
        {
            if ( bannerAdListener == null )
            {
                Log.d("admon", "mediation log: max: customAdapter: external: banner: unity: banner onBannerClick: bannerAdListener is null, not proceeding: " + bv.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: external: banner: unity: banner onBannerClick: " + bv.getPlacementId());
            bannerAdListener.onAdViewAdClicked();
        }

        @Override
        public void onBannerFailedToLoad(BannerView bv, BannerErrorInfo errorInfo)
        {
            try
            {
                if ( bannerAdListener == null ) 
                {
                    Log.d("admon", "mediation log: max: customAdapter: external: banner: unity: banner onBannerFailedToLoad: bannerAdListener is null, not proceeding: " + bv.getPlacementId());
                    return;
                }
                Log.d("admon", "mediation log: max: customAdapter: external: banner: unity: banner onBannerFailedToLoad: " + bv.getPlacementId() + " " + errorInfo.errorMessage);
                // The Unity banner error is converted with the BannerErrorInfo overload of
                // toMaxError. The request time reported is the one set when loading began.
                bannerAdListener.onAdViewAdLoadFailed(bv.getPlacementId(), requestId, getLoadRequestTime(), toMaxError(errorInfo));
            }
            catch (Exception e) 
            {
                Analytics.logException(new Exception("mediation log: max: customAdapter: External banner: unity: banner onBannerFailedToLoad: error: " + e));
            }
        }

        @Override
        public void onBannerLeftApplication(BannerView bv)
        {
            // Only logged; nothing is forwarded to the listener.
            Log.d("admon", "mediation log: max: customAdapter: external: banner: unity: banner onBannerLeftApplication: " + bv.getPlacementId());
        }

        @Override
        public void onBannerLoaded(BannerView bv)
        {
            try
            {
                if ( bannerAdListener == null ) 
                {
                    Log.d("admon", "mediation log: max: customAdapter: external: banner: unity: banner onBannerLoaded: bannerAdListener is null, not proceeding: " + bannerView.getPlacementId());
                    return;
                }
                Log.d("admon", "mediation log: max: customAdapter: external: banner: unity: banner onBannerLoaded: " + bannerView.getPlacementId());
                // Timestamp first, then the listener, then loadedBannerAdView. So a getBannerView
                // call made inside onAdViewAdLoaded still sees the earlier value, which is null
                // for a first load.
                setLoadSuccessTime();
                bannerAdListener.onAdViewAdLoaded(bv.getPlacementId(), requestId, getLoadRequestTime());
                loadedBannerAdView = bv;
            } 
            catch (Exception e) 
            {
                Analytics.logException(e);
            }
        }

        @Override
        public void onBannerShown(BannerView bv)
        {
            if ( bannerAdListener == null ) 
            {
                Log.d("admon", "mediation log: max: customAdapter: external: banner: unity: banner onBannerShown: bannerAdListener is null, not proceeding: " + bv.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: external: banner: unity: banner onBannerShown: " + bv.getPlacementId());
            bannerAdListener.onAdViewAdDisplayed();
        }
    }

    /**
     * Starts from UNSPECIFIED and overwrites it for the five listed Unity codes; any other code
     * stays UNSPECIFIED. A null argument throws NullPointerException from the switch. For example,
     * TIMEOUT gives MaxAdapterError.TIMEOUT's code and message, plus Unity's enum ordinal and
     * message as the third-party fields.
     */
    private MaxAdapterError toMaxError(UnityAds.UnityAdsLoadError unityAdsLoadError, String message) {
        MaxErrorImpl adapterError = MaxAdapterError.UNSPECIFIED;
        switch (unityAdsLoadError) {
            case INITIALIZE_FAILED:
                adapterError = MaxAdapterError.NOT_INITIALIZED;
                break;
            case INTERNAL_ERROR:
                adapterError = MaxAdapterError.INTERNAL_ERROR;
                break;
            case INVALID_ARGUMENT:
                adapterError = MaxAdapterError.INVALID_CONFIGURATION;
                break;
            case TIMEOUT:
                adapterError = MaxAdapterError.TIMEOUT;
                break;
            case NO_FILL:
                adapterError = MaxAdapterError.NO_FILL;
                break;
        }

        return new MaxAdapterError(adapterError.getErrorCode(), adapterError.getErrorMessage(), unityAdsLoadError.ordinal(),
                message);
    }

    /**
     * Show errors use the same scheme. For example, NOT_READY becomes AD_NOT_READY,
     * VIDEO_PLAYER_ERROR becomes WEBVIEW_ERROR, and ALREADY_SHOWING becomes INVALID_LOAD_STATE.
     * Codes not listed keep UNSPECIFIED, and the Unity ordinal and message are kept as the
     * third-party values.
     */
    private MaxAdapterError toMaxError(UnityAds.UnityAdsShowError unityAdsShowError, String message) {
        MaxErrorImpl adapterError = MaxAdapterError.UNSPECIFIED;
        switch (unityAdsShowError) {
            case INTERNAL_ERROR:
                adapterError = MaxAdapterError.INTERNAL_ERROR;
                break;
            case INVALID_ARGUMENT:
                adapterError = MaxAdapterError.INVALID_CONFIGURATION;
                break;
            case NOT_INITIALIZED:
                adapterError = MaxAdapterError.NOT_INITIALIZED;
                break;
            case NOT_READY:
                adapterError = MaxAdapterError.AD_NOT_READY;
                break;
            case VIDEO_PLAYER_ERROR:
                adapterError = MaxAdapterError.WEBVIEW_ERROR;
                break;
            case NO_CONNECTION:
                adapterError = MaxAdapterError.NO_CONNECTION;
                break;
            case ALREADY_SHOWING:
                adapterError = MaxAdapterError.INVALID_LOAD_STATE;
                break;
        }
        return new MaxAdapterError(adapterError.getErrorCode(), adapterError.getErrorMessage(), unityAdsShowError.ordinal(),
                message);
    }

    /**
     * Compares banner error codes by reference. NO_FILL, NATIVE_ERROR and WEBVIEW_ERROR have
     * matches, and every other code falls back to UNSPECIFIED.
     */
    private MaxAdapterError toMaxError(BannerErrorInfo errorInfo) {
        MaxErrorImpl adapterError;
        if (errorInfo.errorCode == BannerErrorCode.NO_FILL) {
            adapterError = MaxAdapterError.NO_FILL;
        } else if (errorInfo.errorCode == BannerErrorCode.NATIVE_ERROR) {
            adapterError = MaxAdapterError.INTERNAL_ERROR;
        } else if (errorInfo.errorCode == BannerErrorCode.WEBVIEW_ERROR) {
            adapterError = MaxAdapterError.WEBVIEW_ERROR;
        } else {
            adapterError = MaxAdapterError.UNSPECIFIED;
        }

        // The third-party fields come from the banner error itself: the ordinal of its code and
        // Unity's own message.
        return new MaxAdapterError(adapterError.getErrorCode(), adapterError.getErrorMessage(), errorInfo.errorCode.ordinal(),
                errorInfo.errorMessage);
    }

    /**
     * Each value is committed right after it is set. A setting whose controller value is null is
     * skipped and keeps whatever Unity already had stored.
     */
    private static void updateUserPrivacySettings(Context context)
    {
        MetaData metaData = new MetaData(context);

        Boolean userConsentStatus = CustomAdapterController.getInstance().getUserConsentStatus();
        if ( userConsentStatus != null )
        {
            metaData.set("gdpr.consent", userConsentStatus);
            metaData.commit();
        }

        Boolean doNotSellStatus = CustomAdapterController.getInstance().getDoNotSellStatus();
        if ( doNotSellStatus != null )
        {
            // Unity's flag is the inverse of do-not-sell: do-not-sell true is sent as
            // privacy.consent false, and false is sent as true.
            metaData.set("privacy.consent", !doNotSellStatus);
            metaData.commit();
        }
        // Written on every call, whatever the consent values are.
        metaData.set("privacy.mode", "mixed");
        metaData.commit();

        Boolean isAgeRestrictedUserStatus = CustomAdapterController.getInstance().getIsAgeRestrictedUserStatus();
        if ( isAgeRestrictedUserStatus != null )
        {
            metaData.set("user.nonbehavioral", isAgeRestrictedUserStatus);
            metaData.commit();
        }
    }
}
