// Stand-in for Amazon Publisher Services (APS, not served): only the members this project calls.
package com.amazon.device.ads;

import java.util.List;

public class DTBAdResponse {
    private final List<DTBAdSize> ads;
    public DTBAdResponse(List<DTBAdSize> ads) { this.ads = ads; }
    public List<DTBAdSize> getDTBAds() { return ads; }
}
