// Stand-in for com.applovin.sdk.AppLovinAdDisplayListener (ad SDK, not served): only the members this project calls.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
