// Stand-in for the Mintegral SDK (not served): only the members this project calls.
package com.mbridge.msdk.out.reveue;

public class MBridgeRevenueParamsEntityForMax {
    private double revenue;

    public MBridgeRevenueParamsEntityForMax(String attributionPlatform, String attributionUserId) {}
    public void setMaxAdInfo(String adInfo, String waterfallInfo) {}
    public void setMaxRevenueInfo(String precision, double revenue) { this.revenue = revenue; }
    public double getRevenue() { return revenue; }
}
