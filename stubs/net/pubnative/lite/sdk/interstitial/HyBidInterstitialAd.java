// Stand-in for net.pubnative.lite.sdk.interstitial.HyBidInterstitialAd (ad SDK, not served): only the members this project calls.
package net.pubnative.lite.sdk.interstitial;

public class HyBidInterstitialAd {
}
