// Stand-in for Facebook Audience Network's com.facebook.ads.AudienceNetworkAds: initialization
// always succeeds and is remembered for the process.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }
}
