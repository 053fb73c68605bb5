// Stand-in for com.chartboost.sdk.Events.ChartboostCacheEvent (ad SDK, not served): only the members this project calls.
package com.chartboost.sdk.Events;

public class ChartboostCacheEvent {
}
