// Stand-in for Vungle SDK 6's com.vungle.warren.AdConfig.
package com.vungle.warren;

public class AdConfig {
    public enum AdSize { VUNGLE_DEFAULT, BANNER }

    private AdSize adSize = AdSize.VUNGLE_DEFAULT;

    public AdConfig() {}

    AdConfig(AdSize adSize) { this.adSize = adSize; }

    public AdSize getAdSize() { return adSize; }
}
