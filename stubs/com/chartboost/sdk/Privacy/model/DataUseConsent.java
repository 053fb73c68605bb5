// Stand-in for com.chartboost.sdk.Privacy.model.DataUseConsent (Chartboost 8 SDK, not served): only the members this project calls.
package com.chartboost.sdk.Privacy.model;

public abstract class DataUseConsent {
    private final String privacyStandard;
    private final Object consent;

    DataUseConsent(String privacyStandard, Object consent) {
        this.privacyStandard = privacyStandard;
        this.consent = consent;
    }

    public String getPrivacyStandard() { return privacyStandard; }

    public Object getConsent() { return consent; }
}
