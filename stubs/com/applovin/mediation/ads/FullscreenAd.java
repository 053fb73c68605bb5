// Stand-in for the AppLovin MAX SDK (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.impl.mediation.MediationEngine;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxErrorCode;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

/** What MAX's interstitial, app-open and rewarded ads share: load one ad, show it once. */
abstract class FullscreenAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private Context context;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAdReviewListener reviewListener;
    private MediationEngine.Ad loaded;
    private boolean loading, showing, destroyed;
    private final java.util.Map<String, String> extras = new java.util.HashMap<>();

    FullscreenAd(String adUnitId, MaxAdFormat format, Context context) {
        this.adUnitId = adUnitId; this.format = format;
        this.context = context != null ? context : AppLovinSdk.getInstance(null).getContext();
    }

    public String getAdUnitId() { return adUnitId; }
    public void setExtraParameter(String key, String value) { extras.put(key, value); }
    /**
     * The value is dropped here, unlike MAX, which keeps local extra parameters for the mediated
     * adapters to read.
     */
    public void setLocalExtraParameter(String key, Object value) {}
    public void setRevenueListener(MaxAdRevenueListener l) { revenueListener = l; }
    public void setAdReviewListener(MaxAdReviewListener l) { reviewListener = l; }
    public boolean isReady() { return loaded != null && !destroyed; }

    public void loadAd() {
        if (destroyed || loading || loaded != null) return;
        loading = true;
        MediationEngine.loadFullscreen(adUnitId, format, MediationEngine.price(adUnitId, extras), activity(), new MediationEngine.LoadCallback() {
            @Override public void onLoaded(MediationEngine.Ad ad) {
                loading = false;
                if (destroyed) return;
                loaded = ad;
                if (reviewListener != null) reviewListener.onCreativeIdGenerated(ad.getCreativeId(), ad);
                if (listener != null) listener.onAdLoaded(ad);
            }
            @Override public void onFailed(MaxError error) {
                loading = false;
                if (!destroyed && listener != null) listener.onAdLoadFailed(adUnitId, error);
            }
        });
    }

    public void showAd(String placement) { showAd(placement, null); }

    public void showAd(String placement, Activity activity) {
        if (activity != null) context = activity;
        final MediationEngine.Ad ad = loaded;
        if (ad == null || showing || destroyed) {
            MaxErrorImpl error = new MaxErrorImpl(showing ? MaxErrorCode.FULLSCREEN_AD_ALREADY_SHOWING : MaxErrorCode.FULLSCREEN_AD_NOT_READY,
                    showing ? "Attempting to show ad when another fullscreen ad is already showing" : "Attempting to show ad before it is ready");
            MediationEngine.post(() -> { if (listener != null) listener.onAdDisplayFailed(MediationEngine.emptyAd(format, adUnitId), error); });
            return;
        }
        ad.setPlacement(placement);
        showing = true;
        MediationEngine.show(ad, activity(), new MediationEngine.ShowCallback() {
            @Override public void onDisplayed() {
                loaded = null;
                if (listener != null) listener.onAdDisplayed(ad);
                if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            }
            @Override public void onDisplayFailed(MaxError error) {
                showing = false; loaded = null;
                if (listener != null) listener.onAdDisplayFailed(ad, error);
            }
            @Override public void onClicked() { if (listener != null) listener.onAdClicked(ad); }
            @Override public void onRewarded(MaxReward reward) {
                if (listener instanceof MaxRewardedAdListener) ((MaxRewardedAdListener) listener).onUserRewarded(ad, reward);
            }
            @Override public void onHidden() {
                showing = false; loaded = null;
                if (listener != null) listener.onAdHidden(ad);
            }
        });
    }

    public void destroy() { destroyed = true; loaded = null; listener = null; }

    private Activity activity() { return context instanceof Activity ? (Activity) context : null; }
}
