// Stand-in for the Chartboost SDK (not served): only the members this project calls.
package com.chartboost.sdk.privacy.model;

public class CCPA extends DataUseConsent {
    public enum CCPA_CONSENT { OPT_OUT_SALE, OPT_IN_SALE }
    public CCPA(CCPA_CONSENT consent) {}
}
