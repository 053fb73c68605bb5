// Stand-in for the AdColony SDK's com.adcolony.sdk.AdColonyInterstitial: show() fires onOpened,
// the reward (to the registered reward listener), then onClosed, on the main thread.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final String zoneID;
    private final AdColonyInterstitialListener listener;
    private boolean shown;
    private boolean destroyed;

    AdColonyInterstitial(String zoneID, AdColonyInterstitialListener listener) {
        this.zoneID = zoneID;
        this.listener = listener;
    }

    public boolean isExpired() { return shown || destroyed; }

    public boolean show() {
        if (isExpired()) return false;
        shown = true;
        AdColony.MAIN.post(() -> {
            listener.onOpened(this);
            if (AdColony.rewardListener != null) AdColony.rewardListener.onReward(new AdColonyReward(zoneID));
            listener.onClosed(this);
        });
        return true;
    }

    public boolean destroy() {
        destroyed = true;
        return true;
    }
}
