// Stand-in for the AppLovin MAX SDK (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.applovin.sdk;

import android.content.Context;

/** Keeps the privacy flags that the mediated adapters receive in their parameters. */
public class AppLovinPrivacySettings {
    private static Boolean hasUserConsent;
    private static Boolean doNotSell;
    private static Boolean ageRestricted;

    public static void setHasUserConsent(boolean consent) { hasUserConsent = consent; }
    public static void setHasUserConsent(boolean consent, Context context) { hasUserConsent = consent; }
    public static boolean hasUserConsent(Context context) { return Boolean.TRUE.equals(hasUserConsent); }
    public static void setDoNotSell(boolean value) { doNotSell = value; }
    public static void setDoNotSell(boolean value, Context context) { doNotSell = value; }
    public static void setIsAgeRestrictedUser(boolean value, Context context) { ageRestricted = value; }

    public static Boolean getHasUserConsent() { return hasUserConsent; }
    public static Boolean getDoNotSell() { return doNotSell; }
    public static Boolean getAgeRestricted() { return ageRestricted; }
}
