// Stand-in for com.chartboost.sdk.Events.ChartboostClickEvent (Chartboost 8 SDK, not served): only the members this project calls.
package com.chartboost.sdk.Events;

public class ChartboostClickEvent {
}
