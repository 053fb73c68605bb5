// Stand-in for the Mintegral SDK (not served): only the members this project calls.
package com.mbridge.msdk.out.reveue;

public class MBridgeRevenueParamsEntityForMax {
    private final String attributionPlatform, attributionUserId;
    private String maxAdInfo, maxWaterfallInfo, revenuePrecision;
    private double revenue;

    public MBridgeRevenueParamsEntityForMax(String attributionPlatform, String attributionUserId) {
        this.attributionPlatform = attributionPlatform; this.attributionUserId = attributionUserId;
    }
    public void setMaxAdInfo(String adInfo, String waterfallInfo) { maxAdInfo = adInfo; maxWaterfallInfo = waterfallInfo; }
    public void setMaxRevenueInfo(String precision, double revenue) { revenuePrecision = precision; this.revenue = revenue; }
    public double getRevenue() { return revenue; }
}
