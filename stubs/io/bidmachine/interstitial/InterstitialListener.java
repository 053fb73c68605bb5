// Stand-in for io.bidmachine.interstitial.InterstitialListener (ad SDK, not served): only the members this project calls.
package io.bidmachine.interstitial;

public interface InterstitialListener {
}
