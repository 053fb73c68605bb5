// Stand-in for the BidMachine SDK (not served): only the members this project calls.
package io.bidmachine.interstitial;

import io.bidmachine.AdRequest;
import io.bidmachine.CustomParams;
import io.bidmachine.PriceFloorParams;

public class InterstitialRequest extends AdRequest {
    InterstitialRequest(PriceFloorParams f, CustomParams c) { super(f, c); }
    public static class Builder extends AdRequest.Builder<Builder, InterstitialRequest> {
        @Override public InterstitialRequest build() { return new InterstitialRequest(priceFloorParams, customParams); }
    }
}
