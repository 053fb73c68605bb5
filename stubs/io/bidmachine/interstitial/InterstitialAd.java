// Stand-in for io.bidmachine.interstitial.InterstitialAd (ad SDK, not served): only the members this project calls.
package io.bidmachine.interstitial;

public class InterstitialAd {
}
