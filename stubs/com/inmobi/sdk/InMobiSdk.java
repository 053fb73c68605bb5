// Stand-in for the InMobi SDK (not served): only the members this project calls.
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class InMobiSdk {
    public enum LogLevel { DEBUG }

    private static boolean initialized;

    /**
     * Only a null or empty account id fails here; the context and consent object are ignored and
     * nothing is fetched before the listener hears of success.
     */
    public static void init(Context context, String accountId, JSONObject consentObject, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (accountId == null || accountId.isEmpty()) { if (listener != null) listener.onInitializationComplete(new Error("Account id cannot be empty")); return; }
            initialized = true;
            if (listener != null) listener.onInitializationComplete(null);
        });
    }

    public static boolean isSDKInitialized() { return initialized; }
    public static void setLogLevel(LogLevel level) {}
    public static void setPartnerGDPRConsent(JSONObject consent) {}
    public static void updateGDPRConsent(JSONObject consent) {}
    public static void setPublisherProvidedUnifiedId(JSONObject ids) {}

    public static class PublisherSignals {
        private static final Map<String, Object> signals = new HashMap<>();
        public static void putPublisherSignals(Map<String, ?> values) { signals.putAll(values); }
        public static Map<String, Object> getPublisherSignals() { return signals; }
    }
}
