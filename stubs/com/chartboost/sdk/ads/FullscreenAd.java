// Stand-in for the Chartboost SDK (not served): only the members this project calls.
package com.chartboost.sdk.ads;

import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.callbacks.DismissibleAdCallback;
import com.chartboost.sdk.callbacks.RewardedCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.RewardEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;

/** Interstitial and rewarded: cache one ad per location, show it once. */
abstract class FullscreenAd implements Ad {
    private final String location;
    private final DismissibleAdCallback callback;
    private String cachedId;

    FullscreenAd(String location, DismissibleAdCallback callback) { this.location = location; this.callback = callback; }

    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    @Override public String getLocation() { return location; }
    @Override public boolean isCached() { return cachedId != null; }
    @Override public void clearCache() { cachedId = null; }

    @Override public void cache() {
        post(() -> {
            if (!Chartboost.isSdkStarted()) { callback.onAdLoaded(new CacheEvent(this), new CacheError(CacheError.Code.SESSION_NOT_STARTED)); return; }
            cachedId = "cb-" + location;
            callback.onAdLoaded(new CacheEvent(this), null);
        });
    }

    /**
     * Chartboost opens a full-screen ad and fires the reward and dismiss only after the user
     * watches and closes it; here nothing appears and both fire at once.
     */
    @Override public void show() {
        post(() -> {
            String id = cachedId;
            callback.onAdRequestedToShow(new ShowEvent(this));
            if (id == null) { callback.onAdShown(new ShowEvent(this), new ShowError(ShowError.Code.NO_CACHED_AD)); return; }
            cachedId = null;
            callback.onAdShown(new ShowEvent(this), null);
            callback.onImpressionRecorded(new ImpressionEvent(id, this));
            if (callback instanceof RewardedCallback) ((RewardedCallback) callback).onRewardEarned(new RewardEvent(this));
            callback.onAdDismiss(new DismissEvent(this));
        });
    }
}
