// Stand-in for the AppLovin MAX SDK (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.applovin.mediation;

public interface MaxMediatedNetworkInfo {
    String getName();
}
