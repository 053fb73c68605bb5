// Stand-in for com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler (ad SDK, not served): only the members this project
// calls. Loads and plays as MBStandInVideo says.
package com.mbridge.msdk.interstitialvideo.out;

import android.content.Context;

import com.mbridge.msdk.out.MBStandInVideo;

public class MBInterstitialVideoHandler {
    private final MBStandInVideo video;
    private InterstitialVideoListener listener;
    private final MBStandInVideo.Callbacks callbacks = MBStandInVideo.interstitialVideo(() -> listener);

    public MBInterstitialVideoHandler(Context context, String placementId, String unitId) { video = new MBStandInVideo(placementId, unitId); }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) { this.listener = listener; }

    public void load() { video.load(false, null, callbacks); }

    public void show() { video.show(callbacks); }
}
