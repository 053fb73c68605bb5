// Stand-in for com.chartboost.sdk.ChartboostBannerListener (ad SDK, not served): only the members this project calls.
package com.chartboost.sdk;

public interface ChartboostBannerListener {
}
