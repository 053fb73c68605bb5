// Stand-in for the Tapjoy SDK (not served): only the members this project calls.
package com.tapjoy;

public class TJPrivacyPolicy {
    private Boolean subjectToGDPR, belowConsentAge;
    private String userConsent, usPrivacy;
    public void setSubjectToGDPR(boolean v) { subjectToGDPR = v; }
    public void setUserConsent(String v) { userConsent = v; }
    public void setBelowConsentAge(boolean v) { belowConsentAge = v; }
    public void setUSPrivacy(String v) { usPrivacy = v; }
}
