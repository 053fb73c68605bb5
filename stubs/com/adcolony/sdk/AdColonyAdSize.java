// Stand-in for the AdColony SDK's com.adcolony.sdk.AdColonyAdSize.
package com.adcolony.sdk;

public class AdColonyAdSize {
    public static final AdColonyAdSize BANNER = new AdColonyAdSize();

    private AdColonyAdSize() {}
}
