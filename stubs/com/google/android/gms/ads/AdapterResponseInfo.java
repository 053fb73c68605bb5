// Stand-in for Google Mobile Ads (play-services-ads: its ad service is not rebuilt): only the members this project calls.
package com.google.android.gms.ads;

public class AdapterResponseInfo {
    private final String adSourceName, adSourceInstanceId;
    public AdapterResponseInfo(String adSourceName, String adSourceInstanceId) { this.adSourceName = adSourceName; this.adSourceInstanceId = adSourceInstanceId; }
    public String getAdSourceName() { return adSourceName; }
    public String getAdSourceInstanceId() { return adSourceInstanceId; }
}
