// Stand-in for com.applovin.sdk.AppLovinAd (ad SDK, not served): only the members this project calls.
package com.applovin.sdk;

public interface AppLovinAd {
    String getZoneId();
}
