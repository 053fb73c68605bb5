// Stand-in for Google Mobile Ads (play-services-ads: its ad service is not rebuilt): only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);
    public AdSize(int width, int height) {}
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) { return new AdSize(width, width >= 728 ? 90 : 50); }
}
