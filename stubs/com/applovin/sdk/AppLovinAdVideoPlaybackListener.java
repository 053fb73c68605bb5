// Stand-in for com.applovin.sdk.AppLovinAdVideoPlaybackListener (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
    void videoPlaybackBegan(AppLovinAd ad);

    void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched);
}
