// Stand-in for Vungle SDK 6's com.vungle.warren.VungleSettings.
package com.vungle.warren;

public class VungleSettings {
    final boolean bannerRefreshDisabled;

    private VungleSettings(boolean bannerRefreshDisabled) { this.bannerRefreshDisabled = bannerRefreshDisabled; }

    public static class Builder {
        private boolean bannerRefreshDisabled;

        public Builder disableBannerRefresh() {
            bannerRefreshDisabled = true;
            return this;
        }

        public VungleSettings build() { return new VungleSettings(bannerRefreshDisabled); }
    }
}
