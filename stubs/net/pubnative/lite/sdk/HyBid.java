// Stand-in for net.pubnative.lite.sdk.HyBid (ad SDK, not served): only the members this project calls.
package net.pubnative.lite.sdk;

public class HyBid {
}
