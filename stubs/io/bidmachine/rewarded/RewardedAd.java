// Stand-in for the BidMachine SDK (not served): only the members this project calls.
package io.bidmachine.rewarded;

import android.content.Context;

import io.bidmachine.FullscreenAd;
import io.bidmachine.utils.BMError;

public class RewardedAd extends FullscreenAd<RewardedAd, RewardedRequest> {
    private RewardedListener listener;
    public RewardedAd(Context context) { super(context); }
    public RewardedAd setListener(RewardedListener l) { listener = l; return this; }
    @Override protected void onLoaded() { if (listener != null) listener.onAdLoaded(this); }
    @Override protected void onLoadFailed(BMError e) { if (listener != null) listener.onAdLoadFailed(this, e); }
    @Override protected void onShowFailed(BMError e) { if (listener != null) listener.onAdShowFailed(this, e); }
    /**
     * On show, this stub reports an impression, a reward and a finished close at once, with no
     * video played or watched.
     */
    @Override protected void onShown() { if (listener != null) { listener.onAdImpression(this); listener.onAdRewarded(this); listener.onAdClosed(this, true); } }
}
