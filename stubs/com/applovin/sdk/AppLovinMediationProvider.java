// Stand-in for the AppLovin MAX SDK (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.applovin.sdk;

public class AppLovinMediationProvider {
    public static final String MAX = "max";
}
