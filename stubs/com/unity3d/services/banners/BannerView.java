// Stand-in for the Unity Ads SDK (not served): only the members this project calls.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.unity3d.ads.UnityAds;

public class BannerView extends RelativeLayout {
    public interface IListener {
        void onBannerLoaded(BannerView bannerAdView);
        default void onBannerShown(BannerView bannerAdView) {}
        void onBannerClick(BannerView bannerAdView);
        void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo);
        void onBannerLeftApplication(BannerView bannerView);
    }

    private final String placementId;
    private IListener listener;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity); this.placementId = placementId;
    }

    public String getPlacementId() { return placementId; }
    public void setListener(IListener listener) { this.listener = listener; }
    public IListener getListener() { return listener; }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (!UnityAds.isInitialized()) { listener.onBannerFailedToLoad(this, new BannerErrorInfo("Unity Ads is not initialized", BannerErrorCode.NATIVE_ERROR)); return; }
            // Every load fills once Unity Ads is initialized. Unity Ads can also fail a banner
            // load with NO_FILL.
            listener.onBannerLoaded(this);
            listener.onBannerShown(this);
        });
    }

    public void destroy() { listener = null; removeAllViews(); }
}
