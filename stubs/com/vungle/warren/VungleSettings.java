// Stand-in for Vungle SDK 6's com.vungle.warren.VungleSettings.
package com.vungle.warren;

public class VungleSettings {
    private VungleSettings() {}

    public static class Builder {
        /**
         * Ignored here; the real builder turns off banner auto-refresh.
         */
        public Builder disableBannerRefresh() {
            return this;
        }

        public VungleSettings build() { return new VungleSettings(); }
    }
}
