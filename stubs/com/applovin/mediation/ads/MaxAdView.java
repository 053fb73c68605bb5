// Stand-in for the AppLovin MAX SDK (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.impl.mediation.MediationEngine;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.sdk.AppLovinSdk;

/** A banner: loadAd fills it and shows the network's view inside; each fill is one impression. */
public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAdReviewListener reviewListener;
    private String placement;
    private boolean destroyed;
    private final java.util.Map<String, String> extras = new java.util.HashMap<>();

    public MaxAdView(String adUnitId) { this(adUnitId, MaxAdFormat.BANNER, AppLovinSdk.getInstance(null).getContext()); }
    public MaxAdView(String adUnitId, Context context) { this(adUnitId, MaxAdFormat.BANNER, context); }

    public MaxAdView(String adUnitId, MaxAdFormat format, Context context) {
        super(context);
        this.adUnitId = adUnitId; this.format = format;
    }

    public String getAdUnitId() { return adUnitId; }
    public void setListener(MaxAdViewAdListener listener) { this.listener = listener; }
    public void setRevenueListener(MaxAdRevenueListener l) { revenueListener = l; }
    public void setAdReviewListener(MaxAdReviewListener l) { reviewListener = l; }
    public void setExtraParameter(String key, String value) { extras.put(key, value); }
    /**
     * The value is dropped here, unlike MAX, which hands local extra parameters on to the mediated
     * adapters.
     */
    public void setLocalExtraParameter(String key, Object value) {}
    public void setPlacement(String placement) { this.placement = placement; }
    public String getPlacement() { return placement; }
    /**
     * Does nothing here, so a new fill comes only from an explicit loadAd; MAX banners refresh
     * themselves on a timer.
     */
    public void startAutoRefresh() {}
    public void stopAutoRefresh() {}

    public void loadAd() {
        if (destroyed) return;
        Activity activity = getContext() instanceof Activity ? (Activity) getContext() : null;
        final MediationEngine.Ad[] self = new MediationEngine.Ad[1];
        MediationEngine.loadAdView(adUnitId, format, MediationEngine.price(adUnitId, extras), activity, new MediationEngine.LoadCallback() {
            @Override public void onLoaded(MediationEngine.Ad ad) {
                if (destroyed) return;
                self[0] = ad;
                ad.setPlacement(placement);
                removeAllViews();
                if (ad.view != null) addView(ad.view);
                if (reviewListener != null) reviewListener.onCreativeIdGenerated(ad.getCreativeId(), ad);
                if (listener != null) listener.onAdLoaded(ad);
                if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            }
            @Override public void onFailed(MaxError error) {
                if (!destroyed && listener != null) listener.onAdLoadFailed(adUnitId, error);
            }
        }, new MediationEngine.ShowCallback() {
            @Override public void onDisplayed() {}
            @Override public void onDisplayFailed(MaxError error) { if (listener != null && self[0] != null) listener.onAdDisplayFailed(self[0], error); }
            @Override public void onClicked() { if (listener != null && self[0] != null) listener.onAdClicked(self[0]); }
            @Override public void onRewarded(MaxReward reward) {}
            @Override public void onHidden() {}
        });
    }

    public void destroy() { destroyed = true; listener = null; removeAllViews(); }
}
