// Stand-in for Vungle SDK 6's com.vungle.warren.Banners: banner ads share Vungle's load rules; a
// loaded banner is handed out once as a VungleBanner view.
package com.vungle.warren;

public class Banners {
    public static boolean canPlayAd(String placementId, String markup, AdConfig.AdSize size) {
        return Vungle.canPlayAd(placementId, markup);
    }

    public static void loadBanner(String placementId, String markup, BannerAdConfig config, LoadAdCallback callback) {
        Vungle.load(placementId, markup, callback);
    }

    public static VungleBanner getBanner(String placementId, String markup, BannerAdConfig config, PlayAdCallback callback) {
        if (!Vungle.loaded.remove(Vungle.key(placementId, markup))) return null;
        return new VungleBanner(placementId, callback);
    }
}
