// Stand-in for the Vungle (Liftoff) ads SDK (not served): only the members this project calls.
package com.vungle.ads;

public class VunglePrivacySettings {
    public static void setGDPRStatus(boolean optIn, String consentMessageVersion) {}
    public static void setCCPAStatus(boolean optIn) {}
    public static void setCOPPAStatus(boolean isUserCoppa) {}
}
