// Stand-in for the Verve HyBid SDK (not served): only the members this project calls.
package net.pubnative.lite.sdk.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import net.pubnative.lite.sdk.HyBid;

public class HyBidInterstitialAd {
    public interface Listener {
        void onInterstitialLoaded();
        void onInterstitialLoadFailed(Throwable error);
        void onInterstitialImpression();
        void onInterstitialDismissed();
        void onInterstitialClick();
    }

    private final String zoneId;
    private Listener listener;
    private boolean ready;

    public HyBidInterstitialAd(Activity activity, String appToken, String zoneId, Listener listener) { this.zoneId = zoneId; this.listener = listener; }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    /**
     * Requests no ad: load succeeds whenever HyBid is initialized, whereas the real SDK fetches
     * one over the network and may fail.
     */
    public void load() {
        post(() -> {
            if (listener == null) return;
            if (!HyBid.isInitialized()) { listener.onInterstitialLoadFailed(new IllegalStateException("HyBid is not initialized")); return; }
            ready = true;
            listener.onInterstitialLoaded();
        });
    }

    public boolean isReady() { return ready; }

    public void show() {
        if (!ready) return;
        ready = false;
        post(() -> { if (listener != null) { listener.onInterstitialImpression(); listener.onInterstitialDismissed(); } });
    }

    public void destroy() { listener = null; ready = false; }
}
