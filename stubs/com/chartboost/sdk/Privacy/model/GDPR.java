// Stand-in for com.chartboost.sdk.Privacy.model.GDPR (Chartboost 8 SDK, not served): only the members this project calls.
package com.chartboost.sdk.Privacy.model;

public class GDPR extends DataUseConsent {
    public enum GDPR_CONSENT { NON_BEHAVIORAL, BEHAVIORAL }

    public GDPR(GDPR_CONSENT consent) {}
}
