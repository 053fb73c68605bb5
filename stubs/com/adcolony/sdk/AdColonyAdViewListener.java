// Stand-in for the AdColony SDK's com.adcolony.sdk.AdColonyAdViewListener.
package com.adcolony.sdk;

public abstract class AdColonyAdViewListener {
    public abstract void onRequestFilled(AdColonyAdView ad);

    public void onRequestNotFilled(AdColonyZone zone) {}

    public void onClicked(AdColonyAdView ad) {}
}
