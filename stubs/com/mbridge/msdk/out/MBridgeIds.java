// Stand-in for com.mbridge.msdk.out.MBridgeIds (ad SDK, not served): only the members this project calls.
package com.mbridge.msdk.out;

public class MBridgeIds {
}
