// Stand-in for the AppLovin MAX SDK (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.applovin.mediation.ads;

import android.content.Context;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends FullscreenAd {
    public MaxInterstitialAd(String adUnitId) { super(adUnitId, MaxAdFormat.INTERSTITIAL, null); }
    public MaxInterstitialAd(String adUnitId, Context context) { super(adUnitId, MaxAdFormat.INTERSTITIAL, context); }
    public void setListener(MaxAdListener listener) { this.listener = listener; }
}
