// Stand-in for com.chartboost.sdk.events.RewardEvent (ad SDK, not served): only the members this project calls.
package com.chartboost.sdk.events;

public class RewardEvent {
}
