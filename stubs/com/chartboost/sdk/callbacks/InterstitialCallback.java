// Stand-in for the Chartboost SDK (not served): only the members this project calls.
package com.chartboost.sdk.callbacks;

public interface InterstitialCallback extends DismissibleAdCallback {
}
