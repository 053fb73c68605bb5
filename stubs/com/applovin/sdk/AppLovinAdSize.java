// Stand-in for com.applovin.sdk.AppLovinAdSize (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.applovin.sdk;

public class AppLovinAdSize {
    public static final AppLovinAdSize BANNER = new AppLovinAdSize();

    private AppLovinAdSize() {}
}
