// Stand-in for the Fyber (DT Exchange) SDK (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.fyber.inneractive.sdk.external;

public class ImpressionData {
    private final String creativeId;
    ImpressionData(String creativeId) { this.creativeId = creativeId; }
    public String getCreativeId() { return creativeId; }
}
