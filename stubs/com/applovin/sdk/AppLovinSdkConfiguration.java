// Stand-in for the AppLovin MAX SDK (not served): only the members this project calls.
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
    String getCountryCode();
}
