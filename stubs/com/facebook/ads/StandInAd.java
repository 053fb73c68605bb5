// Shared part of the Facebook Audience Network ad stand-ins (InterstitialAd, RewardedVideoAd,
// AdView): a load answers on the main thread with onAdLoaded, or with onError when the SDK is not
// initialized, the placement id is empty or a given bid is empty; showing fires the SDK's
// callbacks in order.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

class StandInAd {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    final Ad ad;
    final String placementId;
    AdListener listener;
    boolean loaded;
    boolean destroyed;

    StandInAd(Ad ad, String placementId) {
        this.ad = ad;
        this.placementId = placementId;
    }

    void load(String bid, boolean hasBid, AdListener listener) {
        this.listener = listener;
        MAIN.post(() -> {
            if (destroyed || listener == null) return;
            if (!AudienceNetworkAds.isInitialized(null)
                    || placementId == null || placementId.isEmpty() || (hasBid && (bid == null || bid.isEmpty()))) {
                listener.onError(ad, new AdError());
            } else {
                loaded = true;
                listener.onAdLoaded(ad);
            }
        });
    }

    boolean show(Runnable callbacks) {
        if (!loaded || destroyed) return false;
        loaded = false;
        MAIN.post(callbacks);
        return true;
    }
}
