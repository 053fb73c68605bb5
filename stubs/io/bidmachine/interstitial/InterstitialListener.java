// Stand-in for the BidMachine SDK (not served): only the members this project calls.
package io.bidmachine.interstitial;

import io.bidmachine.utils.BMError;

public interface InterstitialListener {
    void onAdLoaded(InterstitialAd ad);
    void onAdLoadFailed(InterstitialAd ad, BMError error);
    void onAdShowFailed(InterstitialAd ad, BMError error);
    void onAdImpression(InterstitialAd ad);
    void onAdClicked(InterstitialAd ad);
    void onAdClosed(InterstitialAd ad, boolean finished);
    void onAdExpired(InterstitialAd ad);
}
