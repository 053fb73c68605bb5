// Stand-in for com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener (ad SDK, not served): only the members this project calls.
package com.mbridge.msdk.interstitialvideo.out;

public interface InterstitialVideoListener {
}
