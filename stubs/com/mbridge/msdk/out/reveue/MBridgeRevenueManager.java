// Stand-in for the Mintegral SDK (not served): only the members this project calls.
package com.mbridge.msdk.out.reveue;

import android.content.Context;
import android.util.Log;

public class MBridgeRevenueManager {
    public static void track(Context context, MBridgeRevenueParamsEntityForMax params) {
        Log.d("MBridgeRevenueManager", "revenue tracked: " + params.getRevenue());
    }
}
