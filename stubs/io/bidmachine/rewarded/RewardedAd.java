// Stand-in for io.bidmachine.rewarded.RewardedAd (ad SDK, not served): only the members this project calls.
package io.bidmachine.rewarded;

public class RewardedAd {
}
