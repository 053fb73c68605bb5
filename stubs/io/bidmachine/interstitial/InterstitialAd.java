// Stand-in for the BidMachine SDK (not served): only the members this project calls.
package io.bidmachine.interstitial;

import android.content.Context;

import io.bidmachine.FullscreenAd;
import io.bidmachine.utils.BMError;

public class InterstitialAd extends FullscreenAd<InterstitialAd, InterstitialRequest> {
    private InterstitialListener listener;
    public InterstitialAd(Context context) { super(context); }
    public InterstitialAd setListener(InterstitialListener l) { listener = l; return this; }
    @Override protected void onLoaded() { if (listener != null) listener.onAdLoaded(this); }
    @Override protected void onLoadFailed(BMError e) { if (listener != null) listener.onAdLoadFailed(this, e); }
    @Override protected void onShowFailed(BMError e) { if (listener != null) listener.onAdShowFailed(this, e); }
    /**
     * On show, this stub reports an impression and then a finished close at once, with nothing
     * displayed and no dismissal by the user.
     */
    @Override protected void onShown() { if (listener != null) { listener.onAdImpression(this); listener.onAdClosed(this, true); } }
}
