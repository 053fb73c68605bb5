/*
 * Connects a mediation custom adapter to the Unity Ads SDK: it initializes Unity Ads once with an
 * app id taken from the controller's shared config, then loads and shows banner, interstitial and
 * rewarded ads and turns Unity callbacks into calls on the matching listener. Each load maps the
 * incoming mediation placement id to a Unity placement id through the controller and writes
 * privacy metadata before asking Unity for an ad. The three listener fields are the shared state.
 * A setter must run before a load or show, since each entry point returns silently when its
 * listener is null, and each callback checks the field again, so a destroy call mutes later
 * events. Three overloads map Unity error enums to mediation adapter errors and keep the Unity
 * ordinal and message as the network-side detail.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.internal.unity;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.impl.mediation.MaxRewardImpl;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;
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
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.internal.PSCustomAdapterBannerAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.internal.PSCustomAdapterInterstitialAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.internal.PSCustomAdapterRewardedAdListener;
import in.mellavo.common.Track;

/**
 * Keeps no Unity object except the current banner view; interstitial and rewarded ads are
 * addressed through the static UnityAds API by placement id only.
 */
public class UnityAdsManager
{
    /**
     * The one banner view this object tracks; each banner load assigns a new view here, and
     * destroyBanner detaches its listener, destroys it and nulls the field.
     */
    private BannerView bannerView;
    /**
     * Listener fields are assigned by the setters and cleared by the destroy methods. Callbacks
     * read them when the event arrives, not when the load started, so a listener cleared during a
     * load makes the late callback log and return.
     */
    private PSCustomAdapterBannerAdListener bannerAdListener;
    private PSCustomAdapterInterstitialAdListener interstitialAdListener;
    private PSCustomAdapterRewardedAdListener rewardedAdListener;

    /**
     * Starts Unity Ads for the process. Every early return (null activity, already initialized, no
     * config, null or empty app id) leaves without calling any listener, so callers learn of a
     * missing init only when a later load reports NOT_INITIALIZED.
     */
    public void initialize(Activity activity, MaxAdapterInitializationParameters parameters)
    {
        if(activity == null)
        {
            return;
        }

        // UnityAds.isInitialized reflects SDK-wide state, so any call after a successful start
        // does nothing.
        if(UnityAds.isInitialized())
        {
            return;
        }

        // The app id comes from the controller's shared config, not from the mediation parameters
        // passed in.
        AppIdConfig appIdConfig = CustomAdapterController.getInstance().getCustomAdapterAppIdConfig();
        if(appIdConfig == null)
        {
            return;
        }
        String appId = appIdConfig.getUnityAppId();
        // without an app id, only track the miss and skip initialization
        if(appId == null || appId.equals(""))
        {
            Track.trackCounter("ad_tracking_dev", "ps_custom_adapter", "unity", "no_app_id", "", "", "", "", "");
            return;
        }

        // Privacy metadata is written here before UnityAds.initialize runs, and written again
        // before each ad load.
        Context context = getContext(activity);
        updateUserPrivacySettings(parameters, context);
        // Mediation metadata names the mediator "MAX", reports the AppLovin SDK version and this
        // adapter's version string, and commit stores the three values.
        MediationMetaData mediationMeta = new MediationMetaData(context);
        mediationMeta.setName("MAX");
        mediationMeta.setVersion(AppLovinSdk.VERSION);
        mediationMeta.set("adapter_version", getAdapterVersion());
        mediationMeta.commit();

        // The third argument turns Unity test mode off. The result is not stored anywhere; loads
        // rely on UnityAds.isInitialized instead, so a load issued before completion fails with
        // NOT_INITIALIZED.
        UnityAds.initialize(context, appId, false, new IUnityAdsInitializationListener()
        {
            // Success only logs the SDK state and sends an "init_callback" tracking event marked
            // success.
            @Override
            public void onInitializationComplete()
            {
                Log.d("admon", "mediation log: max: customAdapter: unity: init success: " + UnityAds.isInitialized());
                CustomAdapterController.sendCustomAdapterTracking("",
                        "init_callback",
                        "unity",
                        "success", "", "");
            }

            // Failure logs the SDK message and tracks "fail"; since the SDK stays uninitialized,
            // later loads and shows report NOT_INITIALIZED.
            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, final String message)
            {
                Log.d("admon", "mediation log: max: customAdapter: unity: init fail: " + message);
                CustomAdapterController.sendCustomAdapterTracking("",
                        "init_callback",
                        "unity",
                        "fail", "", "");
            }
        });
    }

    /**
     * Returns the activity's application context, or null for a null activity; the public methods
     * here check the activity before calling this.
     */
    private Context getContext(Activity activity)
    {
        return activity != null ? activity.getApplicationContext() : null;
    }

    // update user privacy settings
    private void updateUserPrivacySettings(MaxAdapterParameters parameters, Context context)
    {
        // One MetaData object collects all flags. Each optional flag is written and committed only
        // when its parameter is non-null, so an unknown consent state writes nothing for that key.
        MetaData metaData = new MetaData(context);

        // Set user's consent for consent collection
        Boolean hasUserConsent = parameters.hasUserConsent();
        // hasUserConsent true writes gdpr.consent true; false writes false.
        if ( hasUserConsent != null )
        {
            metaData.set( "gdpr.consent", hasUserConsent );
            metaData.commit();
        }

        // Set do not sell flag
        Boolean isDoNotSell = parameters.isDoNotSell();
        if ( isDoNotSell != null )
        {
            // privacy.consent is the inverse of do-not-sell: isDoNotSell true writes false, and
            // false writes true.
            metaData.set( "privacy.consent", !isDoNotSell );
            metaData.commit();
        }
        // privacy.mode is set to "mixed" on every call, whatever the parameters hold.
        metaData.set("privacy.mode", "mixed");
        metaData.commit();

        // Mark age-restricted users as non-behavioral
        Boolean isAgeRestrictedUser = parameters.isAgeRestrictedUser();
        // An age-restricted user (true) is marked non-behavioral; false writes false to the same
        // key.
        if ( isAgeRestrictedUser != null )
        {
            metaData.set( "user.nonbehavioral", isAgeRestrictedUser );
            metaData.commit();
        }
    }

    /**
     * The version string that initialize places in the mediation metadata under "adapter_version".
     */
    public String getAdapterVersion()
    {
        return "4.9.2.0";
    }

    /**
     * Must run before loadAdViewAd, because a load with no listener returns without any callback.
     */
    public void setBannerAdListener(PSCustomAdapterBannerAdListener listener)
    {
        bannerAdListener = listener;
    }

    public void setInterstitialAdListener(PSCustomAdapterInterstitialAdListener listener)
    {
        interstitialAdListener = listener;
    }

    public void setRewardedAdListener(PSCustomAdapterRewardedAdListener listener)
    {
        rewardedAdListener = listener;
    }

    /**
     * Banner load flow: check listener, SDK state and activity, map the mediation placement id to
     * a Unity id, write privacy flags, pick a size from the ad format, then build and load a
     * BannerView whose events arrive in BannerAdListener. Each failure before the load is reported
     * with false as the second argument.
     */
    public void loadAdViewAd(MaxAdapterResponseParameters parameters, final MaxAdFormat adFormat, final Activity activity)
    {
        if(bannerAdListener == null)
        {
            return;
        }
        // Checked before the activity, so with both missing the listener hears NOT_INITIALIZED.
        if (!UnityAds.isInitialized())
        {
            bannerAdListener.onAdViewAdLoadFailed(MaxAdapterError.NOT_INITIALIZED, false);
            return;
        }
        if(activity == null)
        {
            bannerAdListener.onAdViewAdLoadFailed(MaxAdapterError.MISSING_ACTIVITY, false);
            return;
        }
        String AdUnitId = parameters.getThirdPartyAdPlacementId(); //normal admon id
        Log.d("admon", "mediation log: max: customAdapter: banner: unity: loading banner ad for psId: " + AdUnitId);
        // Lookup is keyed by the mediation placement id and the network name "unity"; a null
        // result, or a null or empty Unity placement id, is reported as INVALID_CONFIGURATION and
        // nothing is loaded.
        PlacementInfo placementInfo = CustomAdapterController.getInstance().getIFBannerPlacementInfoForPSPlacementIdAndNetwork(AdUnitId, "unity");
        if (placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().equals(""))
        {
            bannerAdListener.onAdViewAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION, false);
            return;
        }
        // From here on AdUnitId holds the Unity placement id, not the mediation id it held before.
        AdUnitId = placementInfo.getPlacementId();
        Log.d("admon", "mediation log: max: customAdapter: banner: unity: loading banner ad for placement: " + AdUnitId);
        Context context = getContext(activity);
        updateUserPrivacySettings(parameters, context);
        // The default is 320x50. LEADER switches to 728x90 and MREC to 300x250; any other view
        // format gets 320x50.
        UnityBannerSize size = new UnityBannerSize(320, 50);
        if(adFormat == MaxAdFormat.LEADER)
        {
            size = new UnityBannerSize(728, 90);
        }
        else if(adFormat == MaxAdFormat.MREC)
        {
            size = new UnityBannerSize(300, 250);
        }

        // BannerView is built with the activity itself, while the metadata above uses the
        // application context.
        bannerView = new BannerView(activity, AdUnitId, size);
        // The listener is attached before load so that the load result reaches BannerAdListener.
        bannerView.setListener(new BannerAdListener());

        bannerView.load();
    }

    /**
     * Clears the listener first, so any banner callback still arriving sees null and stops. It
     * then detaches the Unity listener, destroys the view and nulls the field; a second call only
     * clears the already null listener.
     */
    public void destroyBanner()
    {
        bannerAdListener = null;
        if (bannerView != null)
        {
            bannerView.setListener(null);
            bannerView.destroy();
            bannerView = null;
        }
    }

    /**
     * Only clears the listener; nothing in the SDK is released, and later callbacks for this
     * format log and return.
     */
    public void destroyInterstitial()
    {
        interstitialAdListener = null;
    }

    /**
     * Same as destroyInterstitial for the rewarded listener.
     */
    public void destroyRewarded()
    {
        rewardedAdListener = null;
    }

    /**
     * An inner class, so each handler reads the outer bannerAdListener field when the event fires.
     * Every handler checks that field for null first, which is how destroyBanner silences a banner
     * already in flight.
     */
    private class BannerAdListener implements BannerView.IListener
    {

        @Override
        public void onBannerLoaded(BannerView bannerView)
        {
            if(bannerAdListener == null)
            {
                Log.d("admon", "mediation log: max: customAdapter: banner: unity: banner onBannerLoaded: bannerAdListener is null, not proceeding: " + bannerView.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: banner: unity: banner onBannerLoaded: " + bannerView.getPlacementId());
            String AdUnitId = bannerView.getPlacementId();
            // The listener's boolean result decides whether the banner stays: false tears it down
            // through destroyBanner, which also clears bannerAdListener.
            if(!bannerAdListener.onAdViewAdLoaded("unity", AdUnitId, bannerView))
            {
                destroyBanner();
            }
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo)
        {
            if(bannerAdListener == null)
            {
                Log.d("admon", "mediation log: max: customAdapter: banner: unity: banner onBannerFailedToLoad: bannerAdListener is null, not proceeding: " + bannerView.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: banner: unity: banner onBannerFailedToLoad: " + bannerView.getPlacementId() + " " + errorInfo.errorMessage);
            // The banner error code goes through the BannerErrorInfo overload; a false return from
            // the listener destroys the banner, as on load.
            MaxAdapterError maxAdapterError = toMaxError(errorInfo);
            if(!bannerAdListener.onAdViewAdLoadFailed(maxAdapterError, false))
            {
                destroyBanner();
            }
        }

        @Override
        public void onBannerClick(BannerView bannerView)
        {
            if(bannerAdListener == null)
            {
                Log.d("admon", "mediation log: max: customAdapter: banner: unity: banner onBannerClick: bannerAdListener is null, not proceeding: " + bannerView.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: banner: unity: banner onBannerClick: " + bannerView.getPlacementId());
            // Clicks are forwarded with no arguments; the placement id only goes to the log.
            bannerAdListener.onAdViewAdClicked();
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView)
        {
            if(bannerAdListener == null)
            {
                Log.d("admon", "mediation log: max: customAdapter: banner: unity: banner onBannerLeftApplication: bannerAdListener is null, not proceeding: " + bannerView.getPlacementId());
                return;
            }
            // Leaving the application is only logged; no listener method is called for it.
            Log.d("admon", "mediation log: max: customAdapter: banner: unity: banner onBannerLeftApplication: " + bannerView.getPlacementId());
        }

        @Override
        public void onBannerShown(BannerView bannerView)
        {
            if(bannerAdListener == null)
            {
                Log.d("admon", "mediation log: max: customAdapter: banner: unity: banner onBannerShown: bannerAdListener is null, not proceeding: " + bannerView.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: banner: unity: banner onBannerShown: " + bannerView.getPlacementId());
            // Unity's shown event is what the listener receives as a display.
            bannerAdListener.onAdViewAdDisplayed();
        }
    }

    /**
     * Interstitial load follows the banner path but hands the Unity placement id to UnityAds.load
     * and keeps no ad object. The Unity id reaches the listener through onInterstitialAdLoaded and
     * is what showInterstitialAd later expects.
     */
    public void loadInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity)
    {
        if(interstitialAdListener == null)
        {
            return;
        }
        if (!UnityAds.isInitialized())
        {
            interstitialAdListener.onInterstitialAdLoadFailed(MaxAdapterError.NOT_INITIALIZED, false);
            return;
        }
        if(activity == null)
        {
            interstitialAdListener.onInterstitialAdLoadFailed(MaxAdapterError.MISSING_ACTIVITY, false);
            return;
        }
        String AdUnitId = parameters.getThirdPartyAdPlacementId(); //normal admon id
        Log.d("admon", "mediation log: max: customAdapter: interstitial: unity: loading interstitial ad for psId: " + AdUnitId);
        // Uses the interstitial placement table, again keyed by the mediation id and "unity".
        PlacementInfo placementInfo = CustomAdapterController.getInstance().getIFInterstitialPlacementInfoForPSPlacementIdAndNetwork(AdUnitId, "unity");
        if (placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().equals(""))
        {
            interstitialAdListener.onInterstitialAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION, false);
            return;
        }
        AdUnitId = placementInfo.getPlacementId();
        Log.d("admon", "mediation log: max: customAdapter: interstitial: unity: loading interstitial ad for placement: " + AdUnitId);
        Context context = getContext(activity);
        updateUserPrivacySettings(parameters, context);
        UnityAds.load(AdUnitId, new IUnityAdsLoadListener()
        {
            @Override
            public void onUnityAdsAdLoaded(String placementId)
            {
                // Read at callback time: if destroyInterstitial ran while the load was pending,
                // the result is dropped after logging.
                if(interstitialAdListener == null)
                {
                    Log.d("admon", "mediation log: max: customAdapter: interstitial: unity: interstitial onUnityAdsAdLoaded: interstitialAdListener is null, not proceeding: " + placementId);
                    return;
                }
                Log.d("admon", "mediation log: max: customAdapter: interstitial: unity: interstitial onUnityAdsAdLoaded: " + placementId);
                // The listener gets the network name and the Unity placement id; a false result
                // clears the interstitial listener, so any later callback stops at the null check.
                if(!interstitialAdListener.onInterstitialAdLoaded("unity", placementId))
                {
                    destroyInterstitial();
                }
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, final String message)
            {
                if(interstitialAdListener == null)
                {
                    Log.d("admon", "mediation log: max: customAdapter: interstitial: unity: interstitial onUnityAdsFailedToLoad: interstitialAdListener is null, not proceeding: " + placementId);
                    return;
                }
                Log.d("admon", "mediation log: max: customAdapter: interstitial: unity: interstitial onUnityAdsFailedToLoad: " + placementId + " " + message);
                // Load errors go through the UnityAdsLoadError overload, and a false return clears
                // the listener as on success.
                MaxAdapterError maxAdapterError = toMaxError(error, message);
                if(!interstitialAdListener.onInterstitialAdLoadFailed(maxAdapterError, false))
                {
                    destroyInterstitial();
                }
            }
        });
    }

    /**
     * placementId goes straight to UnityAds.show without a config lookup, so it must already be a
     * Unity placement id. Failures before the SDK call use the display-failed callback, which
     * takes only the error.
     */
    public void showInterstitialAd(Activity activity, final String placementId)
    {
        if(interstitialAdListener == null)
        {
            return;
        }
        if (!UnityAds.isInitialized())
        {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }
        if(activity == null)
        {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
            return;
        }
        Log.d("admon", "mediation log: max: customAdapter: interstitial: unity: showing interstitial ad for placement: " + placementId);
        // The show listener reports back through the same field, so a listener replaced between
        // load and show receives the show events.
        UnityAds.show(activity, placementId, new IUnityAdsShowListener()
        {
            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state)
            {
                if(interstitialAdListener == null)
                {
                    Log.d("admon", "mediation log: max: customAdapter: interstitial: unity: interstitial onUnityAdsShowComplete: interstitialAdListener is null, not proceeding: " + placementId);
                    return;
                }
                Log.d("admon", "mediation log: max: customAdapter: interstitial: unity: interstitial onUnityAdsShowComplete: " + placementId);
                // Completion becomes hidden whatever the completion state; interstitials grant
                // nothing.
                interstitialAdListener.onInterstitialAdHidden();
            }

            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, final String message)
            {
                if(interstitialAdListener == null)
                {
                    Log.d("admon", "mediation log: max: customAdapter: interstitial: unity: interstitial onUnityAdsShowFailure: interstitialAdListener is null, not proceeding: " + placementId);
                    return;
                }
                Log.d("admon", "mediation log: max: customAdapter: interstitial: unity: interstitial onUnityAdsShowFailure: " + placementId + " " + message);
                MaxAdapterError maxAdapterError = toMaxError(error, message);
                // A show failure is reported, but unlike a failed load the listener stays set.
                interstitialAdListener.onInterstitialAdDisplayFailed(maxAdapterError);
            }

            @Override
            public void onUnityAdsShowStart(String placementId)
            {
                if(interstitialAdListener == null)
                {
                    Log.d("admon", "mediation log: max: customAdapter: interstitial: unity: interstitial onUnityAdsShowStart: interstitialAdListener is null, not proceeding: " + placementId);
                    return;
                }
                Log.d("admon", "mediation log: max: customAdapter: interstitial: unity: interstitial onUnityAdsShowStart: " + placementId);
                // Unity's show start is reported as displayed.
                interstitialAdListener.onInterstitialAdDisplayed();
            }

            @Override
            public void onUnityAdsShowClick(String placementId)
            {
                if(interstitialAdListener == null)
                {
                    Log.d("admon", "mediation log: max: customAdapter: interstitial: unity: interstitial onUnityAdsShowClick: interstitialAdListener is null, not proceeding: " + placementId);
                    return;
                }
                Log.d("admon", "mediation log: max: customAdapter: interstitial: unity: interstitial onUnityAdsShowClick: " + placementId);
                interstitialAdListener.onInterstitialAdClicked();
            }
        });
    }

    /**
     * Rewarded load matches the interstitial path, with the rewarded listener and the video
     * placement table.
     */
    public void loadRewardedAd(MaxAdapterResponseParameters parameters, Activity activity)
    {
        if(rewardedAdListener == null)
        {
            return;
        }
        if (!UnityAds.isInitialized())
        {
            rewardedAdListener.onRewardedAdLoadFailed(MaxAdapterError.NOT_INITIALIZED, false);
            return;
        }
        if(activity == null)
        {
            rewardedAdListener.onRewardedAdLoadFailed(MaxAdapterError.MISSING_ACTIVITY, false);
            return;
        }
        String AdUnitId = parameters.getThirdPartyAdPlacementId(); //normal admon id
        Log.d("admon", "mediation log: max: customAdapter: rewarded: unity: loading rewarded ad for psId: " + AdUnitId);
        // The video placement table supplies the Unity id for rewarded ads.
        PlacementInfo placementInfo = CustomAdapterController.getInstance().getIFVideoPlacementInfoForPSPlacementIdAndNetwork(AdUnitId, "unity");
        if (placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().equals(""))
        {
            rewardedAdListener.onRewardedAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION, false);
            return;
        }
        AdUnitId = placementInfo.getPlacementId();
        Log.d("admon", "mediation log: max: customAdapter: rewarded: unity: loading rewarded ad for placement: " + AdUnitId);
        Context context = getContext(activity);
        updateUserPrivacySettings(parameters, context);
        UnityAds.load(AdUnitId, new IUnityAdsLoadListener()
        {
            @Override
            public void onUnityAdsAdLoaded(String placementId)
            {
                if(rewardedAdListener == null)
                {
                    Log.d("admon", "mediation log: max: customAdapter: rewarded: unity: rewarded onUnityAdsAdLoaded: rewardedAdListener is null, not proceeding: " + placementId);
                    return;
                }
                Log.d("admon", "mediation log: max: customAdapter: rewarded: unity: rewarded onUnityAdsAdLoaded: " + placementId);
                // Same rule as interstitials: a false result clears the rewarded listener.
                if(!rewardedAdListener.onRewardedAdLoaded("unity", placementId))
                {
                    destroyRewarded();
                }
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, final String message)
            {
                if(rewardedAdListener == null)
                {
                    Log.d("admon", "mediation log: max: customAdapter: rewarded: unity: rewarded onUnityAdsFailedToLoad: rewardedAdListener is null, not proceeding: " + placementId);
                    return;
                }
                Log.d("admon", "mediation log: max: customAdapter: rewarded: unity: rewarded onUnityAdsFailedToLoad: " + placementId + " " + message);
                // Mapped with the load-error overload; a false return clears the rewarded
                // listener.
                MaxAdapterError maxAdapterError = toMaxError(error, message);
                if(!rewardedAdListener.onRewardedAdLoadFailed(maxAdapterError, false))
                {
                    destroyRewarded();
                }
            }
        });
    }

    /**
     * Same preconditions as showInterstitialAd; whether the user earns a reward is decided in the
     * completion callback below.
     */
    public void showRewardedAd(Activity activity, final String placementId)
    {
        if(rewardedAdListener == null)
        {
            return;
        }
        if (!UnityAds.isInitialized())
        {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }
        if(activity == null)
        {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
            return;
        }
        Log.d("admon", "mediation log: max: customAdapter: rewarded: unity: showing rewarded ad for placement: " + placementId);
        UnityAds.show(activity, placementId, new IUnityAdsShowListener()
        {
            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state)
            {
                if(rewardedAdListener == null)
                {
                    Log.d("admon", "mediation log: max: customAdapter: rewarded: unity: rewarded onUnityAdsShowComplete: rewardedAdListener is null, not proceeding: " + placementId);
                    return;
                }
                Log.d("admon", "mediation log: max: customAdapter: rewarded: unity: rewarded onUnityAdsShowComplete: " + placementId);
                // Only COMPLETED grants the default reward; any other state, such as a skipped ad,
                // gives no reward. The reward call comes before hidden, so the listener sees the
                // reward first.
                if(state == UnityAds.UnityAdsShowCompletionState.COMPLETED)
                {
                    rewardedAdListener.onUserRewarded(MaxRewardImpl.createDefault());
                }
                rewardedAdListener.onRewardedAdHidden();
            }

            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, final String message)
            {
                if(rewardedAdListener == null)
                {
                    Log.d("admon", "mediation log: max: customAdapter: rewarded: unity: rewarded onUnityAdsShowFailure: rewardedAdListener is null, not proceeding: " + placementId);
                    return;
                }
                Log.d("admon", "mediation log: max: customAdapter: rewarded: unity: rewarded onUnityAdsShowFailure: " + placementId + " " + message);
                MaxAdapterError maxAdapterError = toMaxError(error, message);
                // The show error goes through the UnityAdsShowError overload; the listener stays
                // set.
                rewardedAdListener.onRewardedAdDisplayFailed(maxAdapterError);
            }

            @Override
            public void onUnityAdsShowStart(String placementId)
            {
                if(rewardedAdListener == null)
                {
                    Log.d("admon", "mediation log: max: customAdapter: rewarded: unity: rewarded onUnityAdsShowStart: rewardedAdListener is null, not proceeding: " + placementId);
                    return;
                }
                Log.d("admon", "mediation log: max: customAdapter: rewarded: unity: rewarded onUnityAdsShowStart: " + placementId);
                rewardedAdListener.onRewardedAdDisplayed();
            }

            @Override
            public void onUnityAdsShowClick(String placementId)
            {
                if(rewardedAdListener == null)
                {
                    Log.d("admon", "mediation log: max: customAdapter: rewarded: unity: rewarded onUnityAdsShowClick: rewardedAdListener is null, not proceeding: " + placementId);
                    return;
                }
                Log.d("admon", "mediation log: max: customAdapter: rewarded: unity: rewarded onUnityAdsShowClick: " + placementId);
                rewardedAdListener.onRewardedAdClicked();
            }
        });
    }

    /**
     * Banner mapping: NO_FILL to NO_FILL, NATIVE_ERROR to INTERNAL_ERROR, WEBVIEW_ERROR to
     * WEBVIEW_ERROR, any other code to UNSPECIFIED.
     */
    private MaxAdapterError toMaxError(final BannerErrorInfo errorInfo)
    {
        BannerErrorCode bannerErrorCode = errorInfo.errorCode;

        MaxErrorImpl adapterError = null;

        if ( bannerErrorCode == BannerErrorCode.NO_FILL )
        {
            adapterError = MaxAdapterError.NO_FILL;
        }
        else if ( bannerErrorCode == BannerErrorCode.NATIVE_ERROR )
        {
            adapterError = MaxAdapterError.INTERNAL_ERROR;
        }
        else if ( bannerErrorCode == BannerErrorCode.WEBVIEW_ERROR )
        {
            adapterError = MaxAdapterError.WEBVIEW_ERROR;
        }
        else
        {
            adapterError = MaxAdapterError.UNSPECIFIED;
        }

        // The result carries the chosen template's mediation code and message plus the Unity enum
        // ordinal and message as network detail; a no-fill banner, for example, yields NO_FILL's
        // code and message with BannerErrorCode.NO_FILL.ordinal() and Unity's own message.
        return new MaxAdapterError( adapterError.getErrorCode(), adapterError.getErrorMessage(), errorInfo.errorCode.ordinal(), errorInfo.errorMessage );
    }

    /**
     * Load mapping: INITIALIZE_FAILED to NOT_INITIALIZED, INVALID_ARGUMENT to
     * INVALID_CONFIGURATION, and NO_FILL, TIMEOUT and INTERNAL_ERROR to their namesakes; anything
     * else becomes UNSPECIFIED.
     */
    private MaxAdapterError toMaxError(final UnityAds.UnityAdsLoadError errorInfo, final String message)
    {
        MaxErrorImpl adapterError = null;

        if ( errorInfo == UnityAds.UnityAdsLoadError.INITIALIZE_FAILED )
        {
            adapterError = MaxAdapterError.NOT_INITIALIZED;
        }
        else if ( errorInfo == UnityAds.UnityAdsLoadError.INTERNAL_ERROR )
        {
            adapterError = MaxAdapterError.INTERNAL_ERROR;
        }
        else if ( errorInfo == UnityAds.UnityAdsLoadError.INVALID_ARGUMENT )
        {
            adapterError = MaxAdapterError.INVALID_CONFIGURATION;
        }
        else if ( errorInfo == UnityAds.UnityAdsLoadError.NO_FILL )
        {
            adapterError = MaxAdapterError.NO_FILL;
        }
        else if ( errorInfo == UnityAds.UnityAdsLoadError.TIMEOUT )
        {
            adapterError = MaxAdapterError.TIMEOUT;
        }
        else
        {
            adapterError = MaxAdapterError.UNSPECIFIED;
        }

        // Same shape as the banner result, with the message passed by the SDK callback instead of
        // one read from an info object.
        return new MaxAdapterError( adapterError.getErrorCode(), adapterError.getErrorMessage(), errorInfo.ordinal(), message );
    }

    /**
     * Show mapping: NOT_READY to AD_NOT_READY, VIDEO_PLAYER_ERROR to WEBVIEW_ERROR,
     * ALREADY_SHOWING to INVALID_LOAD_STATE, INVALID_ARGUMENT to INVALID_CONFIGURATION; the rest
     * map by name or fall to UNSPECIFIED.
     */
    private MaxAdapterError toMaxError(final UnityAds.UnityAdsShowError errorInfo, final String message)
    {
        MaxErrorImpl adapterError = null;

        if ( errorInfo == UnityAds.UnityAdsShowError.NOT_INITIALIZED )
        {
            adapterError = MaxAdapterError.NOT_INITIALIZED;
        }
        else if ( errorInfo == UnityAds.UnityAdsShowError.NOT_READY )
        {
            adapterError = MaxAdapterError.AD_NOT_READY;
        }
        else if ( errorInfo == UnityAds.UnityAdsShowError.VIDEO_PLAYER_ERROR )
        {
            adapterError = MaxAdapterError.WEBVIEW_ERROR;
        }
        else if ( errorInfo == UnityAds.UnityAdsShowError.INVALID_ARGUMENT )
        {
            adapterError = MaxAdapterError.INVALID_CONFIGURATION;
        }
        else if ( errorInfo == UnityAds.UnityAdsShowError.NO_CONNECTION )
        {
            adapterError = MaxAdapterError.NO_CONNECTION;
        }
        else if ( errorInfo == UnityAds.UnityAdsShowError.ALREADY_SHOWING )
        {
            adapterError = MaxAdapterError.INVALID_LOAD_STATE;
        }
        else if ( errorInfo == UnityAds.UnityAdsShowError.INTERNAL_ERROR )
        {
            adapterError = MaxAdapterError.INTERNAL_ERROR;
        }
        else
        {
            adapterError = MaxAdapterError.UNSPECIFIED;
        }

        // Keeps the Unity show error's ordinal and message as network detail beside the mapped
        // mediation code.
        return new MaxAdapterError( adapterError.getErrorCode(), adapterError.getErrorMessage(), errorInfo.ordinal(), message );
    }
}
