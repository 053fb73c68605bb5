// Stand-in for com.applovin.sdk.AppLovinAdLoadListener (ad SDK, not served): only the members this project calls.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
