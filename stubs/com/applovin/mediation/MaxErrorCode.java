// Stand-in for the AppLovin MAX SDK (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.applovin.mediation;

public class MaxErrorCode {
    public static final int FULLSCREEN_AD_NOT_READY = -24;
    public static final int FULLSCREEN_AD_ALREADY_SHOWING = -23;
}
