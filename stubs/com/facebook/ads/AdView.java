// Stand-in for Facebook Audience Network's com.facebook.ads.AdView: a banner view that loads (see
// StandInAd) and logs its impression right after onAdLoaded.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    private final StandInAd state;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        state = new StandInAd(this, placementId);
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd(AdViewLoadConfig config) {
        AdListener listener = config.listener;
        state.load(config.bid, config.hasBid, new AdListener() {
            @Override public void onError(Ad ad, AdError adError) { listener.onError(ad, adError); }
            // Audience Network logs an impression only once the banner is on screen; here it
            // follows each onAdLoaded whether or not the view is ever shown.
            @Override public void onAdLoaded(Ad ad) {
                listener.onAdLoaded(ad);
                listener.onLoggingImpression(ad);
            }
            @Override public void onAdClicked(Ad ad) { listener.onAdClicked(ad); }
            @Override public void onLoggingImpression(Ad ad) { listener.onLoggingImpression(ad); }
        });
    }

    @Override
    public void destroy() { state.destroyed = true; }

    public static class AdViewLoadConfig {
        String bid;
        boolean hasBid;
        AdListener listener;
    }

    public class AdViewLoadConfigBuilder {
        private final AdViewLoadConfig config = new AdViewLoadConfig();

        public AdViewLoadConfigBuilder withBid(String bid) {
            config.bid = bid;
            config.hasBid = true;
            return this;
        }

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            config.listener = listener;
            return this;
        }

        public AdViewLoadConfig build() { return config; }
    }
}
