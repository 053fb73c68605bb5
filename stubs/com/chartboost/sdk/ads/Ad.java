// Stand-in for the Chartboost SDK (not served): only the members this project calls.
package com.chartboost.sdk.ads;

public interface Ad {
    String getLocation();
    void cache();
    void show();
    boolean isCached();
    void clearCache();
}
