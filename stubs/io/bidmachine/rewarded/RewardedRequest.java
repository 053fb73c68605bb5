// Stand-in for the BidMachine SDK (not served): only the members this project calls.
package io.bidmachine.rewarded;

import io.bidmachine.AdRequest;
import io.bidmachine.CustomParams;
import io.bidmachine.PriceFloorParams;

public class RewardedRequest extends AdRequest {
    RewardedRequest(PriceFloorParams f, CustomParams c) { super(f, c); }
    public static class Builder extends AdRequest.Builder<Builder, RewardedRequest> {
        @Override public RewardedRequest build() { return new RewardedRequest(priceFloorParams, customParams); }
    }
}
