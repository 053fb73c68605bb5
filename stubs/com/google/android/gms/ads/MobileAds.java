// Stand-in for Google Mobile Ads (play-services-ads: its ad service is not rebuilt): only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public class MobileAds {
    private static InitializationStatus status;
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            status = new InitializationStatus() {
                // The adapter status map is always empty here, while the real SDK lists a status
                // for each mediation adapter it starts.
                @Override public Map<String, AdapterStatus> getAdapterStatusMap() { return Collections.emptyMap(); }
            };
            if (listener != null) listener.onInitializationComplete(status);
        });
    }

    public static InitializationStatus getInitializationStatus() { return status; }
    /**
     * The body is empty, so this call changes nothing here; the real SDK stops mediation adapters
     * from being initialized.
     */
    public static void disableMediationAdapterInitialization(Context context) {}
    public static void setRequestConfiguration(RequestConfiguration configuration) { requestConfiguration = configuration; }
    public static RequestConfiguration getRequestConfiguration() { return requestConfiguration; }
    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> { if (listener != null) listener.onAdInspectorClosed(null); });
    }
}
