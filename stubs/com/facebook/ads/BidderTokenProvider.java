// Stand-in for Facebook Audience Network's com.facebook.ads.BidderTokenProvider: the token is
// built from the app's package name.
package com.facebook.ads;

import android.content.Context;

public class BidderTokenProvider {
    public static String getBidderToken(Context context) {
        return "fan-bidder-token:" + context.getPackageName();
    }
}
