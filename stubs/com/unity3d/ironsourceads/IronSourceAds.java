// Stand-in for the Unity Ads SDK (not served): only the members this project calls.
package com.unity3d.ironsourceads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.IronSource;

public class IronSourceAds {
    public enum AdFormat { BANNER, INTERSTITIAL, REWARDED }

    public static void init(Context context, InitRequest request, InitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (request.getAppKey() == null || request.getAppKey().isEmpty()) {
                listener.onInitFailed(new com.ironsource.mediationsdk.logger.IronSourceError(505, "Init failed - appKey is missing"));
                return;
            }
            // Any non-empty app key initializes here. ironSource checks the key with its servers.
            IronSource.markInitialized(request.getAppKey());
            listener.onInitSuccess();
        });
    }
}
