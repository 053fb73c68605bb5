// Stand-in for the Fyber (DT Exchange) SDK (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.fyber.inneractive.sdk.external;

public class ImpressionData {
    private final String creativeId;
    private final double pricing;
    public ImpressionData(String creativeId, double pricing) { this.creativeId = creativeId; this.pricing = pricing; }
    public String getCreativeId() { return creativeId; }
    public double getPricingValue() { return pricing; }
}
