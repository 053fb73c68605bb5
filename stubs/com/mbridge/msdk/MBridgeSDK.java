// Stand-in for com.mbridge.msdk.MBridgeSDK (Mintegral ad SDK, not served): only the members this project calls.
// init succeeds for a non-empty app id and key; the stand-in ads below load only after it.
package com.mbridge.msdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

public class MBridgeSDK {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static boolean initialized;
    private static String appId;

    public static boolean isInitialized() { return initialized; }

    public static String getAppId() { return appId; }

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> configuration, Context context, SDKInitStatusListener listener) {
        MAIN.post(() -> {
            String id = configuration.get("appId");
            String key = configuration.get("appKey");
            if (id == null || id.isEmpty() || key == null || key.isEmpty()) {
                listener.onInitFail("appId and appKey are required");
            } else {
                initialized = true;
                appId = id;
                listener.onInitSuccess();
            }
        });
    }

    public void setConsentStatus(Context context, int status) {}

    public void setDoNotTrackStatus(Context context, boolean status) {}
}
