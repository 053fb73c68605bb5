// Stand-in for the Chartboost SDK (not served): only the members this project calls.
package com.chartboost.sdk.privacy.model;

public class CCPA extends DataUseConsent {
    public enum CCPA_CONSENT {
        OPT_OUT_SALE("0"), OPT_IN_SALE("1");
        private final String value;
        CCPA_CONSENT(String value) { this.value = value; }
        public String getValue() { return value; }
    }
    public CCPA(CCPA_CONSENT consent) { super("us_privacy", consent.getValue()); }
}
