// Stand-in for com.chartboost.sdk.Banner (Chartboost 8 SDK, not served): only its BannerSize.
package com.chartboost.sdk;

public class Banner {
    public enum BannerSize { STANDARD }
}
