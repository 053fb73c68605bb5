// Stand-in for the Vungle (Liftoff) ads SDK (not served): only the members this project calls.
package com.vungle.ads;

public class VunglePrivacySettings {
    private static Boolean gdpr, coppa;
    private static boolean ccpa = true;
    public static void setGDPRStatus(boolean optIn, String consentMessageVersion) { gdpr = optIn; }
    public static void setCCPAStatus(boolean optIn) { ccpa = optIn; }
    public static void setCOPPAStatus(boolean isUserCoppa) { coppa = isUserCoppa; }
    public static Boolean getGDPRStatus() { return gdpr; }
    public static boolean getCCPAStatus() { return ccpa; }
    public static Boolean getCOPPAStatus() { return coppa; }
}
