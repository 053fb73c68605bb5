// Stand-in for com.applovin.sdk.AppLovinAdService (an ad SDK: its ad service is not rebuilt): only the members this project calls.
// A load answers on the main thread: an ad for a zone once the SDK is initialized, else NO_FILL.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {
    public static final int NO_FILL = 204;

    private final AppLovinSdk sdk;

    AppLovinAdService(AppLovinSdk sdk) { this.sdk = sdk; }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (sdk.isInitialized() && zoneId != null && !zoneId.isEmpty()) listener.adReceived(() -> zoneId);
            else listener.failedToReceiveAd(NO_FILL);
        });
    }
}
