// Stand-in for the Vungle (Liftoff) ads SDK (not served): only the members this project calls.
package com.vungle.ads;

import android.content.Context;

public class BannerAd extends BaseAd {
    private BannerView bannerView;

    public BannerAd(Context context, String placementId, BannerAdSize size) { super(context, placementId, new AdConfig()); }

    public void setAdListener(BannerAdListener listener) { this.adListener = listener; }

    /** The banner's view once loaded; showing it counts the impression. */
    public BannerView getBannerView() {
        if (!canPlayAd()) return null;
        if (bannerView == null) {
            bannerView = new BannerView(getContext());
            post(() -> { if (adListener != null) { adListener.onAdStart(this); adListener.onAdImpression(this); } });
        }
        return bannerView;
    }

    public void finishAd() { bannerView = null; }
}
