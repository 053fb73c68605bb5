// Stand-in for the AdColony SDK's com.adcolony.sdk.AdColony (only the members the project calls).
// configure always succeeds and remembers the app id and zones; a request answers on the main
// thread, filled for a configured zone and not filled for any other; signals are built from the
// app id and zones.
package com.adcolony.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class AdColony {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static Context appContext;
    private static String appId;
    private static final Set<String> zones = new LinkedHashSet<>();
    private static AdColonyAppOptions appOptions;
    static AdColonyRewardListener rewardListener;

    public static boolean configure(Context context, AdColonyAppOptions options, String appId, String... zoneIds) {
        appContext = context.getApplicationContext();
        AdColony.appId = appId;
        zones.addAll(Arrays.asList(zoneIds));
        if (options != null) appOptions = options;
        return true;
    }

    public static boolean setAppOptions(AdColonyAppOptions options) {
        appOptions = options;
        return true;
    }

    public static AdColonyAppOptions getAppOptions() {
        return appOptions;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        MAIN.post(() -> {
            if (appId != null && zones.contains(zoneId)) listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
            else listener.onRequestNotFilled(new AdColonyZone());
        });
        return true;
    }

    public static boolean requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size, AdColonyAdOptions options) {
        MAIN.post(() -> {
            if (appId != null && zones.contains(zoneId)) listener.onRequestFilled(new AdColonyAdView(appContext));
            else listener.onRequestNotFilled(new AdColonyZone());
        });
        return true;
    }

    public static boolean collectSignals(AdColonySignalsListener listener) {
        MAIN.post(() -> {
            if (appId == null) listener.onFailure();
            else listener.onSuccess("adc:" + appId + ":" + String.join(",", zones));
        });
        return true;
    }
}
