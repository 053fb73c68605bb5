// Stand-in for the BidMachine SDK (not served): only the members this project calls.
package io.bidmachine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BidMachine {
    private static boolean initialized;

    /**
     * Always succeeds here, whatever the source id; the real SDK initializes over the network.
     */
    public static void initialize(Context context, String sourceId, InitializationCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (callback != null) callback.onInitialized();
        });
    }

    public static boolean isInitialized() { return initialized; }
    public static void setLoggingEnabled(boolean enabled) {}
    public static void setTestMode(boolean testMode) {}
    public static void setConsentConfig(boolean hasConsent, String consentString) {}
    public static void setUSPrivacyString(String s) {}
    public static void setTargetingParams(TargetingParams params) {}
}
