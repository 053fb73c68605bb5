// Stand-in for com.mbridge.msdk.mbbid.out.BidManager (ad SDK, not served): only the members this project calls.
package com.mbridge.msdk.mbbid.out;

public class BidManager {
}
