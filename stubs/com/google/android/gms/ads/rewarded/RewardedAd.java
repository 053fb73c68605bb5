// Stand-in for Google Mobile Ads (play-services-ads: its ad service is not rebuilt): only the members this project calls.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    protected RewardedAd(String adUnitId, double cpm) { super(adUnitId, cpm); }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        answer(() -> callback.onAdLoaded(new RewardedAd(adUnitId, request.cpm(adUnitId))));
    }


    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        present(activity, () -> { if (listener != null) listener.onUserEarnedReward(RewardItem.DEFAULT_REWARD); });
    }
}
