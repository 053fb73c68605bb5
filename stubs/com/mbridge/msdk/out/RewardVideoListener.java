// Stand-in for com.mbridge.msdk.out.RewardVideoListener (ad SDK, not served): only the members this project calls.
package com.mbridge.msdk.out;

public interface RewardVideoListener {
}
