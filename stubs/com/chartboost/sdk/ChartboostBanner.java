// Stand-in for com.chartboost.sdk.ChartboostBanner (Chartboost 8 SDK, not served): only the members this project calls.
// cache() answers on the main thread (cached once the SDK started with an app id, for a non-empty location);
// show() reports the banner shown.
package com.chartboost.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.chartboost.sdk.Events.ChartboostCacheError;
import com.chartboost.sdk.Events.ChartboostCacheEvent;
import com.chartboost.sdk.Events.ChartboostShowEvent;

public class ChartboostBanner extends FrameLayout {
    private final String location;
    private ChartboostBannerListener listener;
    private boolean automaticallyRefreshesContent = true;
    private boolean cached;

    public ChartboostBanner(Context context, String location, Banner.BannerSize size, ChartboostBannerListener listener) {
        super(context);
        this.location = location;
        this.listener = listener;
    }

    public boolean getAutomaticallyRefreshesContent() { return automaticallyRefreshesContent; }

    public void setAutomaticallyRefreshesContent(boolean refresh) { automaticallyRefreshesContent = refresh; }

    public void setListener(ChartboostBannerListener listener) { this.listener = listener; }

    public void cache() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            cached = Chartboost.canLoad(location);
            if (cached) listener.onAdCached(new ChartboostCacheEvent(), null);
            else listener.onAdCached(new ChartboostCacheEvent(), new ChartboostCacheError(0));
        });
    }

    public void show() {
        if (!cached) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdShown(new ChartboostShowEvent(), null);
        });
    }

    public void detachBanner() { listener = null; }
}
