// Stand-in for the AdColony SDK's com.adcolony.sdk.AdColonyAdOptions.
package com.adcolony.sdk;

public class AdColonyAdOptions {
    public AdColonyAdOptions setOption(String key, String value) {
        return this;
    }
}
