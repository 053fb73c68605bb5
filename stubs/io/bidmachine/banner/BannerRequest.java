// Stand-in for the BidMachine SDK (not served): only the members this project calls.
package io.bidmachine.banner;

import io.bidmachine.AdRequest;
import io.bidmachine.CustomParams;
import io.bidmachine.PriceFloorParams;

public class BannerRequest extends AdRequest {
    private final BannerSize size;
    BannerRequest(PriceFloorParams f, CustomParams c, BannerSize size) { super(f, c); this.size = size; }
    public BannerSize getSize() { return size; }
    public static class Builder extends AdRequest.Builder<Builder, BannerRequest> {
        private BannerSize size = BannerSize.Size_320x50;
        public Builder setSize(BannerSize s) { size = s; return this; }
        @Override public BannerRequest build() { return new BannerRequest(priceFloorParams, customParams, size); }
    }
}
