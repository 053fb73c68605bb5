// Stand-in for the Vungle (Liftoff) ads SDK (not served): only the members this project calls.
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A placement's ad: load fills it on the main thread; play runs start, impression, (reward), end. */
public abstract class BaseAd {
    private final Context context;
    private final String placementId;
    protected BaseAdListener adListener;
    private boolean loaded;

    protected BaseAd(Context context, String placementId, AdConfig adConfig) {
        this.context = context; this.placementId = placementId;
    }

    public Context getContext() { return context; }
    public String getPlacementId() { return placementId; }
    public String getCreativeId() { return loaded ? "vungle-creative-" + placementId : null; }
    public Boolean canPlayAd() { return loaded; }

    protected static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    public void load(String adMarkup) {
        post(() -> {
            if (!VungleAds.isInitialized()) {
                if (adListener != null) adListener.onAdFailedToLoad(this, new VungleError(6, "SDK not initialized"));
                return;
            }
            // The ad markup is ignored here, and any load fills once the SDK is initialized.
            // Vungle loads a bidding ad from its markup and can fail for no fill.
            loaded = true;
            if (adListener != null) adListener.onAdLoaded(this);
        });
    }

    protected void playAd(boolean rewarded) {
        post(() -> {
            BaseAdListener l = adListener;
            if (!loaded) { if (l != null) l.onAdFailedToPlay(this, new VungleError(VungleError.AD_NOT_LOADED, "Ad not loaded")); return; }
            loaded = false;
            if (l == null) return;
            l.onAdStart(this);
            l.onAdImpression(this);
            if (rewarded && l instanceof RewardedAdListener) ((RewardedAdListener) l).onAdRewarded(this);
            l.onAdEnd(this);
        });
    }
}
