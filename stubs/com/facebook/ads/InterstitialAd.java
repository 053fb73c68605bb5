// Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAd: loads (see StandInAd)
// and, when shown, fires onInterstitialDisplayed, onLoggingImpression, onInterstitialDismissed.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final StandInAd state;

    public InterstitialAd(Context context, String placementId) {
        state = new StandInAd(this, placementId);
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        state.load(config.bid, config.hasBid, config.listener);
    }

    /**
     * Only destroy invalidates the ad in this stub; the real SDK also reports an expired loaded ad
     * as invalidated.
     */
    public boolean isAdInvalidated() { return state.destroyed; }

    public boolean show() {
        return state.show(() -> {
            InterstitialAdListener l = (InterstitialAdListener) state.listener;
            l.onInterstitialDisplayed(this);
            l.onLoggingImpression(this);
            l.onInterstitialDismissed(this);
        });
    }

    @Override
    public void destroy() { state.destroyed = true; }

    public static class InterstitialLoadAdConfig {
        String bid;
        boolean hasBid;
        InterstitialAdListener listener;
    }

    public class InterstitialAdLoadConfigBuilder {
        private final InterstitialLoadAdConfig config = new InterstitialLoadAdConfig();

        public InterstitialAdLoadConfigBuilder withBid(String bid) {
            config.bid = bid;
            config.hasBid = true;
            return this;
        }

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            config.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() { return config; }
    }
}
