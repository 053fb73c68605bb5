// Stand-in for the Unity Ads SDK (not served): only the members this project calls.
package com.unity3d.ironsourceads;

import java.util.List;

public class InitRequest {
    private final String appKey;
    private InitRequest(Builder b) { appKey = b.appKey; }
    public String getAppKey() { return appKey; }

    public static class Builder {
        private final String appKey;
        public Builder(String appKey) { this.appKey = appKey; }
        public Builder withLegacyAdFormats(List<IronSourceAds.AdFormat> formats) { return this; }
        public InitRequest build() { return new InitRequest(this); }
    }
}
