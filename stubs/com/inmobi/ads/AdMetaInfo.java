// Stand-in for the InMobi SDK (not served): only the members this project calls.
package com.inmobi.ads;

public class AdMetaInfo {
    private final String creativeId;
    private final double bid;
    public AdMetaInfo(String creativeId, double bid) { this.creativeId = creativeId; this.bid = bid; }
    public String getCreativeID() { return creativeId; }
    public double getBid() { return bid; }
}
