// Stand-in for the Vungle (Liftoff) ads SDK (not served): only the members this project calls.
package com.vungle.ads;

public enum BannerAdSize { BANNER, BANNER_LEADERBOARD, VUNGLE_MREC }
