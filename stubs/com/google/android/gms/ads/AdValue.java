// Stand-in for Google Mobile Ads (play-services-ads: its ad service is not rebuilt): only the members this project calls.
package com.google.android.gms.ads;

public class AdValue {
    public static final int PRECISION_TYPE_ESTIMATED = 1;
    private final int precisionType;
    private final String currencyCode;
    private final long valueMicros;
    public AdValue(int precisionType, String currencyCode, long valueMicros) { this.precisionType = precisionType; this.currencyCode = currencyCode; this.valueMicros = valueMicros; }
    public int getPrecisionType() { return precisionType; }
    public String getCurrencyCode() { return currencyCode; }
    public long getValueMicros() { return valueMicros; }
}
