/*
 * Wraps the Chartboost SDK so the app's MAX custom adapter can load and show banner, interstitial
 * and rewarded ads through one NetworkInterface object per request. The static initialize starts
 * the SDK once from a "appId:signature" config string, and every load first requires that start to
 * have finished. A load builds a new Chartboost ad object with a per-format inner callback class
 * and calls cache(); those callbacks turn SDK events into calls on the shared PS listener
 * singletons, converting SDK errors into MaxAdapterError values. Load timestamps, the reward flag
 * and impression extras are instance fields shared by all three formats, and the destroy methods
 * null the listener fields, which blocks any further load or show of that format on this instance.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.chartboost;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.sdk.AppLovinSdkUtils;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.ads.Banner;
import com.chartboost.sdk.ads.Interstitial;
import com.chartboost.sdk.ads.Rewarded;
import com.chartboost.sdk.callbacks.BannerCallback;
import com.chartboost.sdk.callbacks.InterstitialCallback;
import com.chartboost.sdk.callbacks.RewardedCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ClickError;
import com.chartboost.sdk.events.ClickEvent;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.RewardEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;
import com.chartboost.sdk.events.StartError;
import com.chartboost.sdk.privacy.model.CCPA;
import com.chartboost.sdk.privacy.model.GDPR;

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

import java.util.concurrent.Executors;

/**
 * Chartboost ad manager.
 *
 */
public class ChartboostAdsManager implements NetworkInterface {

    /**
     * Holds the ad object from the most recent load of each format; each load replaces it, and the
     * destroy methods and show paths read it.
     */
    private Banner bannerAd;
    private Interstitial interstitialAd;
    private Rewarded rewardedAd;
    /**
     * Extras from the latest impression of any format, holding only a creative_id entry; null
     * until an impression arrives with a non-empty ad id, and left unchanged by impressions whose
     * ad id is empty.
     */
    private Bundle extraInfo = null;
    /**
     * Millisecond timestamps shared by all three formats, so a load of one format overwrites the
     * time of another; both stay 0 until their setter first runs.
     */
    private long loadRequestTime = 0;
    private long loadSuccessTime = 0;

    /**
     * Only incremented through incrementNotShownCount; nothing in this class resets it.
     */
    private int notShowCount = 0;
    /**
     * Set when Chartboost reports a reward and consumed on dismiss, so the reward is reported at
     * close rather than when it is earned.
     */
    private boolean hasGrantedReward = false;

    // id of the request this manager serves, passed back with the load callbacks
    final int requestId;

    /**
     * Taken from the listener singletons at construction and only ever set to null afterwards (by
     * the destroy methods); the load and show methods check for null first, so a destroyed format
     * stays unusable on this instance.
     */
    private volatile PSCustomAdapterBannerAdListener bannerAdListener = PSCustomAdapterBannerAdListener.getInstance();
    private volatile PSCustomAdapterInterstitialAdListener interstitialAdListener = PSCustomAdapterInterstitialAdListener.getInstance();
    private volatile PSCustomAdapterRewardedAdListener rewardedAdListener = PSCustomAdapterRewardedAdListener.getInstance();

    /**
     * One shared mediation descriptor is handed to every Banner, Interstitial and Rewarded object
     * this class creates.
     */
    private static final Mediation MEDIATION_PROVIDER = new Mediation("sampleCustomMediation", "1.0.0", "1.0.0");

    /**
     * The request id is kept so that each load callback can hand it back to the listener with the
     * load result.
     */
    public ChartboostAdsManager(int requestId) {
        this.requestId = requestId;
    }

    /**
     * Starts the SDK at most once per process: an already started SDK, a missing config or a
     * malformed app id all return without starting it.
     */
    public static void initialize(final Activity activity) {
        try {
            if (Chartboost.isSdkStarted()) {
                return;
            }

            final AppIdConfig appIdConfig = CustomAdapterController.getInstance().getCustomAdapterAppIdConfig();
            if (appIdConfig == null) {
                return;
            }

            // The config value must split into exactly two parts, app id then signature: "abc:def"
            // gives "abc" and "def". "abc" or "abc:" gives one part, because split drops trailing
            // empty strings, and returns without tracking; if getChartboostAppId returns null, the
            // resulting NullPointerException ends in the catch below.
            final String[] appIdConfigAppId = appIdConfig.getChartboostAppId().split(":");
            if (appIdConfigAppId.length != 2) {
                // invalid app id
                return;
            }

            final String appId = appIdConfigAppId[0];
            final String appSignature = appIdConfigAppId[1];

            // Catches a present but empty part, such as ":def" splitting into "" and "def"; only
            // this case records the no_app_id counter.
            if (appId == null || appId.isEmpty() || appSignature == null || appSignature.isEmpty()) {
                // invalid app id
                Track.trackCounter("ad_tracking_dev", "ps_custom_adapter", "chartboost", "no_app_id", "", "", "", "", "");
                return;
            }

            // set user privacy settings
            updateUserPrivacySettings(activity);

            // Privacy consent has just been set so that the SDK already has it when starting. The
            // callback gets a null StartError on success, and both outcomes are logged and sent as
            // init_callback tracking.
            Chartboost.startWithAppId(activity, appId, appSignature, (StartError startError) -> {
                if (startError != null) {
                    Log.d("admon", "mediation log: max: customAdapter: external: Chartboost: init fail: " + startError);
                    ExternalCustomAdapterController.sendCustomAdapterTracking("", "init_callback", "chartboost", "fail", "", "");
                } else {
                    Log.d("admon", "mediation log: max: customAdapter: external: Chartboost: init success");
                    ExternalCustomAdapterController.sendCustomAdapterTracking("", "init_callback", "chartboost", "success", "", "");
                }
            });
        } catch (Exception e) {
            // Any failure in initialize is logged and swallowed, so callers never learn about it;
            // a later load simply returns false while the SDK is not started.
            Analytics.logException(e);
        }
    }

    /**
     * Non-static so that it can reach requestId, the load timestamps, extraInfo and the current
     * bannerAdListener field of the manager that created it.
     */
    private class BannerAdListener implements BannerCallback {
        @Override
        public void onAdClicked(@NonNull ClickEvent event, @Nullable ClickError error) {
            try {
                // A failed click is only logged; only a successful click is forwarded to the
                // listener.
                if (error != null) {
                    Log.d("admon", "mediation log: max: customAdapter: external: banner: Chartboost: banner onAdClickFailed: " + error);
                } else {
                    Log.d("admon", "mediation log: max: customAdapter: external: banner: Chartboost: banner onAdClicked: " + event.getAd().getLocation());
                    bannerAdListener.onAdViewAdClicked();
                }
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdLoaded(@NonNull CacheEvent event, @Nullable CacheError error) {
            try {
                // The failure is reported with the ad's location, this manager's request id, the
                // request timestamp and the full converted MaxAdapterError.
                if (error != null) {
                    Log.d("admon", "mediation log: max: customAdapter: external: banner: Chartboost: banner onAdFailedToLoad: " + error);
                    bannerAdListener.onAdViewAdLoadFailed(event.getAd().getLocation(), requestId, getLoadRequestTime(), toMaxError(error));
                } else {
                    Log.d("admon", "mediation log: max: customAdapter: external: banner: Chartboost: banner onAdLoaded: " + event.getAd().getLocation());
                    // The success time is stamped before the listener is told, so the new value is
                    // already in place when the listener runs.
                    setLoadSuccessTime();
                    bannerAdListener.onAdViewAdLoaded(event.getAd().getLocation(), requestId, getLoadRequestTime());
                }
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdRequestedToShow(@NonNull ShowEvent event) {
            // Only logged; a display is reported from onImpressionRecorded, not here.
            Log.d("admon", "mediation log: max: customAdapter: external: banner: Chartboost: banner onAdRequestedToShow: " + event.getAd().getLocation());
        }

        @Override
        public void onAdShown(@NonNull ShowEvent event, @Nullable ShowError error) {
            try {
                // Only a show error reaches the listener here; a successful show is logged, and
                // "displayed" waits for the impression callback.
                if (error != null) {
                    Log.d("admon", "mediation log: max: customAdapter: external: banner: Chartboost: banner onAdFailedToShow: " + error);
                    bannerAdListener.onAdViewAdDisplayFailed(toMaxError(error));
                } else {
                    Log.d("admon", "mediation log: max: customAdapter: external: banner: Chartboost: banner onAdShown: " + event.getAd().getLocation());
                }
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onImpressionRecorded(@NonNull ImpressionEvent event) {
            try {
                Log.d("admon", "mediation log: max: customAdapter: external: banner: Chartboost: banner onAdImpression: " + event.getAd().getLocation());

                // add extra info for impression data
                if (!TextUtils.isEmpty(event.getAdID())) {
                    extraInfo = new Bundle(1);
                    extraInfo.putString("creative_id", event.getAdID());
                }

                bannerAdListener.onAdViewAdDisplayed();
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
    }

    /**
     * Same event mapping as the banner callback, plus onAdDismiss, which the listener receives as
     * "hidden".
     */
    private class InterstitialAdListener implements InterstitialCallback {
        @Override
        public void onAdClicked(@NonNull ClickEvent event, @Nullable ClickError error) {
            try {
                if (error != null) {
                    Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Chartboost: interstitial onAdClickFailed: " + error);
                } else {
                    Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Chartboost: interstitial onAdClicked: " + event.getAd().getLocation());
                    interstitialAdListener.onInterstitialAdClicked();
                }
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdDismiss(@NonNull DismissEvent event) {
            try {
                Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Chartboost: interstitial onAdDismissed: " + event.getAd().getLocation());
                interstitialAdListener.onInterstitialAdHidden();
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdLoaded(@NonNull CacheEvent event, @Nullable CacheError error) {
            try {
                if (error != null) {
                    Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Chartboost: interstitial onAdFailedToLoad: " + error);
                    // Unlike the banner path, interstitial and rewarded load failures pass only
                    // the converted error's message string.
                    interstitialAdListener.onInterstitialAdLoadFailed(event.getAd().getLocation(), requestId, getLoadRequestTime(), toMaxError(error).getMessage());
                } else {
                    Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Chartboost: interstitial onAdLoaded: " + event.getAd().getLocation());
                    setLoadSuccessTime();
                    interstitialAdListener.onInterstitialAdLoaded(event.getAd().getLocation(), requestId, getLoadRequestTime());
                }
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdRequestedToShow(@NonNull ShowEvent event) {
            Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Chartboost: interstitial onAdRequestedToShow: " + event.getAd().getLocation());
        }

        @Override
        public void onAdShown(@NonNull ShowEvent event, @Nullable ShowError error) {
            try {
                if (error != null) {
                    Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Chartboost: interstitial onAdFailedToShow: " + error);
                    interstitialAdListener.onInterstitialAdDisplayFailed(toMaxError(error));
                } else {
                    Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Chartboost: interstitial onAdShown: " + event.getAd().getLocation());
                }
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onImpressionRecorded(@NonNull ImpressionEvent event) {
            try {
                Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Chartboost: interstitial onAdImpression: " + event.getAd().getLocation());

                // add extra info for impression data
                if (!TextUtils.isEmpty(event.getAdID())) {
                    extraInfo = new Bundle(1);
                    extraInfo.putString("creative_id", event.getAdID());
                }

                // Passes the shared extraInfo, which can still hold an earlier impression's
                // creative id, or be null, when this impression's ad id is empty.
                interstitialAdListener.onInterstitialAdDisplayed(extraInfo);
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
    }

    /**
     * Adds reward handling to the interstitial-style mapping: onRewardEarned only records the
     * reward and onAdDismiss reports it.
     */
    private class RewardedAdListener implements RewardedCallback {
        @Override
        public void onAdClicked(@NonNull ClickEvent event, @Nullable ClickError error) {
            try {
                if (error != null) {
                    Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Chartboost: rewarded onAdClickFailed: " + error);
                } else {
                    Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Chartboost: rewarded onAdClicked: " + event.getAd().getLocation());
                    rewardedAdListener.onRewardedAdClicked();
                }
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdDismiss(@NonNull DismissEvent event) {
            try {
                Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Chartboost: rewarded onAdDismissed: " + event.getAd().getLocation());
                // Reports the reward before "hidden" and clears the flag first, so a later dismiss
                // without a new reward does not repeat it.
                if (hasGrantedReward) {
                    hasGrantedReward = false;
                    rewardedAdListener.onUserRewarded();
                }
                rewardedAdListener.onRewardedAdHidden();
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdLoaded(@NonNull CacheEvent event, @Nullable CacheError error) {
            try {
                if (error != null) {
                    Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Chartboost: rewarded onAdFailedToLoad: " + error);
                    rewardedAdListener.onRewardedAdLoadFailed(event.getAd().getLocation(), requestId, getLoadRequestTime(), toMaxError(error).getMessage());
                } else {
                    Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Chartboost: rewarded onAdLoaded: " + event.getAd().getLocation());
                    setLoadSuccessTime();
                    rewardedAdListener.onRewardedAdLoaded(event.getAd().getLocation(), requestId, getLoadRequestTime());
                }
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdRequestedToShow(@NonNull ShowEvent event) {
            Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Chartboost: rewarded onAdRequestedToShow: " + event.getAd().getLocation());
        }

        @Override
        public void onAdShown(@NonNull ShowEvent event, @Nullable ShowError error) {
            try {
                if (error != null) {
                    Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Chartboost: rewarded onAdFailedToShow: " + error);
                    rewardedAdListener.onRewardedAdDisplayFailed(toMaxError(error));
                } else {
                    Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Chartboost: rewarded onAdShown: " + event.getAd().getLocation());
                }
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onImpressionRecorded(@NonNull ImpressionEvent event) {
            try {
                Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Chartboost: rewarded onAdImpression: " + event.getAd().getLocation());

                // add extra info for impression data
                if (!TextUtils.isEmpty(event.getAdID())) {
                    extraInfo = new Bundle(1);
                    extraInfo.putString("creative_id", event.getAdID());
                }

                rewardedAdListener.onRewardedAdDisplayed(extraInfo);
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onRewardEarned(@NonNull RewardEvent event) {
            Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Chartboost: rewarded onRewardEarned: " + event.getAd().getLocation());
            // Does not notify the listener; onUserRewarded is sent from onAdDismiss once the ad
            // closes.
            hasGrantedReward = true;
        }
    }

    /**
     * Maps a cache (load) error to a MAX category, keeping UNSPECIFIED for any code not listed,
     * then wraps that category with Chartboost's numeric code and the error's text. For example,
     * NETWORK_FAILURE and INTERNET_UNAVAILABLE both become NO_CONNECTION.
     */
    private MaxAdapterError toMaxError(CacheError error) {
        MaxAdapterError adapterError = MaxAdapterError.UNSPECIFIED;

        switch (error.getCode()) {
            case INTERNAL:
                adapterError = MaxAdapterError.INTERNAL_ERROR;
                break;
            case NETWORK_FAILURE:
            case INTERNET_UNAVAILABLE:
                adapterError = MaxAdapterError.NO_CONNECTION;
                break;
            case NO_AD_FOUND:
                adapterError = MaxAdapterError.NO_FILL;
                break;
            case SESSION_NOT_STARTED:
                adapterError = MaxAdapterError.NOT_INITIALIZED;
                break;
            case BANNER_DISABLED:
            case BANNER_VIEW_IS_DETACHED:
                adapterError = MaxAdapterError.INVALID_CONFIGURATION;
                break;
            case ASSET_DOWNLOAD_FAILURE:
                adapterError = MaxAdapterError.BAD_REQUEST;
                break;
            case SERVER_ERROR:
                adapterError = MaxAdapterError.SERVER_ERROR;
                break;
        }

        return new MaxAdapterError(adapterError, error.getCode().getErrorCode(), error.toString());
    }

    /**
     * Maps show errors the same way; NO_CACHED_AD becomes AD_NOT_READY, AD_ALREADY_VISIBLE becomes
     * INVALID_LOAD_STATE, and unlisted codes stay UNSPECIFIED.
     */
    private MaxAdapterError toMaxError(ShowError error) {
        MaxAdapterError adapterError = MaxAdapterError.UNSPECIFIED;

        switch (error.getCode()) {
            case INTERNAL:
            case PRESENTATION_FAILURE:
                adapterError = MaxAdapterError.INTERNAL_ERROR;
                break;
            case NO_CACHED_AD:
                adapterError = MaxAdapterError.AD_NOT_READY;
                break;
            case SESSION_NOT_STARTED:
                adapterError = MaxAdapterError.NOT_INITIALIZED;
                break;
            case INTERNET_UNAVAILABLE:
                adapterError = MaxAdapterError.NO_CONNECTION;
                break;
            case AD_ALREADY_VISIBLE:
                adapterError = MaxAdapterError.INVALID_LOAD_STATE;
                break;
            case BANNER_DISABLED:
            case BANNER_VIEW_IS_DETACHED:
                adapterError = MaxAdapterError.INVALID_CONFIGURATION;
                break;
        }

        return new MaxAdapterError(adapterError, error.getCode().getErrorCode(), error.toString());
    }

    /**
     * Maps click errors: INTERNAL becomes INTERNAL_ERROR, the two URI codes become BAD_REQUEST and
     * everything else stays UNSPECIFIED.
     */
    private MaxAdapterError toMaxError(ClickError error) {
        MaxAdapterError adapterError = MaxAdapterError.UNSPECIFIED;

        switch (error.getCode()) {
            case INTERNAL:
                adapterError = MaxAdapterError.INTERNAL_ERROR;
                break;
            case URI_INVALID:
            case URI_UNRECOGNIZED:
                adapterError = MaxAdapterError.BAD_REQUEST;
                break;
        }

        return new MaxAdapterError(adapterError, error.getCode().getErrorCode(), error.toString());
    }

    /**
     * Runs before SDK start and again before every load, so consent changes reach the SDK on the
     * next request. A null status means unknown and sends nothing: consent true gives BEHAVIORAL,
     * false gives NON_BEHAVIORAL, and do-not-sell true gives OPT_OUT_SALE, false gives
     * OPT_IN_SALE.
     */
    private static void updateUserPrivacySettings(final Activity activity) {
        // GDPR
        final Boolean hasUserConsent = CustomAdapterController.getInstance().getUserConsentStatus();
        if (hasUserConsent != null) {
            Chartboost.addDataUseConsent(activity, new GDPR(hasUserConsent ? GDPR.GDPR_CONSENT.BEHAVIORAL : GDPR.GDPR_CONSENT.NON_BEHAVIORAL));
        }

        // CCPA
        final Boolean isDoNotSell = CustomAdapterController.getInstance().getDoNotSellStatus();
        if (isDoNotSell != null) {
            Chartboost.addDataUseConsent(activity, new CCPA(isDoNotSell ? CCPA.CCPA_CONSENT.OPT_OUT_SALE : CCPA.CCPA_CONSENT.OPT_IN_SALE));
        }
    }

    /**
     * Detaches the view before clearing its cache and dropping the reference; nulling the listener
     * makes every later loadAdViewAd on this instance return false.
     */
    @Override
    public void destroyBanner() {
        try {
            if (bannerAd != null) {
                bannerAd.detach();
                bannerAd.clearCache();
                bannerAd = null;
            }
            bannerAdListener = null;
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Clears the cached interstitial and drops both the ad and its listener; after this, loads
     * return false and shows return silently.
     */
    @Override
    public void destroyInterstitial() {
        try {
            if (interstitialAd != null) {
                interstitialAd.clearCache();
                interstitialAd = null;
            }
            interstitialAdListener = null;
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Same teardown for rewarded; hasGrantedReward is not touched here.
     */
    @Override
    public void destroyRewarded() {
        try {
            if (rewardedAd != null) {
                rewardedAd.clearCache();
                rewardedAd = null;
            }
            rewardedAdListener = null;
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Returns the Banner itself as the view; it is null before any banner load and after
     * destroyBanner.
     */
    @Override
    public View getBannerView() {
        Executors.newScheduledThreadPool(1);
        return bannerAd;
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

    /**
     * Current count of the not-shown increments; starts at 0.
     */
    @Override
    public int getNotShowCount() {
        return notShowCount;
    }

    @Override
    public void incrementNotShownCount() {
        notShowCount++;
    }

    /**
     * Checks run in this order: listener present, SDK started, placement id non-empty, activity
     * available. Any failure returns false without touching bannerAd. True means only that cache()
     * was requested; the result arrives later through BannerAdListener.onAdLoaded.
     */
    @Override
    public boolean loadAdViewAd(PlacementInfo placementInfo) {
        if (bannerAdListener == null) {
            // we don't want to load the ad if the banner ad listener is null
            return false;
        }

        if (!Chartboost.isSdkStarted()) {
            // we don't want to load the ad if the sdk is not started
            return false;
        } else {
            // check if placement id is valid
            if (placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty()) {
                return false;
            }

            Log.d("admon", "mediation log: max: customAdapter: external banner: Chartboost: loading banner ad for placement: " + placementInfo.getPlacementId());

            // try getting activity
            final Activity activity = CustomAdapterController.getInstance().getActivity();
            if (activity == null) {
                return false;
            }

            // set user privacy settings before loading the ad
            updateUserPrivacySettings(activity);

            // Phones get STANDARD; tablets, as reported by the controller, get LEADERBOARD.
            Banner.BannerSize bannerSize = Banner.BannerSize.STANDARD;
            // if it is tablet then set leaderboard size
            if (CustomAdapterController.getInstance().getIsTablet()) {
                bannerSize = Banner.BannerSize.LEADERBOARD;
            }

            // Each load gets a new callback instance and replaces any previous bannerAd reference.
            bannerAd = new Banner(activity, placementInfo.getPlacementId(), bannerSize, new BannerAdListener(), MEDIATION_PROVIDER);

            // Set load request time
            this.setLoadRequestTime();

            // load the ad
            bannerAd.cache();
            // The banner is only cached here; it is displayed later by sendBannerShowCall.
            return true;
        }
    }

    /**
     * Same flow as the banner load, except that the activity is checked before the placement; the
     * activity is used only for the privacy settings, since Interstitial takes no activity.
     */
    @Override
    public boolean loadInterstitialAd(final PlacementInfo placementInfo) {
        if (interstitialAdListener == null) {
            // we don't want to load the ad if the interstitial ad listener is null
            return false;
        }

        if (!Chartboost.isSdkStarted()) {
            // we don't want to load the ad if the sdk is not started
            return false;
        } else {

            // try getting activity
            final Activity activity = CustomAdapterController.getInstance().getActivity();
            if (activity == null) {
                return false;
            }

            if (placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty()) {
                return false;
            }

            Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Chartboost: loading interstitial ad for placement: " + placementInfo.getPlacementId());

            // set user privacy settings
            updateUserPrivacySettings(activity);

            interstitialAd = new Interstitial(placementInfo.getPlacementId(), new InterstitialAdListener(), MEDIATION_PROVIDER);

            // Set load request time
            this.setLoadRequestTime();

            // load the ad
            interstitialAd.cache();
        }

        // Reached only after cache() was requested, because every failed check returns false
        // earlier.
        return true;
    }

    /**
     * Same flow as the interstitial load, with the placement checked before the activity.
     */
    @Override
    public boolean loadRewardedAd(final PlacementInfo placementInfo) {
        if (rewardedAdListener == null) {
            // we don't want to load the ad if the rewarded ad listener is null
            return false;
        }

        if (!Chartboost.isSdkStarted()) {
            // we don't want to load the ad if the sdk is not started
            return false;
        } else {
            if (placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty()) {
                return false;
            }

            // try getting activity
            final Activity activity = CustomAdapterController.getInstance().getActivity();
            if (activity == null) {
                return false;
            }

            Log.d("admon", "mediation log: max: customAdapter: external rewarded: Chartboost: loading rewarded ad for placement: " + placementInfo.getPlacementId());

            // set and update user privacy settings
            updateUserPrivacySettings(activity);

            // The new callback shares this manager's hasGrantedReward flag, which the load does
            // not reset.
            rewardedAd = new Rewarded(placementInfo.getPlacementId(), new RewardedAdListener(), MEDIATION_PROVIDER);

            // Set load request time
            this.setLoadRequestTime();

            rewardedAd.cache();

            return true;
        }
    }

    /**
     * Posts show() to the UI thread 50 ms later and checks bannerAd again inside the runnable,
     * because destroyBanner can null it during that delay.
     */
    @Override
    public void sendBannerShowCall() {
        if (bannerAd != null) {
            AppLovinSdkUtils.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bannerAd != null) {
                        bannerAd.show();
                    }
                }
            }, 50);
        }
    }

    /**
     * Called right before each cache() request; loadRequestTime is then passed back with that
     * format's load callbacks.
     */
    @Override
    public void setLoadRequestTime() {
        this.loadRequestTime = MediationUtil.getCurrentTimestampMs();
    }

    /**
     * Called from the three onAdLoaded success branches.
     */
    @Override
    public void setLoadSuccessTime() {
        this.loadSuccessTime = MediationUtil.getCurrentTimestampMs();
    }

    /**
     * The placement id is used only in the log lines; the ad shown is whichever interstitial the
     * last load cached. Each failure path reports a distinct error (NOT_INITIALIZED,
     * MISSING_ACTIVITY, AD_DISPLAY_FAILED), except a destroyed listener, which returns silently.
     */
    @Override
    public void showInterstitialAd(String placementId) {
        if (interstitialAdListener == null) {
            return;
        }

        if (!Chartboost.isSdkStarted()) {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
        } else {
            // try getting activity
            final Activity activity = CustomAdapterController.getInstance().getActivity();
            if (activity == null) {
                interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
                return;
            }

            Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Chartboost: showing interstitial ad for placement: " + placementId);

            // show interstitial ad
            if (interstitialAd != null && interstitialAd.isCached()) {
                interstitialAd.show();
            } else {
                Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Chartboost: interstitial ad not ready to show for placement: " + placementId);
                interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
            }
        }
    }

    /**
     * Mirrors showInterstitialAd for the rewarded ad; a successful show later leads to
     * onUserRewarded and onRewardedAdHidden through the rewarded callback.
     */
    @Override
    public void showRewardedAd(String placementId) {
        if (rewardedAdListener == null) {
            return;
        }

        if (!Chartboost.isSdkStarted()) {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
        } else {
            // try getting activity
            final Activity activity = CustomAdapterController.getInstance().getActivity();
            if (activity == null) {
                rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
                return;
            }

            Log.d("admon", "mediation log: max: customAdapter: external rewarded: Chartboost: showing rewarded ad for placement: " + placementId);

            // show rewarded ad
            if (rewardedAd != null && rewardedAd.isCached()) {
                rewardedAd.show();
            } else {
                Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Chartboost: rewarded ad not ready to show for placement: " + placementId);
                rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
            }
        }
    }

}
