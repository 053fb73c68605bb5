// Stand-in for the AppLovin MAX SDK (not served): only the members this project calls.
package com.applovin.mediation;

public interface MaxError {
    int getCode();
    String getMessage();
    int getMediatedNetworkErrorCode();
    String getMediatedNetworkErrorMessage();
    MaxAdWaterfallInfo getWaterfall();
}
