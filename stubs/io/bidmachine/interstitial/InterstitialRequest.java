// Stand-in for io.bidmachine.interstitial.InterstitialRequest (ad SDK, not served): only the members this project calls.
package io.bidmachine.interstitial;

public class InterstitialRequest {
}
