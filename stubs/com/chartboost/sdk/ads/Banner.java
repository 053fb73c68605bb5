// Stand-in for the Chartboost SDK (not served): only the members this project calls.
package com.chartboost.sdk.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.callbacks.BannerCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;

public class Banner extends FrameLayout implements Ad {
    public enum BannerSize { STANDARD, LEADERBOARD }

    private final String location;
    private final BannerCallback callback;
    private String cachedId;

    public Banner(Context context, String location, BannerSize size, BannerCallback callback, Mediation mediation) {
        super(context); this.location = location; this.callback = callback;
    }

    private static void later(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    @Override public String getLocation() { return location; }
    @Override public boolean isCached() { return cachedId != null; }
    @Override public void clearCache() { cachedId = null; }
    public void detach() { cachedId = null; }

    @Override public void cache() {
        later(() -> {
            if (!Chartboost.isSdkStarted()) { callback.onAdLoaded(new CacheEvent(this), new CacheError(CacheError.Code.SESSION_NOT_STARTED)); return; }
            cachedId = "cb-banner-" + location;
            callback.onAdLoaded(new CacheEvent(this), null);
        });
    }

    /**
     * Chartboost draws the cached banner inside this view; this stub adds no child view, so
     * nothing appears and only the callbacks run.
     */
    @Override public void show() {
        later(() -> {
            callback.onAdRequestedToShow(new ShowEvent(this));
            if (cachedId == null) { callback.onAdShown(new ShowEvent(this), new ShowError(ShowError.Code.NO_CACHED_AD)); return; }
            callback.onAdShown(new ShowEvent(this), null);
            callback.onImpressionRecorded(new ImpressionEvent(cachedId, this));
        });
    }
}
