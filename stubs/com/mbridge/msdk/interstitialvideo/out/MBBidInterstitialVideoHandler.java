// Stand-in for com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler (ad SDK, not served): only the members this project
// calls. Loads and plays as MBStandInVideo says.
package com.mbridge.msdk.interstitialvideo.out;

import android.content.Context;

import com.mbridge.msdk.out.MBStandInVideo;

public class MBBidInterstitialVideoHandler {
    private final MBStandInVideo video;
    private InterstitialVideoListener listener;
    private final MBStandInVideo.Callbacks callbacks = MBStandInVideo.interstitialVideo(() -> listener);

    public MBBidInterstitialVideoHandler(Context context, String placementId, String unitId) { video = new MBStandInVideo(placementId, unitId); }

    public InterstitialVideoListener getInterstitialVideoListener() { return listener; }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) { this.listener = listener; }

    public void loadFromBid(String bidToken) { video.load(true, bidToken, callbacks); }

    public void showFromBid() { video.show(callbacks); }
}
