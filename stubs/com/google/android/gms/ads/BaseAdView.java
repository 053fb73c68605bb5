// Stand-in for Google Mobile Ads (play-services-ads: its ad service is not rebuilt): only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner: loadAd fills it on the main thread (loaded, impression, paid event at the request's price). */
public class BaseAdView extends FrameLayout {
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private String adUnitId;
    private ResponseInfo responseInfo;
    private boolean destroyed;

    public BaseAdView(Context context) { super(context); }

    public void setAdListener(AdListener listener) { this.adListener = listener; }
    public AdListener getAdListener() { return adListener; }
    public void setOnPaidEventListener(OnPaidEventListener l) { this.onPaidEventListener = l; }
    public void setAdSize(AdSize size) {}
    public void setAdUnitId(String id) { this.adUnitId = id; }
    public String getAdUnitId() { return adUnitId; }
    public ResponseInfo getResponseInfo() { return responseInfo; }

    public void loadAd(AdRequest request) {
        FullScreenAd.answer(() -> { // after the ad server's round trip
            if (destroyed) return;
            responseInfo = new ResponseInfo("banner-" + adUnitId);
            if (adListener != null) { adListener.onAdLoaded(); adListener.onAdImpression(); }
            if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(new AdValue(AdValue.PRECISION_TYPE_ESTIMATED, "USD", Math.round(request.cpm(adUnitId) * 1000)));
        });
    }

    public void pause() {}
    public void resume() {}
    public void destroy() { destroyed = true; }
}
