// Stand-in for com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler (ad SDK, not served): only the members this project calls.
package com.mbridge.msdk.interstitialvideo.out;

public class MBInterstitialVideoHandler {
}
