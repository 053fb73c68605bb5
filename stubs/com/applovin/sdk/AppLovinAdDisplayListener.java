// Stand-in for com.applovin.sdk.AppLovinAdDisplayListener (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
