// Stand-in for the Vungle (Liftoff) ads SDK (not served): only the members this project calls.
package com.vungle.ads;

import android.content.Context;

public class InterstitialAd extends BaseAd {
    public InterstitialAd(Context context, String placementId, AdConfig adConfig) { super(context, placementId, adConfig); }
    public void setAdListener(InterstitialAdListener listener) { this.adListener = listener; }
    public void play(Context context) { playAd(false); }
}
