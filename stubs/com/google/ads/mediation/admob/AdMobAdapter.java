// Stand-in for Google Mobile Ads (play-services-ads: its ad service is not rebuilt): the AdMob adapter class, named as the key of network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
