/*
 * Connects the Vungle SDK to the app's MAX custom-adapter layer for banner, interstitial and
 * rewarded ads. A static initializer starts the SDK with the configured app id. Each instance
 * carries a request id that it returns in load results. Every load method checks the matching
 * listener field, SDK initialization, the placement id and the current activity. It then pushes
 * privacy flags, creates a fresh SDK ad with an inner listener, stamps the request time and starts
 * the load. The inner listeners turn SDK callbacks into calls on the shared PSCustomAdapter
 * listeners and map SDK errors through toMaxError. Destroy methods null the matching listener
 * field, which makes later loads and shows for that format stop early.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.vungle;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import androidx.annotation.NonNull;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BannerAd;
import com.vungle.ads.BannerAdListener;
import com.vungle.ads.BannerAdSize;
import com.vungle.ads.BannerView;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InitializationListener;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.RewardedAd;
import com.vungle.ads.RewardedAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;
import com.vungle.ads.VunglePrivacySettings;
import com.vungle.ads.VungleWrapperFramework;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.AppIdConfig;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.PlacementInfo;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterBannerAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterInterstitialAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterRewardedAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.ExternalCustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.NetworkInterface;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

public class VungleAdsManager implements NetworkInterface {
    /**
     * The interstitial from the most recent loadInterstitialAd. A new load replaces it, and
     * showInterstitialAd plays it only if canPlayAd is true.
     */
    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;
    /**
     * Set only in the banner onAdLoaded callback and returned by getBannerView. Replacing or
     * destroying the banner sets it back to null, so callers get null until the next load
     * succeeds.
     */
    BannerView loadedBannerAdView;
    /**
     * Holds the creative id from the last load of any format that reported a non-empty one. All
     * three formats share it, and a load with an empty creative id leaves the previous bundle, or
     * null, in place.
     */
    Bundle extraInfo;
    /**
     * Counts how often the caller reported a loaded ad as not shown. Only incrementNotShownCount
     * changes it, and nothing in this class resets it.
     */
    private int notShowCount = 0;
    /**
     * Millisecond timestamps from MediationUtil, shared by all three formats. Starting a load of
     * one format overwrites the request time of another format still loading.
     */
    private long loadRequestTime = 0;
    private long loadSuccessTime = 0;
    /**
     * Passed unchanged to the load-success and load-failure callbacks so the caller can match each
     * result to its request.
     */
    final int requestId;

    /**
     * Volatile because it is read and written both on the calling thread and inside tasks posted
     * with runOnUiThread.
     */
    private volatile BannerAd bannerAd;
    /**
     * These fields start as the shared singleton listeners. A destroy method sets its field to
     * null, and nothing here sets it back. Every load, show and forwarding callback reads the
     * field at call time, so destroying a format silences it for the rest of this instance's life.
     */
    private volatile PSCustomAdapterBannerAdListener bannerAdListener = PSCustomAdapterBannerAdListener.getInstance();
    private volatile PSCustomAdapterInterstitialAdListener interstitialAdListener = PSCustomAdapterInterstitialAdListener.getInstance();
    private volatile PSCustomAdapterRewardedAdListener rewardedAdListener = PSCustomAdapterRewardedAdListener.getInstance();


    public VungleAdsManager(int requestId) {
        this.requestId = requestId;
    }


    /**
     * Passed to the SDK as the integration version in initialize.
     */
    public static String getAdapterVersion() {
        return "1.0.0.0";
    }


    /**
     * Gives the SDK and its ad objects the application context rather than the activity itself. A
     * null activity yields null.
     */
    private static Context getContext(final Activity activity) {
        return (activity != null) ? activity.getApplicationContext() : null;
    }


    /**
     * Returns at once if the SDK is already initialized, and returns silently if the controller
     * has no app-id config. An empty or null app id is only counted, so the SDK stays
     * uninitialized and every later load returns false at its isInitialized check. Otherwise it
     * sets privacy flags and the integration name, then starts the asynchronous init. Any
     * exception is logged to Analytics and swallowed, so the caller gets no signal.
     */
    public static void initialize(Activity activity) {
        try {
            if (VungleAds.isInitialized()) {
                return;
            }
            AppIdConfig appIdConfig = CustomAdapterController.getInstance().getCustomAdapterAppIdConfig();
            if (appIdConfig == null) {
                return;
            }
            String appId = appIdConfig.getVungleAppId();
            if (appId == null || appId.isEmpty()) {
                Track.trackCounter("ad_tracking_dev", "ps_custom_adapter", "vungle", "no_app_id", "", "", "", "", "");
            } else {
                // Privacy flags are applied before init so they are in place before the SDK
                // starts.
                updateUserPrivacySettings();
                VungleAds.setIntegrationName(VungleWrapperFramework.none, getAdapterVersion());

                // The init listener only logs and tracks the outcome. Nothing here retries after a
                // failure or starts loads after success.
                VungleAds.init(getContext(activity), appId, new InitializationListener() {
                    @Override
                    public void onSuccess() {
                        Log.d("admon", "mediation log: max: customAdapter: External vungle: init success: " + VungleAds.isInitialized());
                        ExternalCustomAdapterController.sendCustomAdapterTracking("", "init_callback", "vungle", "success", "", "");
                    }

                    @Override
                    public void onError(@NonNull VungleError vungleError) {
                        Log.d("admon", "mediation log: max: customAdapter: External vungle: init fail: " + vungleError.getErrorMessage());
                        ExternalCustomAdapterController.sendCustomAdapterTracking("", "init_callback", "vungle", "fail", "", "");
                    }
                });
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }


    /**
     * Picks a MAX category from the SDK's numeric code, then builds a new MaxAdapterError with
     * that category's code and message. The SDK's own code and localized message are kept as the
     * third-party fields. For example, code 1005 becomes INVALID_CONFIGURATION with third-party
     * code 1005. A code not listed, such as 1500, keeps the UNSPECIFIED category but still carries
     * 1500.
     */
    private MaxAdapterError toMaxError(VungleError vungleError) {
        MaxAdapterError adapterError = MaxAdapterError.UNSPECIFIED;
        int errorCode = vungleError.getCode();

        // Map Vungle error codes to MAX adapter errors
        switch (errorCode) {
            case 2001:
            case 2002:
                adapterError = MaxAdapterError.AD_EXPIRED;
                break;
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
            case 1007:
            case 1008:
            case 1009:
            case 1010:
            case 1011:
            case 1012:
            case 1013:
                adapterError = MaxAdapterError.INVALID_CONFIGURATION;
                break;
            case 1001:
                adapterError = MaxAdapterError.NO_FILL;
                break;
            case 9001:
                adapterError = MaxAdapterError.TIMEOUT;
                break;
            case 4001:
            case 4002:
            case 4003:
            case 4004:
            case 4005:
            case 4006:
            case 4007:
            case 4008:
            case 4009:
            case 4010:
                adapterError = MaxAdapterError.INTERNAL_ERROR;
                break;
            case 7001:
            case 7002:
                adapterError = MaxAdapterError.INVALID_LOAD_STATE;
                break;
            case 5001:
            case 5002:
            case 5003:
            case 5004:
                adapterError = MaxAdapterError.NO_CONNECTION;
                break;
            case 6001:
            case 6002:
            case 6003:
                adapterError = MaxAdapterError.SERVER_ERROR;
                break;
            case 8001:
                adapterError = MaxAdapterError.WEBVIEW_ERROR;
                break;
            case 3001:
                adapterError = MaxAdapterError.NOT_INITIALIZED;
                break;
        }

        // A new error object is built so the SDK's code and text travel together with the mapped
        // category.
        return new MaxAdapterError(adapterError.getErrorCode(), adapterError.getErrorMessage(), errorCode, vungleError.getLocalizedMessage());
    }


    /**
     * Copies each consent flag the controller knows into the SDK. A null flag means unknown and
     * leaves the SDK's current setting unchanged. It runs before init and before every load, so
     * consent changes made between loads are applied to the next request.
     */
    private static void updateUserPrivacySettings() {
        Boolean isUserConsent = CustomAdapterController.getInstance().getUserConsentStatus();
        if (isUserConsent != null) {
            VunglePrivacySettings.setGDPRStatus(isUserConsent, "");
        }

        Boolean isDoNotSell = CustomAdapterController.getInstance().getDoNotSellStatus();
        if (isDoNotSell != null) {
            // The SDK takes the negation here: a user with do-not-sell set to true is passed
            // false, and false is passed true.
            VunglePrivacySettings.setCCPAStatus(!isDoNotSell);
        }

        Boolean isAgeRestrictedUser = CustomAdapterController.getInstance().getIsAgeRestrictedUserStatus();
        if (isAgeRestrictedUser != null) {
            VunglePrivacySettings.setCOPPAStatus(isAgeRestrictedUser);
        }
    }


    /**
     * Needs the activity to post the teardown. If no activity is available, the method returns
     * before clearing the listener field, so both the banner and bannerAdListener stay in place.
     * Otherwise the listener field is cleared at once on the calling thread. Callbacks that arrive
     * before the posted UI task runs therefore already stop at their null checks.
     */
    @Override
    public void destroyBanner() {
        try {
            Activity activity = CustomAdapterController.getInstance().getActivity();
            if (activity == null) {
                return;
            }
            if (bannerAd != null) {
                activity.runOnUiThread(() -> {
                    // Checked again inside the task because the field can change between posting
                    // and running.
                    if (bannerAd != null) {
                        // Detaching the SDK listener before finishAd keeps any callbacks from the
                        // finished banner out of VungleBannerAdListener.
                        bannerAd.setAdListener(null);
                        bannerAd.finishAd();
                        bannerAd = null;
                        loadedBannerAdView = null;
                    }
                });
            }
            bannerAdListener = null;
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }


    /**
     * Detaches the SDK listener and drops the reference on the calling thread. Clearing
     * interstitialAdListener makes later loads return false and later shows return without a
     * callback.
     */
    @Override
    public void destroyInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
        interstitialAdListener = null;
    }


    /**
     * Works like destroyInterstitial for the rewarded ad: later loadRewardedAd calls return false
     * and showRewardedAd returns silently.
     */
    @Override
    public void destroyRewarded() {
        if (rewardedAd != null) {
            rewardedAd.setAdListener(null);
            rewardedAd = null;
        }
        rewardedAdListener = null;
    }


    @Override
    public Bundle getExtraInfo() {
        return extraInfo;
    }


    @Override
    public long getLoadRequestTime() {
        return loadRequestTime;
    }


    @Override
    public long getLoadSuccessTime() {
        return loadSuccessTime;
    }


    @Override
    public int getNotShowCount() {
        return notShowCount;
    }


    @Override
    public void incrementNotShownCount() {
        this.notShowCount = this.notShowCount + 1;
    }


    /**
     * Returns false with no side effects when the banner format was destroyed, the SDK is not
     * initialized, the placement id is null or empty, or there is no activity. A true result only
     * means a load was started. The outcome arrives later through VungleBannerAdListener as
     * onAdViewAdLoaded or onAdViewAdLoadFailed.
     */
    @Override
    public boolean loadAdViewAd(PlacementInfo placementInfo) {

        if (bannerAdListener == null) {
            return false;
        }

        if (!VungleAds.isInitialized()) {
            return false;
        }

        if (placementInfo == null) {
            return false;
        }
        if (placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty()) {
            return false;
        }

        Log.d("admon", "mediation log: max: customAdapter: External banner: vungle: loading banner ad for placement: " + placementInfo.getPlacementId());

        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            return false;
        }

        updateUserPrivacySettings();

        // Tablets, as reported by the controller, get the leaderboard size and all other devices
        // get the standard banner.
        BannerAdSize size = BannerAdSize.BANNER;
        if (CustomAdapterController.getInstance().getIsTablet()) {
            size = BannerAdSize.BANNER_LEADERBOARD;
        }
        // Captured in a local before bannerAd is reassigned, so the posted finishAd targets the
        // old banner and not the new one. Its listener is detached right away on this thread, and
        // the cleared view makes getBannerView return null until the new load succeeds.
        BannerAd previousBannerAd = bannerAd;
        if (previousBannerAd != null) {
            previousBannerAd.setAdListener(null);
            activity.runOnUiThread(previousBannerAd::finishAd);
            loadedBannerAdView = null;
        }
        // Assigned to the field before the load starts because the banner onAdLoaded callback
        // reads bannerAd to fetch the view.
        bannerAd = new BannerAd(getContext(activity), placementInfo.getPlacementId(), size);
        bannerAd.setAdListener(new VungleBannerAdListener());
        // Stamped just before load, so the request time passed to the load callbacks is measured
        // from here.
        setLoadRequestTime();
        bannerAd.load(null);

        return true;
    }


    /**
     * Uses the same guards as the banner load, but checks the activity before the placement. It
     * returns false without side effects when any guard fails and true once a load is started. The
     * result arrives through VungleInterstitialAdListener.
     */
    @Override
    public boolean loadInterstitialAd(PlacementInfo placementInfo) {

        // A destroyed interstitial manager cannot be loaded again.
        if (interstitialAdListener == null) {
            return false;
        }

        if (!VungleAds.isInitialized()) {
            return false;
        }

        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            return false;
        }

        if (placementInfo == null) {
            return false;
        }
        if (placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty()) {
            return false;
        }

        Log.d("admon", "mediation log: max: customAdapter: external: interstitial: vungle: loading interstitial ad for placement: " + placementInfo.getPlacementId());

        updateUserPrivacySettings();

        // Like the banner and rewarded loads, this checks the manager listener first; callbacks
        // from this load are dropped only if it is cleared afterwards.
        interstitialAd = new InterstitialAd(getContext(activity), placementInfo.getPlacementId(), new AdConfig());
        // Each load gets its own listener instance, while every instance forwards to the same
        // interstitialAdListener field.
        interstitialAd.setAdListener(new VungleInterstitialAdListener());
        setLoadRequestTime();
        interstitialAd.load(null);

        return true;
    }


    /**
     * Uses the same guard order as the banner load: listener, SDK initialization, placement, then
     * activity. It returns true only after the load call.
     */
    @Override
    public boolean loadRewardedAd(PlacementInfo placementInfo) {

        if (rewardedAdListener == null) {
            return false;
        }

        if (!VungleAds.isInitialized()) {
            return false;
        }

        if (placementInfo == null) {
            return false;
        }
        if (placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty()) {
            return false;
        }

        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            return false;
        }

        Log.d("admon", "mediation log: max: customAdapter: External rewarded: vungle: loading rewarded ad for placement: " + placementInfo.getPlacementId());

        updateUserPrivacySettings();

        rewardedAd = new RewardedAd(getContext(activity), placementInfo.getPlacementId(), new AdConfig());
        // A new VungleRewardedAdListener per load means hasGrantedReward starts false for each
        // rewarded load.
        rewardedAd.setAdListener(new VungleRewardedAdListener());
        setLoadRequestTime();
        rewardedAd.load(null);

        return true;
    }


    /**
     * Shared by all formats and called by each load method right before it starts the SDK load.
     */
    @Override
    public void setLoadRequestTime() {
        loadRequestTime = MediationUtil.getCurrentTimestampMs();
    }


    /**
     * Called from the onAdLoaded callbacks, where it overwrites the success time of whichever
     * format loaded last.
     */
    @Override
    public void setLoadSuccessTime() {
        loadSuccessTime = MediationUtil.getCurrentTimestampMs();
    }


    /**
     * Reports problems through the listener instead of a return value: NOT_INITIALIZED,
     * MISSING_ACTIVITY, or AD_DISPLAY_FAILED when no interstitial exists or canPlayAd is false. A
     * destroyed interstitial format returns with no callback at all. The placementId argument is
     * used only in log lines; the ad that plays is whatever the field holds.
     */
    @Override
    public void showInterstitialAd(String placementId) {

        if (interstitialAdListener == null) {
            return;
        }

        if (!VungleAds.isInitialized()) {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
            return;
        }

        Log.d("admon", "mediation log: max: customAdapter: external: interstitial: vungle: showing interstitial ad for placement: " + placementId);

        if (interstitialAd != null && interstitialAd.canPlayAd()) {
            // Plays on the current activity. Impression, end and play failure come back through
            // VungleInterstitialAdListener.
            interstitialAd.play(activity);
        } else {
            Log.d("admon", "mediation log: max: customAdapter: external: interstitial: vungle: interstitial ad not ready to show for placement: " + placementId);
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
        }
    }


    /**
     * Mirrors showInterstitialAd for the rewarded ad, with failures sent to
     * onRewardedAdDisplayFailed and placementId used only for logging.
     */
    @Override
    public void showRewardedAd(String placementId) {

        if (rewardedAdListener == null) {
            return;
        }

        if (!VungleAds.isInitialized()) {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
            return;
        }

        Log.d("admon", "mediation log: max: customAdapter: External rewarded: vungle: showing rewarded ad for placement: " + placementId);

        if (rewardedAd != null && rewardedAd.canPlayAd()) {
            // The reward and close callbacks for this play arrive through the listener set at load
            // time.
            rewardedAd.play(activity);
        } else {
            Log.d("admon", "mediation log: max: customAdapter: External rewarded: vungle: rewarded ad not ready to show for placement: " + placementId);
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
        }
    }


    /**
     * Returns null until a banner load succeeds and after the banner is replaced or destroyed.
     */
    @Override
    public BannerView getBannerView() {
        return loadedBannerAdView;
    }


    /**
     * Each callback checks the outer bannerAdListener field first and only logs if it is null.
     * When the ad ends, the outer listener gets onAdViewAdCollapsed. An impression becomes
     * onAdViewAdDisplayed. Left-application and start events are only logged.
     */
    private class VungleBannerAdListener implements BannerAdListener {

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            if (bannerAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: External banner: vungle: banner onAdClicked: bannerAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: External banner: vungle: banner onAdClicked: " + baseAd.getPlacementId());
            bannerAdListener.onAdViewAdClicked();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            if (bannerAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: External banner: vungle: banner onAdEnd: bannerAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: External banner: vungle: banner onAdEnd");
            bannerAdListener.onAdViewAdCollapsed();
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
            try {
                if (bannerAdListener == null) {
                    Log.d("admon", "mediation log: max: customAdapter: External banner: vungle: banner onAdFailedToLoad: bannerAdListener is null, not proceeding: " + baseAd.getPlacementId());
                    return;
                }
                Log.d("admon", "mediation log: max: customAdapter: External banner: vungle: banner onAdFailedToLoad: " + baseAd.getPlacementId() + " " + adError.getErrorMessage());
                // Sends the placement id taken from the outer bannerAd field and the mapped error
                // object. Any exception is wrapped in a new Exception whose message includes it,
                // then logged instead of reaching the SDK.
                bannerAdListener.onAdViewAdLoadFailed(bannerAd.getPlacementId(), requestId, getLoadRequestTime(), toMaxError(adError));
            } catch (Exception e) {
                Analytics.logException(new Exception("mediation log: max: customAdapter: External banner: vungle: banner onAdFailedToLoad: error: " + e));
            }
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
            if (bannerAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: External banner: vungle: banner onAdFailedToPlay: bannerAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: External banner: vungle: banner onAdFailedToPlay: " + baseAd.getPlacementId());
            // A play failure is mapped the same way as a load failure before it is forwarded.
            MaxAdapterError adapterError = toMaxError(adError);
            bannerAdListener.onAdViewAdDisplayFailed(adapterError);
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            if (bannerAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: External banner: vungle: banner onAdImpression: bannerAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: External banner: vungle: banner onAdImpression: " + baseAd.getPlacementId());
            bannerAdListener.onAdViewAdDisplayed();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {
            if (bannerAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: External banner: vungle: banner onAdLeftApplication: bannerAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: External banner: vungle: banner onAdLeftApplication: " + baseAd.getPlacementId());
        }

        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            try {
                if (bannerAdListener == null) {
                    Log.d("admon", "mediation log: max: customAdapter: External banner: vungle: banner onAdLoaded: bannerAdListener is null, not proceeding: " + baseAd.getPlacementId());
                    return;
                }
                Log.d("admon", "mediation log: max: customAdapter: External banner: vungle: banner onAdLoaded: " + baseAd.getPlacementId());
                // The success time is stamped before the view check. If bannerAd or its view is
                // null at this point, the time still changes but no loaded callback is sent.
                setLoadSuccessTime();
                if (bannerAd != null && bannerAd.getBannerView() != null) {
                    BannerView bannerView = bannerAd.getBannerView();
                    // Centers the creative inside the view before the view is handed out through
                    // getBannerView.
                    bannerView.setGravity(Gravity.CENTER);
                    loadedBannerAdView = bannerView;

                    // The creative id is stored only when non-empty. Bundle(1) is sized for the
                    // one key.
                    if (!TextUtils.isEmpty(baseAd.getCreativeId())) {
                        extraInfo = new Bundle(1);
                        extraInfo.putString("creative_id", baseAd.getCreativeId());
                    }
                    // Fired only after loadedBannerAdView is set, so a getBannerView call made in
                    // response returns this banner.
                    bannerAdListener.onAdViewAdLoaded(baseAd.getPlacementId(), requestId, getLoadRequestTime());
                }
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {
            if (bannerAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: External banner: vungle: banner onAdStart: bannerAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: External banner: vungle: banner onAdStart: " + baseAd.getPlacementId());
        }
    }


    /**
     * Each forwarding callback checks interstitialAdListener first. The load callbacks return
     * silently if it is null, while the others log. The end of the ad becomes
     * onInterstitialAdHidden, and an impression becomes onInterstitialAdDisplayed with the current
     * extraInfo. Start and left-application events are only logged and skip the null check.
     */
    private class VungleInterstitialAdListener implements InterstitialAdListener {
        /* listener events for interstitial ad */

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            if (interstitialAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: external: interstitial: vungle: interstitial onAdClicked: interstitialAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: external: interstitial: vungle: interstitial onAdClicked: " + baseAd.getPlacementId());
            interstitialAdListener.onInterstitialAdClicked();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            if (interstitialAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: external: interstitial: vungle: interstitial onAdEnd: interstitialAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: external: interstitial: vungle: interstitial onAdEnd: " + baseAd.getPlacementId());
            interstitialAdListener.onInterstitialAdHidden();
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
            try {
                if (interstitialAdListener == null) {
                    return;
                }
                Log.d("admon", "mediation log: max: customAdapter: external: interstitial: vungle: interstitial onAdFailedToLoad: " + baseAd.getPlacementId() + " " + adError.getErrorMessage());
                // Unlike the banner path, this sends only the mapped error's message text, and the
                // placement id comes from the callback's own ad object.
                interstitialAdListener.onInterstitialAdLoadFailed(baseAd.getPlacementId(), requestId, getLoadRequestTime(), toMaxError(adError).getMessage());
            } catch (Exception e) {
                Analytics.logException(new Exception("mediation log: max: customAdapter: external: interstitial: vungle: onAdFailedToLoad: error: " + e));
            }
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
            if (interstitialAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: external: interstitial: vungle: interstitial onAdFailedToPlay: interstitialAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: external: interstitial: vungle: interstitial onAdFailedToPlay: " + baseAd.getPlacementId());
            interstitialAdListener.onInterstitialAdDisplayFailed(toMaxError(adError));
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            if (interstitialAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: external: interstitial: vungle: interstitial onAdImpression: interstitialAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: external: interstitial: vungle: interstitial onAdImpression: " + baseAd.getPlacementId());
            // Passes the shared extraInfo as it is at impression time, which is the bundle from
            // the most recent load that reported a creative id.
            interstitialAdListener.onInterstitialAdDisplayed(extraInfo);
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {
            Log.d("admon", "mediation log: max: customAdapter: external: interstitial: vungle: interstitial onAdLeftApplication: " + baseAd.getPlacementId());
        }

        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            try {
                if (interstitialAdListener == null) {
                    return;
                }
                Log.d("admon", "mediation log: max: customAdapter: external: interstitial: vungle: interstitial onAdLoaded: " + baseAd.getPlacementId());
                // Stamped before the creative id is read, so the success time is set even if the
                // code after it throws and the exception is logged.
                setLoadSuccessTime();

                if (!TextUtils.isEmpty(baseAd.getCreativeId())) {
                    extraInfo = new Bundle(1);
                    extraInfo.putString("creative_id", baseAd.getCreativeId());
                }
                interstitialAdListener.onInterstitialAdLoaded(baseAd.getPlacementId(), requestId, getLoadRequestTime());
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }


        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {
            Log.d("admon", "mediation log: max: customAdapter: external: interstitial: vungle: interstitial onAdStart: " + baseAd.getPlacementId());
        }
    }


    /**
     * Defers the reward. onAdRewarded only sets a flag, and onAdEnd sends onUserRewarded followed
     * by onRewardedAdHidden. If the ad ends without a reward callback, only hidden is sent. If the
     * rewarded format is destroyed between the reward and the end, onAdEnd returns early and no
     * reward reaches the caller.
     */
    private class VungleRewardedAdListener implements RewardedAdListener {

        /**
         * Kept per listener instance and never reset after onAdEnd. Because each load creates a
         * new listener, it starts false for every load.
         */
        private boolean hasGrantedReward;

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            if (rewardedAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: external: rewarded: vungle: rewarded onAdClicked: rewardedListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: external: rewarded: vungle: rewarded onAdClicked: " + baseAd.getPlacementId());
            rewardedAdListener.onRewardedAdClicked();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            if (rewardedAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: external: rewarded: vungle: rewarded onAdEnd: rewardedAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: external: rewarded: vungle: rewarded onAdEnd: " + baseAd.getPlacementId());
            // The reward is forwarded before the hidden event, so the caller learns of the reward
            // before the ad closes.
            if (hasGrantedReward) {
                rewardedAdListener.onUserRewarded();
            }
            rewardedAdListener.onRewardedAdHidden();
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
            try {
                if (rewardedAdListener == null) {
                    Log.d("admon", "mediation log: max: customAdapter: external: rewarded: vungle: rewarded onAdFailedToLoad: Listener is null returning");
                    return;
                }
                Log.d("admon", "mediation log: max: customAdapter: external: rewarded: vungle: rewarded onAdFailedToLoad: " + baseAd.getPlacementId() + " " + adError.getErrorMessage());
                // Like the interstitial path, this forwards only the mapped error's message text
                // along with the request id and request time.
                rewardedAdListener.onRewardedAdLoadFailed(baseAd.getPlacementId(), requestId, getLoadRequestTime(), toMaxError(adError).getMessage());
            } catch (Exception e) {
                Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: vungle: onAdFailedToLoad: error: " + e));
            }
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
            if (rewardedAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: external: rewarded: vungle: rewarded onAdFailedToPlay: rewardedListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: external: rewarded: vungle: rewarded onAdFailedToPlay: " + baseAd.getPlacementId());
            rewardedAdListener.onRewardedAdDisplayFailed(toMaxError(adError));
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            if (rewardedAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: external: rewarded: vungle: rewarded onAdImpression: rewardedListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: external: rewarded: vungle: rewarded onAdImpression: " + baseAd.getPlacementId());
            // Uses the shared extraInfo at impression time, just as the interstitial listener
            // does.
            rewardedAdListener.onRewardedAdDisplayed(extraInfo);
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {
            Log.d("admon", "mediation log: max: customAdapter: External rewarded: vungle: rewarded onAdLeftApplication: " + baseAd.getPlacementId());
        }

        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            try {
                if (rewardedAdListener == null) {
                    Log.d("admon", "mediation log: max: customAdapter: external: rewarded: vungle: rewarded onAdLoaded: Listener is null returning");
                    return;
                }
                Log.d("admon", "mediation log: max: customAdapter: external: rewarded: vungle: rewarded onAdLoaded: " + baseAd.getPlacementId());
                setLoadSuccessTime();

                if (!TextUtils.isEmpty(baseAd.getCreativeId())) {
                    extraInfo = new Bundle(1);
                    extraInfo.putString("creative_id", baseAd.getCreativeId());
                }
                rewardedAdListener.onRewardedAdLoaded(baseAd.getPlacementId(), requestId, getLoadRequestTime());
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdRewarded(@NonNull BaseAd baseAd) {
            if (rewardedAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: External rewarded: vungle: rewarded onAdRewarded: rewardedAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: External rewarded: vungle: rewarded onAdRewarded: " + baseAd.getPlacementId());
            // Only records the grant; the caller is told in onAdEnd.
            hasGrantedReward = true;
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {
            if (rewardedAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: external: rewarded: vungle: rewarded onAdStart: rewardedAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: external: rewarded: vungle: rewarded onAdStart: " + baseAd.getPlacementId());
        }
    }
}
