// Stand-in for the Unity Ads SDK (not served): only the members this project calls.
package com.unity3d.ads.metadata;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;

public class MetaData {
    private static final Map<String, Object> committed = new HashMap<>();
    private final Map<String, Object> values = new HashMap<>();
    public MetaData(Context context) {}
    public boolean set(String key, Object value) { values.put(key, value); return true; }
    public Object get(String key) { return values.get(key); }
    public void commit() { synchronized (committed) { committed.putAll(values); } }
    public static Object committedValue(String key) { synchronized (committed) { return committed.get(key); } }
}
