// Stand-in for Amazon Publisher Services (APS, not served): only the members this project calls.
package com.amazon.device.ads;

public class SDKUtilities {
    public static String getPricePoint(DTBAdResponse response) {
        return response.getDTBAds().isEmpty() ? "" : "p" + response.getDTBAds().get(0).getWidth() + "x" + response.getDTBAds().get(0).getHeight();
    }
    public static String getBidInfo(DTBAdResponse response) { return getPricePoint(response); }
}
