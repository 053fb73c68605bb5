// Stand-in for com.mbridge.msdk.out.MBRewardVideoHandler (ad SDK, not served): only the members this project calls.
// Loads and plays as MBStandInVideo says.
package com.mbridge.msdk.out;

import android.content.Context;

public class MBRewardVideoHandler {
    private final MBStandInVideo video;
    private RewardVideoListener listener;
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

    public MBRewardVideoHandler(Context context, String placementId, String unitId) { video = new MBStandInVideo(placementId, unitId); }

    public void setRewardVideoListener(RewardVideoListener listener) { this.listener = listener; }

    public void load() { video.load(false, null, callbacks); }

    public void show(String rewardId, String userId) { video.show(callbacks); }
}
