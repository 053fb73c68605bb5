// Stand-in for net.pubnative.lite.sdk.views.HyBidAdView (ad SDK, not served): only the members this project calls.
package net.pubnative.lite.sdk.views;

public class HyBidAdView {
}
