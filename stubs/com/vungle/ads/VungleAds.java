// Stand-in for the Vungle (Liftoff) ads SDK (not served): only the members this project calls.
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.ads.fpd.FirstPartyData;

public class VungleAds {
    public static final FirstPartyData firstPartyData = new FirstPartyData();
    private static boolean initialized;
    private static String integrationName;

    public static void init(Context context, String appId, InitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appId == null || appId.isEmpty()) { listener.onError(new VungleError(2, "App id is invalid")); return; }
            initialized = true;
            listener.onSuccess();
        });
    }

    public static boolean isInitialized() { return initialized; }
    public static void setIntegrationName(VungleWrapperFramework framework, String version) { integrationName = framework + ":" + version; }
    public static String getSdkVersion() { return "7.4.1"; }
}
