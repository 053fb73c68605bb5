// Stand-in for Google Mobile Ads (play-services-ads: its ad service is not rebuilt): only the members this project calls.
package com.google.android.gms.ads;

public class ResponseInfo {
    private final String responseId;
    public ResponseInfo(String responseId) { this.responseId = responseId; }
    public String getResponseId() { return responseId; }
    public String getMediationAdapterClassName() { return ""; }
    public AdapterResponseInfo getLoadedAdapterResponseInfo() { return new AdapterResponseInfo("AdMob Network", "stand-in"); }
    @Override public String toString() { return "ResponseInfo{responseId=" + responseId + "}"; }
}
