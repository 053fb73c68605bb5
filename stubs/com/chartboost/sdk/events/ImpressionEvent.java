// Stand-in for com.chartboost.sdk.events.ImpressionEvent (ad SDK, not served): only the members this project calls.
package com.chartboost.sdk.events;

public class ImpressionEvent {
}
