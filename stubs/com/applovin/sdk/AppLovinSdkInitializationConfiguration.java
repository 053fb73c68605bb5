// Stand-in for the AppLovin MAX SDK (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.applovin.sdk;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class AppLovinSdkInitializationConfiguration {
    private final List<String> adUnitIds;

    private AppLovinSdkInitializationConfiguration(Builder b) { adUnitIds = b.adUnitIds; }

    public static Builder builder(String sdkKey) { return new Builder(); }
    public static Builder builder(String sdkKey, Context context) { return new Builder(); }

    public List<String> getAdUnitIds() { return adUnitIds; }

    public static class Builder {
        private List<String> adUnitIds = new ArrayList<>();
        public Builder setMediationProvider(String provider) { return this; }
        public Builder setAdUnitIds(List<String> ids) { this.adUnitIds = ids == null ? new ArrayList<>() : ids; return this; }
        public AppLovinSdkInitializationConfiguration build() { return new AppLovinSdkInitializationConfiguration(this); }
    }
}
