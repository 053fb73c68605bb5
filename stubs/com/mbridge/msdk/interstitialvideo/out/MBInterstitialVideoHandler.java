// Stand-in for com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler (ad SDK, not served): only the members this project
// calls. Loads and plays as MBStandInVideo says.
package com.mbridge.msdk.interstitialvideo.out;

import android.content.Context;

import com.mbridge.msdk.out.MBStandInVideo;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public class MBInterstitialVideoHandler {
    private final MBStandInVideo video;
    private InterstitialVideoListener listener;
    private final MBStandInVideo.Callbacks callbacks = new MBStandInVideo.Callbacks() {
        @Override public void loaded(MBridgeIds ids) {
            if (listener == null) return;
            listener.onLoadSuccess(ids);
            listener.onVideoLoadSuccess(ids);
        }

        @Override public void failed(MBridgeIds ids, String message) { if (listener != null) listener.onVideoLoadFail(ids, message); }

        @Override public void played(MBridgeIds ids) {
            if (listener == null) return;
            listener.onAdShow(ids);
            listener.onVideoComplete(ids);
            listener.onAdClose(ids, new RewardInfo(true));
        }

        @Override public void showFailed(MBridgeIds ids, String message) { if (listener != null) listener.onShowFail(ids, message); }
    };

    public MBInterstitialVideoHandler(Context context, String placementId, String unitId) { video = new MBStandInVideo(placementId, unitId); }

    public InterstitialVideoListener getInterstitialVideoListener() { return listener; }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) { this.listener = listener; }

    public void load() { video.load(false, null, callbacks); }

    public void show() { video.show(callbacks); }
}
