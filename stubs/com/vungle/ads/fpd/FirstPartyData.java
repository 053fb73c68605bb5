// Stand-in for the Vungle (Liftoff) ads SDK (not served): only the members this project calls.
package com.vungle.ads.fpd;

import java.util.HashMap;
import java.util.Map;

public class FirstPartyData {
    private final Map<String, String> customData = new HashMap<>();
    private final Revenue revenue = new Revenue();
    public Map<String, String> getCustomData() { return customData; }
    public Revenue getRevenue() { return revenue; }
}
