// Stand-in for com.mbridge.msdk.out.MBRewardVideoHandler (ad SDK, not served): only the members this project calls.
// Loads and plays as MBStandInVideo says.
package com.mbridge.msdk.out;

import android.content.Context;

public class MBRewardVideoHandler {
    private final MBStandInVideo video;
    private RewardVideoListener listener;
    private final MBStandInVideo.Callbacks callbacks = MBStandInVideo.rewardVideo(() -> listener);

    public MBRewardVideoHandler(Context context, String placementId, String unitId) { video = new MBStandInVideo(placementId, unitId); }

    public void setRewardVideoListener(RewardVideoListener listener) { this.listener = listener; }

    public void load() { video.load(false, null, callbacks); }

    public void show(String rewardId, String userId) { video.show(callbacks); }
}
