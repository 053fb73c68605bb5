// Stand-in for com.chartboost.sdk.Events.ChartboostShowEvent (ad SDK, not served): only the members this project calls.
package com.chartboost.sdk.Events;

public class ChartboostShowEvent {
}
