// Stand-in for the InMobi SDK (not served): only the members this project calls.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;
import java.util.Map;

/** Loads one ad for the placement; show displays it, unlocks the reward (rewarded placements) and dismisses. */
public class InMobiInterstitial {
    private final long placementId;
    private InterstitialAdEventListener listener;
    private AdMetaInfo loaded;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId; this.listener = listener;
    }

    public void setListener(InterstitialAdEventListener listener) { this.listener = listener; }
    public void setExtras(Map<String, String> extras) {}
    public boolean isReady() { return loaded != null; }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!InMobiSdk.isSDKInitialized()) { listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.INTERNAL_ERROR, "SDK not initialized")); return; }
            loaded = new AdMetaInfo("inmobi-" + placementId, 0.002);
            listener.onAdLoadSucceeded(this, loaded);
        });
    }

    /**
     * Calls the display, impression, rewards-unlocked (with an empty map) and dismissed callbacks
     * back to back for every placement, rewarded or not, with no screen shown or user step in
     * between.
     */
    public void show() {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdMetaInfo info = loaded;
            if (info == null) { listener.onAdDisplayFailed(this); return; }
            loaded = null;
            listener.onAdDisplayed(this, info);
            listener.onAdImpression(this);
            listener.onRewardsUnlocked(this, new HashMap<>());
            listener.onAdDismissed(this);
        });
    }
}
