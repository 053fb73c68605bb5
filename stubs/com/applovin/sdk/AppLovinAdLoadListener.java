// Stand-in for com.applovin.sdk.AppLovinAdLoadListener (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
