// Stand-in for com.chartboost.sdk.ads.Interstitial (ad SDK, not served): only the members this project calls.
package com.chartboost.sdk.ads;

public class Interstitial {
}
