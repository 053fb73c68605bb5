// Stand-in for com.applovin.adview.AppLovinAdViewDisplayErrorCode (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.applovin.adview;

public enum AppLovinAdViewDisplayErrorCode { UNSPECIFIED }
