// Stand-in for the Chartboost SDK (not served): only the members this project calls.
package com.chartboost.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.callbacks.StartCallback;
import com.chartboost.sdk.events.StartError;
import com.chartboost.sdk.privacy.model.DataUseConsent;

public class Chartboost {
    private static boolean started;

    public static void startWithAppId(Context context, String appId, String appSignature, StartCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Only null or empty credentials fail here; the real SDK also checks the app id and
            // signature with its servers.
            if (appId == null || appId.isEmpty() || appSignature == null || appSignature.isEmpty()) {
                callback.onStartCompleted(new StartError(StartError.Code.INVALID_CREDENTIALS));
                return;
            }
            started = true;
            callback.onStartCompleted(null);
        });
    }

    public static boolean isSdkStarted() { return started; }
    /**
     * Consent is dropped here, while Chartboost stores it and applies it to its ads.
     */
    public static void addDataUseConsent(Context context, DataUseConsent consent) {}

    // Chartboost 8 calls (the in-house SDK's adapter): started by app id at once; a cache answers the delegate on
    // the main thread (cached for a non-empty location once started, else NO_AD_FOUND); a shown ad fires
    // display, complete, dismiss.
    private static ChartboostDelegate delegate;
    private static final java.util.Set<String> cached = new java.util.HashSet<>();

    public static void startWithAppId(Context context, String appId, String appSignature) { started = appId != null && !appId.isEmpty(); }
    public static void addDataUseConsent(Context context, com.chartboost.sdk.Privacy.model.DataUseConsent consent) {}
    public static void setDelegate(ChartboostDelegate d) { delegate = d; }
    static boolean canLoad(String location) { return started && location != null && !location.isEmpty(); }

    private static void cache(String location, boolean rewarded) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ChartboostDelegate d = delegate;
            if (d == null) return;
            if (canLoad(location)) {
                cached.add((rewarded ? "rv:" : "i:") + location);
                if (rewarded) d.didCacheRewardedVideo(location); else d.didCacheInterstitial(location);
            } else if (rewarded) {
                d.didFailToLoadRewardedVideo(location, com.chartboost.sdk.Model.CBError.CBImpressionError.NO_AD_FOUND);
            } else {
                d.didFailToLoadInterstitial(location, com.chartboost.sdk.Model.CBError.CBImpressionError.NO_AD_FOUND);
            }
        });
    }

    private static void show(String location, boolean rewarded) {
        if (!cached.remove((rewarded ? "rv:" : "i:") + location)) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            ChartboostDelegate d = delegate;
            if (d == null) return;
            if (rewarded) {
                d.didDisplayRewardedVideo(location);
                // The reward is fixed at 1 and fires at once; the real SDK passes the configured
                // reward once the video has played.
                d.didCompleteRewardedVideo(location, 1);
                d.didDismissRewardedVideo(location);
            } else {
                d.didDisplayInterstitial(location);
                d.didCompleteInterstitial(location);
                d.didDismissInterstitial(location);
            }
        });
    }

    public static void cacheInterstitial(String location) { cache(location, false); }
    public static boolean hasInterstitial(String location) { return cached.contains("i:" + location); }
    public static void showInterstitial(String location) { show(location, false); }
    public static void cacheRewardedVideo(String location) { cache(location, true); }
    public static boolean hasRewardedVideo(String location) { return cached.contains("rv:" + location); }
    public static void showRewardedVideo(String location) { show(location, true); }
}
