// Stand-in for the Chartboost SDK (not served): only the members this project calls.
package com.chartboost.sdk.privacy.model;

public abstract class DataUseConsent {
    private final String privacyStandard;
    private final String consent;
    protected DataUseConsent(String privacyStandard, String consent) { this.privacyStandard = privacyStandard; this.consent = consent; }
    public String getPrivacyStandard() { return privacyStandard; }
    public Object getConsent() { return consent; }
}
