// Stand-in for com.applovin.adview.AppLovinAdViewDisplayErrorCode (ad SDK, not served): only the members this project calls.
package com.applovin.adview;

public enum AppLovinAdViewDisplayErrorCode { UNSPECIFIED }
