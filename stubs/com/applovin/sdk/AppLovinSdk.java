// Stand-in for the AppLovin MAX SDK (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** One SDK object per process; initialize answers on the main thread, as the real SDK does. */
public class AppLovinSdk {
    public static final String VERSION = "13.0.1";
    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private Context context;
    private boolean initialized;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private final AppLovinAdService adService = new AppLovinAdService(this);

    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return getInstance(context);
    }

    public AppLovinAdService getAdService() { return adService; }

    public void initializeSdk(SdkInitializationListener listener) { initialize(null, listener); }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        if (context != null) instance.context = context;
        return instance;
    }

    /** The context handed to getInstance: ads made without one (MaxAdView(String)) use it. */
    public Context getContext() { return context; }

    public AppLovinSdkSettings getSettings() { return settings; }

    public boolean isInitialized() { return initialized; }

    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (listener != null) listener.onSdkInitialized(new AppLovinSdkConfiguration() {
                @Override public String getCountryCode() { return "US"; }
                @Override public String toString() { return "AppLovinSdkConfiguration{countryCode=US}"; }
            });
        });
    }

    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "mediation debugger requested");
    }
}
