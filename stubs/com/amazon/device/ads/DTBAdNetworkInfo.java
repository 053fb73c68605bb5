// Stand-in for Amazon Publisher Services (APS, not served): only the members this project calls.
package com.amazon.device.ads;

public class DTBAdNetworkInfo {
    private final DTBAdNetwork network;
    public DTBAdNetworkInfo(DTBAdNetwork network) { this.network = network; }
    public DTBAdNetwork getAdNetwork() { return network; }
}
