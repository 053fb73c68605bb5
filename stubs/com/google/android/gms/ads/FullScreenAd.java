// Stand-in for Google Mobile Ads (play-services-ads: its ad service is not rebuilt): only the members this project calls.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** What the stand-in's interstitial and rewarded ads share: shown once, events on the main thread. */
public abstract class FullScreenAd {
    private final String adUnitId;
    private final double cpm;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    /** An ad of the unit, filled at the CPM given (its paid event reports one impression's share). */
    protected FullScreenAd(String adUnitId, double cpm) { this.adUnitId = adUnitId; this.cpm = cpm; }

    public void setFullScreenContentCallback(FullScreenContentCallback cb) { this.fullScreenContentCallback = cb; }
    public FullScreenContentCallback getFullScreenContentCallback() { return fullScreenContentCallback; }
    public void setOnPaidEventListener(OnPaidEventListener l) { this.onPaidEventListener = l; }
    public OnPaidEventListener getOnPaidEventListener() { return onPaidEventListener; }
    public ResponseInfo getResponseInfo() { return new ResponseInfo("fullscreen-" + adUnitId); }

    protected static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    /** The ad server's answer to a load comes after its round trip in real time, as over the network. */
    protected static void answer(Runnable r) {
        Handler main = new Handler(Looper.getMainLooper());
        Thread trip = new Thread(() -> {
            try { Thread.sleep(200); } catch (InterruptedException e) { return; }
            main.post(r);
        });
        trip.setDaemon(true);
        trip.start();
    }

    protected void present(Activity activity, Runnable reward) {
        post(() -> {
            FullScreenContentCallback cb = fullScreenContentCallback;
            if (shown) { if (cb != null) cb.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads")); return; }
            shown = true;
            if (cb != null) { cb.onAdShowedFullScreenContent(); cb.onAdImpression(); }
            if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(new AdValue(AdValue.PRECISION_TYPE_ESTIMATED, "USD", Math.round(cpm * 1000)));
            if (reward != null) reward.run();
            if (cb != null) cb.onAdDismissedFullScreenContent();
        });
    }
}
