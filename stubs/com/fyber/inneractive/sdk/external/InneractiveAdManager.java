// Stand-in for the Fyber (DT Exchange) SDK (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InneractiveAdManager {
    private static boolean initialized;

    public static void initialize(Context context, String appId, OnFyberMarketplaceInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appId == null || appId.isEmpty()) { listener.onFyberMarketplaceInitialized(OnFyberMarketplaceInitializedListener.FyberInitStatus.INVALID_APP_ID); return; }
            initialized = true;
            listener.onFyberMarketplaceInitialized(OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY);
        });
    }

    public static boolean wasInitialized() { return initialized; }
    /**
     * These setters ignore their values in this stub; the real SDK keeps the consent, privacy and
     * mediation values.
     */
    public static void setMediationName(String name) {}
    public static void setMediationVersion(String version) {}
    public static void setGdprConsent(boolean consent) {}
    public static void setGdprConsentString(String s) {}
    public static void clearGdprConsentData() {}
    public static void setUSPrivacyString(String s) {}
    public static void clearUSPrivacyString() {}
}
