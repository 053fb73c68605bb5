// Stand-in for com.mbridge.msdk.mbbid.out.BidManager (ad SDK, not served): only the members this project calls.
// The buyer uid is built from the SDK's app id and the package name.
package com.mbridge.msdk.mbbid.out;

import android.content.Context;

import com.mbridge.msdk.MBridgeSDK;

public class BidManager {
    public static String getBuyerUid(Context context) {
        return MBridgeSDK.isInitialized() ? "mbridge-buyeruid:" + MBridgeSDK.getAppId() + ":" + context.getPackageName() : null;
    }
}
