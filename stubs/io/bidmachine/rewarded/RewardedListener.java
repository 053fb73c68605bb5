// Stand-in for io.bidmachine.rewarded.RewardedListener (ad SDK, not served): only the members this project calls.
package io.bidmachine.rewarded;

public interface RewardedListener {
}
