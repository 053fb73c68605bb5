// Stand-in for the ironSource SDK (not served): only the members this project calls.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Demand-only instances load and show once each; the mediation API keeps one interstitial and one rewarded ad. */
public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, BANNER }

    private static String appKey;
    private static Boolean consent;
    private static final Map<String, String> metaData = new HashMap<>();
    private static final Set<String> readyInterstitials = new HashSet<>();
    private static final Set<String> readyRewarded = new HashSet<>();
    private static ISDemandOnlyInterstitialListener demandOnlyInterstitialListener;
    private static ISDemandOnlyRewardedVideoListener demandOnlyRewardedListener;
    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;
    private static boolean interstitialReady;
    public static final long REWARDED_PLAY_MILLIS = 15_000;

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    public static void markInitialized(String key) { appKey = key; }

    public static void init(Context context, String key, AD_UNIT... adUnits) {
        appKey = key;
        if (rewardedVideoListener != null) post(() -> { if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAvailabilityChanged(true); });
    }
    public static void initISDemandOnly(Context context, String key, AD_UNIT... adUnits) { appKey = key; }
    public static void setConsent(boolean value) { consent = value; }
    public static Boolean getConsent() { return consent; }
    public static void setMetaData(String key, String value) { metaData.put(key, value); }
    public static String getMetaData(String key) { return metaData.get(key); }
    public static void setNetworkData(String network, org.json.JSONObject data) {}
    /**
     * Lifecycle calls do nothing in this stub, whereas the SDK passes them on to its ad networks.
     */
    public static void onPause(Activity activity) {}
    public static void onResume(Activity activity) {}
    /**
     * Listeners added here are dropped, so no impression data ever arrives, unlike the SDK, which
     * reports each impression to the listeners added.
     */
    public static void addImpressionDataListener(ImpressionDataListener l) {}
    public static void removeImpressionDataListener(ImpressionDataListener l) {}

    // demand-only interstitials
    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener l) { demandOnlyInterstitialListener = l; }
    public static void loadISDemandOnlyInterstitial(Activity activity, String instanceId) {
        post(() -> {
            ISDemandOnlyInterstitialListener l = demandOnlyInterstitialListener;
            if (appKey == null) { if (l != null) l.onInterstitialAdLoadFailed(instanceId, new IronSourceError(IronSourceError.ERROR_CODE_INIT_FAILED, "Init has not finished")); return; }
            readyInterstitials.add(instanceId);
            if (l != null) l.onInterstitialAdReady(instanceId);
        });
    }
    public static boolean isISDemandOnlyInterstitialReady(String instanceId) { return readyInterstitials.contains(instanceId); }
    public static void showISDemandOnlyInterstitial(String instanceId) {
        post(() -> {
            ISDemandOnlyInterstitialListener l = demandOnlyInterstitialListener;
            if (!readyInterstitials.remove(instanceId)) { if (l != null) l.onInterstitialAdShowFailed(instanceId, new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show")); return; }
            // Opened and closed fire back to back with nothing on screen, whereas the SDK reports
            // closed only when the user dismisses the ad.
            if (l != null) { l.onInterstitialAdOpened(instanceId); l.onInterstitialAdClosed(instanceId); }
        });
    }

    // demand-only rewarded videos
    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener l) { demandOnlyRewardedListener = l; }
    public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId) {
        post(() -> {
            ISDemandOnlyRewardedVideoListener l = demandOnlyRewardedListener;
            if (appKey == null) { if (l != null) l.onRewardedVideoAdLoadFailed(instanceId, new IronSourceError(IronSourceError.ERROR_CODE_INIT_FAILED, "Init has not finished")); return; }
            readyRewarded.add(instanceId);
            if (l != null) l.onRewardedVideoAdLoadSuccess(instanceId);
        });
    }
    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) { return readyRewarded.contains(instanceId); }
    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        post(() -> {
            ISDemandOnlyRewardedVideoListener l = demandOnlyRewardedListener;
            if (!readyRewarded.remove(instanceId)) { if (l != null) l.onRewardedVideoAdShowFailed(instanceId, new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show")); return; }
            if (l != null) { l.onRewardedVideoAdOpened(instanceId); l.onRewardedVideoAdRewarded(instanceId); l.onRewardedVideoAdClosed(instanceId); }
        });
    }

    // demand-only banners
    public static ISDemandOnlyBannerLayout createBannerForDemandOnly(Activity activity, ISBannerSize size) { return new ISDemandOnlyBannerLayout(activity, size); }
    public static void loadISDemandOnlyBanner(Activity activity, ISDemandOnlyBannerLayout layout, String instanceId) {
        layout.setPlacementName(instanceId);
        post(() -> {
            if (layout.getBannerDemandOnlyListener() == null) return;
            if (appKey == null) { layout.getBannerDemandOnlyListener().onBannerAdLoadFailed(instanceId, new IronSourceError(IronSourceError.ERROR_CODE_INIT_FAILED, "Init has not finished")); return; }
            layout.getBannerDemandOnlyListener().onBannerAdLoaded(instanceId);
            layout.getBannerDemandOnlyListener().onBannerAdShown(instanceId);
        });
    }
    /**
     * Does nothing here, whereas the SDK tears the banner down.
     */
    public static void destroyISDemandOnlyBanner(String instanceId) {}

    // mediation API
    public static void setInterstitialListener(InterstitialListener l) { interstitialListener = l; }
    public static void loadInterstitial() {
        post(() -> {
            if (interstitialListener == null) return;
            if (appKey == null) { interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(IronSourceError.ERROR_CODE_INIT_FAILED, "Init has not finished")); return; }
            // Once init has run, every load fills at once, unlike the SDK, whose loads can come
            // back with no fill.
            interstitialReady = true;
            interstitialListener.onInterstitialAdReady();
        });
    }
    public static boolean isInterstitialReady() { return interstitialReady; }
    public static void showInterstitial() {
        post(() -> {
            InterstitialListener l = interstitialListener;
            if (!interstitialReady) { if (l != null) l.onInterstitialAdShowFailed(new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show")); return; }
            interstitialReady = false;
            if (l != null) { l.onInterstitialAdOpened(); l.onInterstitialAdShowSucceeded(); l.onInterstitialAdClosed(); }
        });
    }
    public static void setRewardedVideoListener(RewardedVideoListener l) { rewardedVideoListener = l; }
    /**
     * True whenever init has run, with no load needed, unlike the SDK, which reports whether a
     * video is actually loaded.
     */
    public static boolean isRewardedVideoAvailable() { return appKey != null; }
    public static void showRewardedVideo() {
        post(() -> {
            RewardedVideoListener l = rewardedVideoListener;
            if (l == null) return;
            if (appKey == null) { l.onRewardedVideoAdShowFailed(new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show")); return; }
            Placement p = new Placement();
            l.onRewardedVideoAdOpened(); l.onRewardedVideoAdStarted();
            // the video plays for its length, then ends, rewards and closes
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                l.onRewardedVideoAdEnded(); l.onRewardedVideoAdRewarded(p); l.onRewardedVideoAdClosed();
            }, REWARDED_PLAY_MILLIS);
        });
    }
    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) { return new IronSourceBannerLayout(activity, size); }
    public static void loadBanner(IronSourceBannerLayout banner) { loadBanner(banner, null); }
    public static void loadBanner(IronSourceBannerLayout banner, String placementName) {
        post(() -> {
            BannerListener l = banner.getBannerListener();
            if (l == null) return;
            if (appKey == null) { l.onBannerAdLoadFailed(new IronSourceError(IronSourceError.ERROR_CODE_INIT_FAILED, "Init has not finished")); return; }
            l.onBannerAdLoaded();
        });
    }
    /**
     * Only drops the listener, whereas the SDK also destroys the banner view.
     */
    public static void destroyBanner(IronSourceBannerLayout banner) { banner.removeBannerListener(); }
}
