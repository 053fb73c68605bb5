// Stand-in for com.mbridge.msdk.out.MBBidRewardVideoHandler (ad SDK, not served): only the members this project calls.
// Loads and plays as MBStandInVideo says.
package com.mbridge.msdk.out;

import android.content.Context;

public class MBBidRewardVideoHandler {
    private final MBStandInVideo video;
    private RewardVideoListener listener;
    private final MBStandInVideo.Callbacks callbacks = MBStandInVideo.rewardVideo(() -> listener);

    public MBBidRewardVideoHandler(Context context, String placementId, String unitId) { video = new MBStandInVideo(placementId, unitId); }

    public void setRewardVideoListener(RewardVideoListener listener) { this.listener = listener; }

    public void loadFromBid(String bidToken) { video.load(true, bidToken, callbacks); }

    public void showFromBid(String rewardId, String userId) { video.show(callbacks); }
}
