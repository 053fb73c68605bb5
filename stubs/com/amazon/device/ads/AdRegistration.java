// Stand-in for Amazon Publisher Services (APS, not served): only the members this project calls.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    private static AdRegistration instance;

    private AdRegistration() {}

    /**
     * Ignores the app key and context, which APS's real registration keeps.
     */
    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        if (instance == null) instance = new AdRegistration();
        return instance;
    }

    public static boolean isInitialized() { return instance != null; }
    public static void setMRAIDSupportedVersions(String[] versions) {}
    public static void setMRAIDPolicy(MRAIDPolicy policy) {}
    public static void enableTesting(boolean enabled) {}
    public static void enableLogging(boolean enabled) {}
    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {}
}
