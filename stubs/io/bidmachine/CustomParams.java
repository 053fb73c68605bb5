// Stand-in for the BidMachine SDK (not served): only the members this project calls.
package io.bidmachine;

import java.util.HashMap;
import java.util.Map;

public class CustomParams {
    private final Map<String, String> params = new HashMap<>();
    public CustomParams addParam(String key, String value) { params.put(key, value); return this; }
    public Map<String, String> getParams() { return params; }
}
