// Stand-in for the InMobi SDK (not served): only the members this project calls.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

public class InMobiBanner extends RelativeLayout {
    public enum AnimationType { ANIMATION_OFF }

    private final long placementId;
    private BannerAdEventListener listener;

    public InMobiBanner(Context context, long placementId) { super(context); this.placementId = placementId; }

    public long getPlacementId() { return placementId; }
    public void setListener(BannerAdEventListener listener) { this.listener = listener; }
    public void setExtras(Map<String, String> extras) {}
    public void setEnableAutoRefresh(boolean enabled) {}
    public void setAnimationType(AnimationType type) {}
    public void setBannerSize(int width, int height) {}

    /**
     * Reports a load and then an impression at once, with a fixed bid of 0.001 and an id built
     * from the placement, and never adds an ad view; the extras, refresh, animation and size set
     * above change nothing.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (!InMobiSdk.isSDKInitialized()) { listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.INTERNAL_ERROR, "SDK not initialized")); return; }
            AdMetaInfo info = new AdMetaInfo("inmobi-" + placementId, 0.001);
            listener.onAdLoadSucceeded(this, info);
            listener.onAdImpression(this);
        });
    }

    public void destroy() { listener = null; removeAllViews(); }
}
