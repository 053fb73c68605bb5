// Stand-in for com.mbridge.msdk.out.MBridgeSDKFactory (ad SDK, not served): only the members this project calls.
package com.mbridge.msdk.out;

public class MBridgeSDKFactory {
}
