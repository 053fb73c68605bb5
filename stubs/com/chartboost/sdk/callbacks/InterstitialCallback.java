// Stand-in for com.chartboost.sdk.callbacks.InterstitialCallback (ad SDK, not served): only the members this project calls.
package com.chartboost.sdk.callbacks;

public interface InterstitialCallback {
}
