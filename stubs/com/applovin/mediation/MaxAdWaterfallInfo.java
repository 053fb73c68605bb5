// Stand-in for the AppLovin MAX SDK (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.applovin.mediation;

import java.util.List;

public interface MaxAdWaterfallInfo {
    String getName();
    String getTestName();
    long getLatencyMillis();
    List<MaxNetworkResponseInfo> getNetworkResponses();
}
