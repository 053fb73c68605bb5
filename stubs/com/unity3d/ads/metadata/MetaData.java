// Stand-in for the Unity Ads SDK (not served): only the members this project calls.
package com.unity3d.ads.metadata;

import android.content.Context;

public class MetaData {
    public MetaData(Context context) {}
    public boolean set(String key, Object value) { return true; }
    public void commit() {}
}
