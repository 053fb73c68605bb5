// Stand-in for the Verve HyBid SDK (not served): only the members this project calls.
package net.pubnative.lite.sdk;

public class UserDataManager {
    private String gdprConsent, usPrivacy;
    public void setIABGDPRConsentString(String s) { gdprConsent = s; }
    public String getIABGDPRConsentString() { return gdprConsent; }
    public void setIABUSPrivacyString(String s) { usPrivacy = s; }
    public String getIABUSPrivacyString() { return usPrivacy; }
}
