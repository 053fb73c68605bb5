// Stand-in for the BidMachine SDK (not served): only the members this project calls.
package io.bidmachine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BidMachine {
    private static boolean initialized;
    private static Boolean consent;
    private static String usPrivacy;
    private static TargetingParams targetingParams;

    public static void initialize(Context context, String sourceId, InitializationCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (callback != null) callback.onInitialized();
        });
    }

    public static boolean isInitialized() { return initialized; }
    public static void setLoggingEnabled(boolean enabled) {}
    public static void setTestMode(boolean testMode) {}
    public static void setConsentConfig(boolean hasConsent, String consentString) { consent = hasConsent; }
    public static void setUSPrivacyString(String s) { usPrivacy = s; }
    public static void setTargetingParams(TargetingParams params) { targetingParams = params; }
    public static TargetingParams getTargetingParams() { return targetingParams; }
}
