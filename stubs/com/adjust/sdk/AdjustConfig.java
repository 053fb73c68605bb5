package com.adjust.sdk;

import android.content.Context;

/** Stand-in for Adjust's configuration (see Adjust). */
public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";
    OnAttributionChangedListener attributionListener;
    OnSessionTrackingSucceededListener sessionSuccessListener;

    /**
     * Token, environment, secret, URL strategy and deep-link listener are dropped here; Adjust
     * keeps them.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
    }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
    }

    public void setUrlStrategy(String urlStrategy) {
    }

    public void setOnDeeplinkResponseListener(OnDeeplinkResponseListener listener) {
    }

    public void setOnSessionTrackingSucceededListener(OnSessionTrackingSucceededListener listener) {
        sessionSuccessListener = listener;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        attributionListener = listener;
    }
}
