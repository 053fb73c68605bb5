// Stand-in for Google Mobile Ads (play-services-ads: its ad service is not rebuilt): only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);
    private final int width, height;
    public AdSize(int width, int height) { this.width = width; this.height = height; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getWidthInPixels(Context c) { return Math.round(width * c.getResources().getDisplayMetrics().density); }
    public int getHeightInPixels(Context c) { return Math.round(height * c.getResources().getDisplayMetrics().density); }
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) { return new AdSize(width, width >= 728 ? 90 : 50); }
}
