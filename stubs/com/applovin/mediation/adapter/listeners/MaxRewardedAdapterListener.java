// Stand-in for the AppLovin MAX SDK (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.applovin.mediation.adapter.listeners;

import android.os.Bundle;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapterError;

public interface MaxRewardedAdapterListener {
    void onRewardedAdLoaded();
    void onRewardedAdLoaded(Bundle extraInfo);
    void onRewardedAdLoadFailed(MaxAdapterError error);
    void onRewardedAdDisplayed();
    void onRewardedAdDisplayFailed(MaxAdapterError error);
    void onRewardedAdClicked();
    void onRewardedAdHidden();
    void onUserRewarded(MaxReward reward);
    default void onRewardedAdDisplayed(Bundle extraInfo) { onRewardedAdDisplayed(); }
    default void onRewardedAdDisplayFailed(MaxAdapterError error, Bundle extraInfo) { onRewardedAdDisplayFailed(error); }
    default void onRewardedAdClicked(Bundle extraInfo) { onRewardedAdClicked(); }
    default void onRewardedAdHidden(Bundle extraInfo) { onRewardedAdHidden(); }
    default void onUserRewarded(MaxReward reward, Bundle extraInfo) { onUserRewarded(reward); }
}
