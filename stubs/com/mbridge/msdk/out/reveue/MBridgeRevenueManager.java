// Stand-in for com.mbridge.msdk.out.reveue.MBridgeRevenueManager (ad SDK, not served): only the members this project calls.
package com.mbridge.msdk.out.reveue;

public class MBridgeRevenueManager {
}
