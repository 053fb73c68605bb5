// Stand-in for com.applovin.sdk.AppLovinAd (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.applovin.sdk;

public interface AppLovinAd {
    String getZoneId();
}
