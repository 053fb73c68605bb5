// Stand-in for io.bidmachine.models.AuctionResult (ad SDK, not served): only the members this project calls.
package io.bidmachine.models;

public interface AuctionResult {
}
