// Stand-in for com.mbridge.msdk.out.BannerAdListener (ad SDK, not served): only the members this project calls.
package com.mbridge.msdk.out;

public interface BannerAdListener {
}
