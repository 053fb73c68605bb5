// Stand-in for com.chartboost.sdk.Privacy.model.CCPA (Chartboost 8 SDK, not served): only the members this project calls.
package com.chartboost.sdk.Privacy.model;

public class CCPA extends DataUseConsent {
    public enum CCPA_CONSENT { OPT_OUT_SALE, OPT_IN_SALE }

    public CCPA(CCPA_CONSENT consent) {}
}
