// Stand-in for the BidMachine SDK (not served): only the members this project calls.
package io.bidmachine.banner;

import io.bidmachine.AdRequest;
import io.bidmachine.CustomParams;
import io.bidmachine.PriceFloorParams;

public class BannerRequest extends AdRequest {
    BannerRequest(PriceFloorParams f, CustomParams c) { super(f, c); }
    public static class Builder extends AdRequest.Builder<Builder, BannerRequest> {
        public Builder setSize(BannerSize s) { return this; }
        @Override public BannerRequest build() { return new BannerRequest(priceFloorParams, customParams); }
    }
}
