// Stand-in for the Odeeo audio-ad SDK (not served): only the members this project calls.
package io.odeeo.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import io.odeeo.sdk.common.SdkInitializationListener;

public class OdeeoSDK {
    private static boolean initialized;
    private static SdkInitializationListener initListener;

    public static void setOnInitializationListener(SdkInitializationListener l) { initListener = l; }

    public static void initialize(Activity activity, String appKey) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Any non-empty app key succeeds at once in this stub; an empty one fails with code 1.
            if (appKey == null || appKey.isEmpty()) { if (initListener != null) initListener.onInitializationFailed(1, "App key is empty"); return; }
            initialized = true;
            if (initListener != null) initListener.onInitializationSucceed();
            AdUnit.onSdkInitialized();
        });
    }

    public static boolean isInitialized() { return initialized; }
    /**
     * Empty bodies in this stub: consent, user ID, attributes and pause or resume calls have no
     * effect.
     */
    public static void setDoNotSell(boolean value) {}
    public static void setPublisherUserID(String id) {}
    public static void addCustomAttribute(String key, String value) {}
    public static void onPause() {}
    public static void onResume() {}
}
