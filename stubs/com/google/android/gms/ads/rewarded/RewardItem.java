// Stand-in for Google Mobile Ads (play-services-ads: its ad service is not rebuilt): only the members this project calls.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    RewardItem DEFAULT_REWARD = new RewardItem() {
        @Override public String getType() { return ""; }
        @Override public int getAmount() { return 1; }
    };
    String getType();
    int getAmount();
}
