// Stand-in for com.applovin.sdk.AppLovinAdClickListener (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
