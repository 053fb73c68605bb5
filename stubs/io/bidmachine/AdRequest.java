// Stand-in for the BidMachine SDK (not served): only the members this project calls.
package io.bidmachine;

/** What the three request types share: the price floor (custom parameters are taken and not kept). */
public abstract class AdRequest {
    private final PriceFloorParams priceFloorParams;
    protected AdRequest(PriceFloorParams floor, CustomParams custom) { priceFloorParams = floor; }
    public PriceFloorParams getPriceFloorParams() { return priceFloorParams; }
    public void notifyMediationWin() {}
    public void notifyMediationLoss(String winnerNetwork, Double winnerPrice) {}

    public abstract static class Builder<B extends Builder<B, R>, R extends AdRequest> {
        protected PriceFloorParams priceFloorParams;
        protected CustomParams customParams;
        @SuppressWarnings("unchecked") public B setPriceFloorParams(PriceFloorParams p) { priceFloorParams = p; return (B) this; }
        @SuppressWarnings("unchecked") public B setCustomParams(CustomParams p) { customParams = p; return (B) this; }
        public abstract R build();
    }
}
