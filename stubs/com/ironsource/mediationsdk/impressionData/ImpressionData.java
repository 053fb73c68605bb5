// Stand-in for the ironSource SDK (not served): only the members this project calls.
package com.ironsource.mediationsdk.impressionData;

import org.json.JSONObject;

public class ImpressionData {
    private final JSONObject data;
    public ImpressionData(JSONObject data) { this.data = data; }
    public JSONObject getAllData() { return data; }
    public String getAuctionId() { return data.optString("auctionId"); }
    public String getAdUnit() { return data.optString("adUnit"); }
    public String getAdNetwork() { return data.optString("adNetwork"); }
    public String getInstanceName() { return data.optString("instanceName"); }
    public String getInstanceId() { return data.optString("instanceId"); }
    public String getSegmentName() { return data.optString("segmentName"); }
    public Double getRevenue() { return data.optDouble("revenue", 0); }
    public String getPrecision() { return data.optString("precision"); }
    public String getEncryptedCPM() { return data.optString("encryptedCPM"); }
}
