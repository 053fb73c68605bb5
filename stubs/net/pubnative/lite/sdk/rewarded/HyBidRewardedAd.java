// Stand-in for the Verve HyBid SDK (not served): only the members this project calls.
package net.pubnative.lite.sdk.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import net.pubnative.lite.sdk.HyBid;

public class HyBidRewardedAd {
    public interface Listener {
        void onRewardedLoaded();
        void onRewardedLoadFailed(Throwable error);
        void onRewardedOpened();
        void onRewardedClosed();
        void onRewardedClick();
        void onReward();
    }

    private final String zoneId;
    private Listener listener;
    private boolean ready;

    public HyBidRewardedAd(Activity activity, String zoneId, Listener listener) { this.zoneId = zoneId; this.listener = listener; }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    public void load() {
        post(() -> {
            if (listener == null) return;
            if (!HyBid.isInitialized()) { listener.onRewardedLoadFailed(new IllegalStateException("HyBid is not initialized")); return; }
            ready = true;
            listener.onRewardedLoaded();
        });
    }

    public boolean isReady() { return ready; }

    public void show() {
        if (!ready) return;
        ready = false;
        // Shows nothing here; it reports open, reward and close in one step, where the real SDK
        // displays an ad first.
        post(() -> { if (listener != null) { listener.onRewardedOpened(); listener.onReward(); listener.onRewardedClosed(); } });
    }

    public void destroy() { listener = null; ready = false; }
}
