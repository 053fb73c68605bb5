// Stand-in for the Fyber (DT Exchange) SDK (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdSpotManager {
    private static final InneractiveAdSpotManager instance = new InneractiveAdSpotManager();
    public static InneractiveAdSpotManager get() { return instance; }
    public InneractiveAdSpot createSpot() { return new InneractiveAdSpot(); }
}
