// Stand-in for the Tapjoy SDK (not served): only the members this project calls.
package com.tapjoy;

public class TJPrivacyPolicy {
    public void setSubjectToGDPR(boolean v) {}
    public void setUserConsent(String v) {}
    public void setBelowConsentAge(boolean v) {}
    public void setUSPrivacy(String v) {}
}
