// Stand-in for com.chartboost.sdk.callbacks.BannerCallback (ad SDK, not served): only the members this project calls.
package com.chartboost.sdk.callbacks;

public interface BannerCallback {
}
