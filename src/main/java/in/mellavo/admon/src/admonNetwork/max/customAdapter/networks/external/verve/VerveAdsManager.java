/*
 * Connects the HyBid SDK to the custom adapter's NetworkInterface for banner, interstitial and
 * rewarded ads. The static initialize starts HyBid once from the configured app id. Each load
 * method applies the user's consent to HyBid's privacy strings, records the request time, then
 * creates the HyBid ad with an inner listener class. Those inner listeners turn HyBid callbacks
 * into calls on the shared external listener singletons, passing requestId and the request time. A
 * destroy method releases one format's HyBid ad and drops its listener, after which that format's
 * loads return false and its callbacks do nothing.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.verve;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.adapter.MaxAdapterError;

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

import net.pubnative.lite.sdk.HyBid;
import net.pubnative.lite.sdk.UserDataManager;
import net.pubnative.lite.sdk.interstitial.HyBidInterstitialAd;
import net.pubnative.lite.sdk.models.AdSize;
import net.pubnative.lite.sdk.rewarded.HyBidRewardedAd;
import net.pubnative.lite.sdk.views.HyBidAdView;

public class VerveAdsManager implements NetworkInterface {

    /**
     * getExtraInfo returns this field, which is final and null, so callers get no extra data from
     * this network.
     */
    private final Bundle extraInfo = null;

    /**
     * The view being loaded or already loaded; loadedBannerAdView is set from it only in the
     * banner success callback, so getBannerView yields null until a load has succeeded.
     */
    private HyBidAdView bannerAdView;
    private HyBidInterstitialAd interstitialAd;
    private HyBidRewardedAd rewardedAd;

    /**
     * Holds the view handed out by getBannerView; it keeps pointing at an earlier loaded view
     * until a newer load succeeds or the banner is destroyed.
     */
    private View loadedBannerAdView;

    /**
     * Millisecond timestamps from MediationUtil; loadRequestTime is passed to the listeners with
     * each load outcome, while loadSuccessTime is set just before a load-success callback.
     */
    private long loadRequestTime = 0;
    private long loadSuccessTime = 0;

    // For counting not show times after loading
    private int notShowCount;

    /**
     * Identifier fixed at construction and sent with every load success and failure callback,
     * alongside the request time.
     */
    final int requestId;

    /**
     * Set by HyBid's onReward and consumed in onRewardedClosed, so the reward is reported once, at
     * the moment the ad closes.
     */
    private boolean hasGrantedReward = false;
    /**
     * Taken from the shared singletons in the constructor and set to null by the matching destroy
     * method; volatile so that null is seen by whichever thread runs a callback. A null listener
     * makes loads return false and turns callbacks into no-ops.
     */
    private volatile PSCustomAdapterBannerAdListener bannerAdListener;
    private volatile PSCustomAdapterInterstitialAdListener interstitialAdListener;
    private volatile PSCustomAdapterRewardedAdListener rewardedAdListener;


    public VerveAdsManager(int requestId) {
        bannerAdListener = PSCustomAdapterBannerAdListener.getInstance();
        interstitialAdListener = PSCustomAdapterInterstitialAdListener.getInstance();
        rewardedAdListener = PSCustomAdapterRewardedAdListener.getInstance();

        this.requestId = requestId;
    }

    public static String getAdapterVersion() {
        // Fixed version string reported for this adapter.
        return "1.0.0.0";
    }

    private static Context getContext(final Activity activity) {
        // Hands out the application context rather than the activity itself; a null activity gives
        // a null context.
        return activity != null ? activity.getApplicationContext() : null;
    }


    /**
     * Starts HyBid at most once: it returns early if HyBid is already initialized, if no app id
     * config exists, or if the Verve app id is null or empty, the last case also counting a
     * no_app_id tracking event. Privacy settings are applied before HyBid.initialize so the SDK
     * starts with the current consent. Any exception is logged to Analytics instead of being
     * thrown.
     */
    public static void initialize(final Activity activity) {

        try {
            if (HyBid.isInitialized()) {
                return;
            }

            AppIdConfig appIdConfig = CustomAdapterController.getInstance().getCustomAdapterAppIdConfig();

            if (appIdConfig == null) {
                return;
            }

            final String app_id = appIdConfig.getVerveAppId();
            if (app_id == null || app_id.isEmpty()) {
                Track.trackCounter("ad_tracking_dev", "ps_custom_adapter", "verve", "no_app_id", "", "", "", "", "");
                return;
            }

            final Context applicationContext = getContext(activity);

            updateUserPrivacySettings(applicationContext);

            // The application context is cast to Application for HyBid; the outcome arrives later
            // in this callback and is only logged and tracked, never returned to the caller.
            HyBid.initialize( app_id,((Application) applicationContext), new HyBid.InitialisationListener() {
                @Override
                public void onInitialisationFinished(boolean success) {
                    if (success) {
                        Log.d("admon", "mediation log: max: customAdapter: external: verve: HyBid init success");
                        ExternalCustomAdapterController.sendCustomAdapterTracking("", "init_callback", "verve", "success", "", "");
                    } else {
                        Log.d("admon", "mediation log: max: customAdapter: external: verve: HyBid init fail");
                        ExternalCustomAdapterController.sendCustomAdapterTracking("", "init_callback", "verve", "fail", "", "");
                    }
                }
            });
        }
        catch (Exception ex)
        {
            Analytics.logException(ex);
        }
    }


    /**
     * Maps a HyBid failure to a MAX adapter error by a case-insensitive keyword search of its
     * message, checked in order: no fill or no ad, network or connection, timeout, not
     * initialized, invalid, otherwise INTERNAL_ERROR. A null message keeps UNSPECIFIED. Because
     * order decides, "Network timeout" maps to NO_CONNECTION, not TIMEOUT.
     */
    private MaxAdapterError toMaxError(Throwable error) {
        MaxErrorImpl maxAdapterError = MaxAdapterError.UNSPECIFIED;

        String errorMessage = error.getMessage();
        if (errorMessage != null) {
            if (errorMessage.toLowerCase().contains("no fill") || errorMessage.toLowerCase().contains("no ad")) {
                maxAdapterError = MaxAdapterError.NO_FILL;
            } else if (errorMessage.toLowerCase().contains("network") || errorMessage.toLowerCase().contains("connection")) {
                maxAdapterError = MaxAdapterError.NO_CONNECTION;
            } else if (errorMessage.toLowerCase().contains("timeout")) {
                maxAdapterError = MaxAdapterError.TIMEOUT;
            } else if (errorMessage.toLowerCase().contains("not initialized")) {
                maxAdapterError = MaxAdapterError.NOT_INITIALIZED;
            } else if (errorMessage.toLowerCase().contains("invalid")) {
                maxAdapterError = MaxAdapterError.BAD_REQUEST;
            } else {
                maxAdapterError = MaxAdapterError.INTERNAL_ERROR;
            }
        }

        // Builds a new error from the chosen code and message, with -1 as the third-party code and
        // the raw HyBid message carried alongside; a null message is passed through as null.
        return new MaxAdapterError(maxAdapterError.getErrorCode(), maxAdapterError.getErrorMessage(), -1, errorMessage);
    }


    /**
     * Pushes the controller's consent status into HyBid's IAB strings; with a null status or no
     * UserDataManager, nothing changes. Example: consent false sets the GDPR string to 0 and, if
     * the US privacy string is empty, sets it to 1NYN. Consent true replaces an empty or 0 GDPR
     * string with 1 and keeps any other existing string.
     */
    private static void updateUserPrivacySettings(final Context context) {

        UserDataManager userDataManager = HyBid.getUserDataManager();
        Boolean hasUserConsent = CustomAdapterController.getInstance().getUserConsentStatus();
        if (hasUserConsent != null && userDataManager != null) {
            String consentString = userDataManager.getIABGDPRConsentString();

            if (!hasUserConsent) {
                userDataManager.setIABGDPRConsentString("0");
            } else if (TextUtils.isEmpty(consentString) || consentString.equals("0")) {
                userDataManager.setIABGDPRConsentString("1");
            }
        }

        // CCPA
        if (userDataManager != null) {
            // Boolean.FALSE.equals is used because hasUserConsent may be null, and a null value
            // must not be unboxed.
            if (TextUtils.isEmpty(userDataManager.getIABUSPrivacyString()) && Boolean.FALSE.equals(hasUserConsent)) {
                userDataManager.setIABUSPrivacyString("1NYN");
            }
        }
    }


    /**
     * Destroys the HyBid view and clears both view references so getBannerView returns null. The
     * listener is cleared even when no banner exists, which makes every later loadAdViewAd on this
     * instance return false.
     */
    @Override
    public void destroyBanner() {
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
            loadedBannerAdView = null;
        }
        bannerAdListener = null;
    }

    /**
     * After this teardown, loadInterstitialAd returns false and showInterstitialAd returns without
     * reporting anything, whether or not an ad had been created.
     */
    @Override
    public void destroyInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        interstitialAdListener = null;
    }

    /**
     * After this teardown, loadRewardedAd returns false and showRewardedAd returns silently; the
     * reward flag is left as it was.
     */
    @Override
    public void destroyRewarded() {
        if (rewardedAd != null) {
            rewardedAd.destroy();
            rewardedAd = null;
        }
        rewardedAdListener = null;
    }

    @Override
    public View getBannerView() {
        return loadedBannerAdView;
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

    /**
     * Adds one to the count returned by getNotShowCount; nothing in this class resets it.
     */
    @Override
    public void incrementNotShownCount() {
        notShowCount = notShowCount + 1;
    }

    /**
     * Returns false without starting a request when the listener was cleared, HyBid is not
     * initialized, the placement id is null or empty, or no activity is available. True only means
     * a request was issued; the result arrives later through HyBidBannerAdListener.
     */
    @Override
    public boolean loadAdViewAd(PlacementInfo placementInfo) {

        if (bannerAdListener == null) {
            return false;
        }

        if (!HyBid.isInitialized()) {
            return false;
        }

        if (placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty()) {
            return false;
        }

        Log.d("admon", "mediation log: max: customAdapter: external: banner: verve: loading banner ad for placement: " + placementInfo.getPlacementId());

        final Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            return false;
        }

        Context context = getContext(activity);
        // Privacy strings are refreshed on every load so that a consent change since
        // initialization applies to this request.
        updateUserPrivacySettings(context);

        // Stamped before the request starts, so the time passed to the load callbacks covers the
        // whole HyBid load.
        setLoadRequestTime();

        // Tablets get a 728x90 leaderboard; other devices get a 320x50 banner.
        AdSize adSize = AdSize.SIZE_320x50;
        boolean isTablet = CustomAdapterController.getInstance().getIsTablet();
        if(isTablet) adSize = AdSize.SIZE_728x90;

        bannerAdView = new HyBidAdView(activity, adSize);
        bannerAdView.load(placementInfo.getPlacementId(), new HyBidBannerAdListener());

        return true;
    }

    /**
     * Uses the same preconditions as the banner load, but checks the activity before the
     * placement; true only means HyBid was asked to load.
     */
    @Override
    public boolean loadInterstitialAd(PlacementInfo placementInfo) {

        if (interstitialAdListener == null) {
            return false;
        }

        if (!HyBid.isInitialized()) {
            return false;
        }

        final Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            return false;
        }

        if (placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty()) {
            return false;
        }

        Log.d("admon", "mediation log: max: customAdapter: external: interstitial: verve: loading interstitial ad for placement: " + placementInfo.getPlacementId());
        Log.d("admon", "mediation log: max: customAdapter: external: interstitial: verve: loading interstitial ad for placement222: INTER_CUSTOM");

        Context context = getContext(activity);
        updateUserPrivacySettings(context);

        setLoadRequestTime();

        // The inner listener created here receives this ad's load, impression, dismiss and click
        // events.
        interstitialAd = new HyBidInterstitialAd(activity, "VERVE_APP_TOKEN_PLACEHOLDER", placementInfo.getPlacementId(), new HyBidInterstitialAdListener());
        interstitialAd.load();

        return true;
    }

    /**
     * Uses the same preconditions as the banner load, in the same order; true only means HyBid was
     * asked to load.
     */
    @Override
    public boolean loadRewardedAd(PlacementInfo placementInfo) {

        if (rewardedAdListener == null) {
            return false;
        }

        if (!HyBid.isInitialized()) {
            return false;
        }

        if (placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty()) {
            return false;
        }

        final Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            return false;
        }

        Log.d("admon", "mediation log: max: customAdapter: external: rewarded: verve: loading rewarded ad for placement: " + placementInfo.getPlacementId());

        Context context = getContext(activity);
        updateUserPrivacySettings(context);

        setLoadRequestTime();

        rewardedAd = new HyBidRewardedAd(activity, placementInfo.getPlacementId(), new HyBidRewardedAdListener());
        rewardedAd.load();


        return true;
    }

    @Override
    public void setLoadRequestTime() {
        // Every load call overwrites this, so the time sent with a load callback belongs to the
        // most recent request on this instance.
        loadRequestTime = MediationUtil.getCurrentTimestampMs();
    }

    @Override
    public void setLoadSuccessTime() {
        loadSuccessTime = MediationUtil.getCurrentTimestampMs();
    }

    /**
     * Reports failures through the listener in this order: NOT_INITIALIZED when HyBid is not
     * initialized, MISSING_ACTIVITY when there is no current activity, and AD_DISPLAY_FAILED when
     * no interstitial exists or it is not ready. With a cleared listener it returns silently.
     */
    @Override
    public void showInterstitialAd(String placementId) {

        if (interstitialAdListener == null) {
            return;
        }

        if (!HyBid.isInitialized()) {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        if (CustomAdapterController.getInstance().getActivity() == null) {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
            return;
        }

        Log.d("admon", "mediation log: max: customAdapter: external: interstitial: verve: showing interstitial ad for placement: " + placementId);

        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.show();
        } else {
            Log.d("admon", "mediation log: max: customAdapter: external: interstitial: verve: interstitial ad not ready to show for placement: " + placementId);
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
        }
    }

    /**
     * Follows the same check order and error codes as showInterstitialAd, but reports through the
     * rewarded listener.
     */
    @Override
    public void showRewardedAd(String placementId) {

        if (rewardedAdListener == null) {
            return;
        }

        if (!HyBid.isInitialized()) {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        if (CustomAdapterController.getInstance().getActivity() == null) {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
            return;
        }

        Log.d("admon", "mediation log: max: customAdapter: external: rewarded: verve: showing rewarded ad for placement: " + placementId);

        if (rewardedAd != null && rewardedAd.isReady()) {
            rewardedAd.show();
        } else {
            Log.d("admon", "mediation log: max: customAdapter: external: rewarded: verve: rewarded ad not ready to show for placement: " + placementId);
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
        }
    }

    /**
     * Forwards banner events to bannerAdListener and reads that field again on every call, so a
     * banner destroyed mid-load reports nothing.
     */
    private class HyBidBannerAdListener implements HyBidAdView.Listener {

        @Override
        public void onAdLoaded() {
            try {
                if (bannerAdListener == null) {
                    Log.d("admon", "mediation log: max: customAdapter: external: banner: verve: banner onAdLoaded: bannerAdListener is null");
                    return;
                }
                Log.d("admon", "mediation log: max: customAdapter: external: banner: verve: banner onAdLoaded via HyBid");
                // The success time is stamped before the listener is told about the load.
                setLoadSuccessTime();
                bannerAdListener.onAdViewAdLoaded("", requestId, getLoadRequestTime());
                loadedBannerAdView = bannerAdView;
            }
            catch(Exception ex)
            {
                // Exceptions from the listener are logged so they do not propagate back into
                // HyBid's callback.
                Analytics.logException(ex);
            }
        }

        @Override
        public void onAdLoadFailed(Throwable error) {
            try {
                if (bannerAdListener == null) {
                    Log.d("admon", "mediation log: max: customAdapter: external: banner: verve: banner onAdLoadFailed: bannerAdListener is null");
                    return;
                }
                Log.d("admon", "mediation log: max: customAdapter: external: banner: verve: banner onAdLoadFailed: " + error.getMessage());
                // Banner failures go through toMaxError; the interstitial and rewarded failure
                // callbacks pass only the message string.
                bannerAdListener.onAdViewAdLoadFailed("", requestId, getLoadRequestTime(), toMaxError(error));
            }
            catch(Exception ex)
            {
                Analytics.logException(ex);
            }
        }

        @Override
        public void onAdClick() {
            if (bannerAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: external: banner: verve: banner onAdClick: bannerAdListener is null");
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: external: banner: verve: banner onAdClick via HyBid");
            bannerAdListener.onAdViewAdClicked();
        }

        @Override
        public void onAdImpression() {
            if (bannerAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: external: banner: verve: banner onAdImpression: bannerAdListener is null");
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: external: banner: verve: banner onAdImpression via HyBid");
            bannerAdListener.onAdViewAdDisplayed();
        }
    }

    /**
     * Forwards interstitial events to interstitialAdListener; once the listener has been cleared,
     * each event is dropped.
     */
    private class HyBidInterstitialAdListener implements HyBidInterstitialAd.Listener {
        @Override
        public void onInterstitialLoaded() {
            try {
                if (interstitialAdListener == null) {
                    return;
                }
                Log.d("admon", "mediation log: max: customAdapter: external: interstitial: verve: interstitial onInterstitialLoaded via HyBid");
                setLoadSuccessTime();
                interstitialAdListener.onInterstitialAdLoaded("", requestId, getLoadRequestTime());
            }
            catch(Exception ex)
            {
                Analytics.logException(ex);
            }

        }

        @Override
        public void onInterstitialLoadFailed(Throwable error) {
            try {
                if (interstitialAdListener == null) {
                    return;
                }
                Log.d("admon", "mediation log: max: customAdapter: external: interstitial: verve: interstitial onInterstitialLoadFailed: " + error.getMessage());
                // The raw HyBid message is passed on, which may be null if HyBid gives none.
                interstitialAdListener.onInterstitialAdLoadFailed("",requestId, getLoadRequestTime(), error.getMessage());
            }
            catch(Exception ex)
            {
                Analytics.logException(ex);
            }

        }

        @Override
        public void onInterstitialImpression() {
            if (interstitialAdListener == null) {
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: external: interstitial: verve: interstitial onInterstitialImpression via HyBid");
            // No ad info is available from HyBid here, so the display callback receives null.
            interstitialAdListener.onInterstitialAdDisplayed(null);
        }

        @Override
        public void onInterstitialDismissed() {
            if (interstitialAdListener == null) {
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: external: interstitial: verve: interstitial onInterstitialDismissed via HyBid");
            interstitialAdListener.onInterstitialAdHidden();
        }

        @Override
        public void onInterstitialClick() {
            if (interstitialAdListener == null) {
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: external: interstitial: verve: interstitial onInterstitialClick via HyBid");
            interstitialAdListener.onInterstitialAdClicked();
        }
    }

    /**
     * Forwards rewarded events and tracks the reward between onReward and onRewardedClosed.
     */
    private class HyBidRewardedAdListener implements HyBidRewardedAd.Listener {

        @Override
        public void onRewardedLoaded() {
            try {
                if (rewardedAdListener == null) {
                    return;
                }
                Log.d("admon", "mediation log: max: customAdapter: external: rewarded: verve: rewarded onRewardedLoaded via HyBid");
                setLoadSuccessTime();
                rewardedAdListener.onRewardedAdLoaded("", requestId, getLoadRequestTime());
            }
            catch(Exception ex)
            {
                Analytics.logException(ex);
            }
        }

        @Override
        public void onRewardedLoadFailed(Throwable error) {
            try {
                if (rewardedAdListener == null) {
                    return;
                }
                Log.d("admon", "mediation log: max: customAdapter: external: rewarded: verve: rewarded onRewardedLoadFailed: " + error.getMessage());
                rewardedAdListener.onRewardedAdLoadFailed("", requestId, getLoadRequestTime(),  error.getMessage());

            }
            catch(Exception ex)
            {
                Analytics.logException(ex);
            }


        }

        @Override
        public void onReward() {
            Log.d("admon", "mediation log: max: customAdapter: external: rewarded: verve: rewarded onReward via HyBid");
            // Recorded even when the listener has been cleared, since the flag is only read when
            // the ad closes.
            hasGrantedReward = true;
        }

        @Override
        public void onRewardedOpened() {
            if (rewardedAdListener == null) {
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: external: rewarded: verve: rewarded onRewardedOpened via HyBid");
            // Opening counts as the display event; null is passed for ad info.
            rewardedAdListener.onRewardedAdDisplayed(null);
        }

        @Override
        public void onRewardedClosed() {
            if (rewardedAdListener == null) {
                return;
            }

            Log.d("admon", "mediation log: max: customAdapter: external: rewarded: verve: rewarded onRewardedClosed via HyBid");

            // Example: onReward followed by a close calls onUserRewarded, then onRewardedAdHidden,
            // and resets the flag; a close without onReward calls only onRewardedAdHidden.
            if (hasGrantedReward) {
                hasGrantedReward = false;
                rewardedAdListener.onUserRewarded();
            }

            rewardedAdListener.onRewardedAdHidden();
        }

        @Override
        public void onRewardedClick() {
            if (rewardedAdListener == null) {
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: external: rewarded: verve: rewarded onRewardedClick via HyBid");
            rewardedAdListener.onRewardedAdClicked();
        }
    }
}
