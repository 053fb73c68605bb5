// Stand-in for the AppLovin MAX SDK (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.applovin.sdk;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class AppLovinSdkInitializationConfiguration {
    private final String sdkKey;
    private final String mediationProvider;
    private final List<String> adUnitIds;

    private AppLovinSdkInitializationConfiguration(Builder b) {
        sdkKey = b.sdkKey; mediationProvider = b.mediationProvider; adUnitIds = b.adUnitIds;
    }

    public static Builder builder(String sdkKey) { return new Builder(sdkKey); }
    public static Builder builder(String sdkKey, Context context) { return new Builder(sdkKey); }

    public String getSdkKey() { return sdkKey; }
    public String getMediationProvider() { return mediationProvider; }
    public List<String> getAdUnitIds() { return adUnitIds; }

    public static class Builder {
        private final String sdkKey;
        private String mediationProvider;
        private List<String> adUnitIds = new ArrayList<>();
        Builder(String sdkKey) { this.sdkKey = sdkKey; }
        public Builder setMediationProvider(String provider) { this.mediationProvider = provider; return this; }
        public Builder setAdUnitIds(List<String> ids) { this.adUnitIds = ids == null ? new ArrayList<>() : ids; return this; }
        public AppLovinSdkInitializationConfiguration build() { return new AppLovinSdkInitializationConfiguration(this); }
    }
}
