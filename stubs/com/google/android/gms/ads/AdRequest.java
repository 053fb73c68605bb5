// Stand-in for Google Mobile Ads (play-services-ads: its ad service is not rebuilt): only the members this project calls.
package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * A request is answered at a price taken from it: its CPM floor (the network extra "rusd", in
 * cents), else the unit's own price, derived from its id.
 */
public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;

    private final Bundle extras;

    protected AdRequest(Builder builder) { extras = builder.extras; }

    /** The CPM (USD) that a load of the unit with this request is answered at. */
    public double cpm(String adUnitId) {
        double floor;
        try {
            floor = Double.parseDouble(String.valueOf(extras.get("rusd"))) / 100;
        } catch (NumberFormatException e) {
            floor = 0;
        }
        return floor > 0 ? floor : 0.5 + ((String.valueOf(adUnitId).hashCode() & 0x7fffffff) % 451) / 100.0;
    }

    public static class Builder {
        private final Bundle extras = new Bundle();
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) { this.extras.putAll(extras); return this; }
        public Builder setRequestAgent(String agent) { return this; }
        public AdRequest build() { return new AdRequest(this); }
    }
}
