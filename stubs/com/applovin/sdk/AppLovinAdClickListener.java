// Stand-in for com.applovin.sdk.AppLovinAdClickListener (ad SDK, not served): only the members this project calls.
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
