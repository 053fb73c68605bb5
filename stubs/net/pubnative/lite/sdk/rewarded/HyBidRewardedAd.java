// Stand-in for net.pubnative.lite.sdk.rewarded.HyBidRewardedAd (ad SDK, not served): only the members this project calls.
package net.pubnative.lite.sdk.rewarded;

public class HyBidRewardedAd {
}
