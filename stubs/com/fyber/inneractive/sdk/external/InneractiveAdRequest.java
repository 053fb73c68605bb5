// Stand-in for the Fyber (DT Exchange) SDK (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdRequest {
    private final String spotId;
    public InneractiveAdRequest(String spotId) { this.spotId = spotId; }
    public String getSpotId() { return spotId; }
}
