// Stand-in for Google Mobile Ads (play-services-ads: its ad service is not rebuilt): only the members this project calls.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    protected AdRequest(Builder builder) {}

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) { return this; }
        public Builder setRequestAgent(String agent) { return this; }
        public AdRequest build() { return new AdRequest(this); }
    }
}
