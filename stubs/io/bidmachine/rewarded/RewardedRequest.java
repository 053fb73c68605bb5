// Stand-in for io.bidmachine.rewarded.RewardedRequest (ad SDK, not served): only the members this project calls.
package io.bidmachine.rewarded;

public class RewardedRequest {
}
