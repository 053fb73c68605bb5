// Stand-in for Vungle SDK 6's com.vungle.warren.BannerAdConfig.
package com.vungle.warren;

public class BannerAdConfig extends AdConfig {
    public BannerAdConfig(AdConfig.AdSize adSize) { super(adSize); }
}
