// Stand-in for the Verve HyBid SDK (not served): only the members this project calls.
package net.pubnative.lite.sdk.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import net.pubnative.lite.sdk.HyBid;
import net.pubnative.lite.sdk.models.AdSize;

public class HyBidAdView extends FrameLayout {
    public interface Listener {
        void onAdLoaded();
        void onAdLoadFailed(Throwable error);
        void onAdImpression();
        void onAdClick();
    }

    private final AdSize adSize;
    private Listener listener;

    public HyBidAdView(Context context, AdSize adSize) { super(context); this.adSize = adSize; }

    /**
     * Fetches no ad: load and impression fire together once HyBid is initialized, unlike the real
     * view.
     */
    public void load(String zoneId, Listener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            Listener l = this.listener;
            if (l == null) return;
            if (!HyBid.isInitialized()) { l.onAdLoadFailed(new IllegalStateException("HyBid is not initialized")); return; }
            l.onAdLoaded();
            l.onAdImpression();
        });
    }

    public void destroy() { listener = null; }
}
