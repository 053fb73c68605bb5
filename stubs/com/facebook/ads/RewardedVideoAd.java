// Stand-in for Facebook Audience Network's com.facebook.ads.RewardedVideoAd: loads (see StandInAd)
// and, when shown, fires onLoggingImpression, onRewardedVideoCompleted, onRewardedVideoClosed.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd implements Ad {
    private final StandInAd state;

    public RewardedVideoAd(Context context, String placementId) {
        state = new StandInAd(this, placementId);
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        state.load(config.bid, config.hasBid, config.listener);
    }

    /**
     * Only destroy invalidates the ad in this stub; the real SDK also reports an expired loaded ad
     * as invalidated.
     */
    public boolean isAdInvalidated() { return state.destroyed; }

    public boolean show() {
        return state.show(() -> {
            RewardedVideoAdListener l = (RewardedVideoAdListener) state.listener;
            l.onLoggingImpression(this);
            l.onRewardedVideoCompleted();
            l.onRewardedVideoClosed();
        });
    }

    @Override
    public void destroy() { state.destroyed = true; }

    public static class RewardedVideoLoadAdConfig {
        String bid;
        boolean hasBid;
        RewardedVideoAdListener listener;
    }

    public class RewardedVideoAdLoadConfigBuilder {
        private final RewardedVideoLoadAdConfig config = new RewardedVideoLoadAdConfig();

        public RewardedVideoAdLoadConfigBuilder withBid(String bid) {
            config.bid = bid;
            config.hasBid = true;
            return this;
        }

        public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            config.listener = listener;
            return this;
        }

        public RewardedVideoLoadAdConfig build() { return config; }
    }
}
