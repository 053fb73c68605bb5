// Stand-in for Google Mobile Ads (play-services-ads: its ad service is not rebuilt): only the members this project calls.
package com.google.android.gms.ads.preload;

import com.google.android.gms.ads.AdRequest;

public class PreloadConfiguration {
    private final String adUnitId;
    private final int bufferSize;
    private final AdRequest adRequest;
    private PreloadConfiguration(Builder b) { adUnitId = b.adUnitId; bufferSize = b.bufferSize; adRequest = b.adRequest; }
    public String getAdUnitId() { return adUnitId; }
    public AdRequest getAdRequest() { return adRequest; }
    public int getBufferSize() { return bufferSize; }

    public static class Builder {
        private final String adUnitId;
        private int bufferSize = 2;
        private AdRequest adRequest = new AdRequest.Builder().build();
        public Builder(String adUnitId) { this.adUnitId = adUnitId; }
        public Builder setAdRequest(AdRequest r) { adRequest = r; return this; }
        public Builder setBufferSize(int n) { bufferSize = n; return this; }
        public PreloadConfiguration build() { return new PreloadConfiguration(this); }
    }
}
