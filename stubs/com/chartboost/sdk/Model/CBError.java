// Stand-in for com.chartboost.sdk.Model.CBError (Chartboost 8 SDK, not served): only the members this project calls.
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError { NO_AD_FOUND }
}
