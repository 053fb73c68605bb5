// Stand-in for the BidMachine SDK (not served): only the members this project calls.
package io.bidmachine.models;

public interface AuctionResult {
    double getPrice();
    default String getCreativeId() { return "bidmachine-" + getPrice(); }
}
