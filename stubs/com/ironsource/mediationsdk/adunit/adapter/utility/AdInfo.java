// Stand-in for the ironSource SDK (not served): only the members this project calls.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
    private final String adNetwork, instanceId;
    private final double revenue;
    public AdInfo(String adNetwork, String instanceId, double revenue) { this.adNetwork = adNetwork; this.instanceId = instanceId; this.revenue = revenue; }
    public String getAdNetwork() { return adNetwork; }
    public String getInstanceId() { return instanceId; }
    public Double getRevenue() { return revenue; }
}
