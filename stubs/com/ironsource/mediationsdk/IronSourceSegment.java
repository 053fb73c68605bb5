// Stand-in for the ironSource SDK (not served): only the members this project calls.
package com.ironsource.mediationsdk;

import java.util.HashMap;
import java.util.Map;

public class IronSourceSegment {
    private final Map<String, String> custom = new HashMap<>();
    private String segmentName;
    public void setCustom(String key, String value) { custom.put(key, value); }
    public void setSegmentName(String name) { segmentName = name; }
    public Map<String, String> getCustom() { return custom; }
}
