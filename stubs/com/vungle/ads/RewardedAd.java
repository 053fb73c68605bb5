// Stand-in for the Vungle (Liftoff) ads SDK (not served): only the members this project calls.
package com.vungle.ads;

import android.content.Context;

public class RewardedAd extends BaseAd {
    public RewardedAd(Context context, String placementId, AdConfig adConfig) { super(context, placementId, adConfig); }
    public void setAdListener(RewardedAdListener listener) { this.adListener = listener; }
    public void play(Context context) { playAd(true); }
}
