// Stand-in for Vungle SDK 6's com.vungle.warren.VungleBanner: a banner view; renderAd() fires
// onAdStart and onAdViewed.
package com.vungle.warren;

import android.widget.RelativeLayout;

public class VungleBanner extends RelativeLayout {
    private final String placementId;
    private final PlayAdCallback callback;
    private boolean rendered;
    private boolean destroyed;

    VungleBanner(String placementId, PlayAdCallback callback) {
        super(Vungle.context);
        this.placementId = placementId;
        this.callback = callback;
    }

    public void disableLifeCycleManagement(boolean disable) {}

    /**
     * Draws nothing here; the real banner displays the creative inside this view.
     */
    public void renderAd() {
        if (rendered || destroyed) return;
        rendered = true;
        Vungle.MAIN.post(() -> {
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
        });
    }

    public void destroyAd() { destroyed = true; }
}
