// Stand-in for Google Mobile Ads (play-services-ads: its ad service is not rebuilt): only the members this project calls.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;

public interface MediationRewardedAdCallback extends MediationAdCallback {
    void onAdFailedToShow(AdError error);
    void onUserEarnedReward(RewardItem rewardItem);
    default void onUserEarnedReward() { onUserEarnedReward(RewardItem.DEFAULT_REWARD); }
    void onVideoStart();
    void onVideoComplete();
}
