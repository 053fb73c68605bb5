// Stand-in for com.chartboost.sdk.ChartboostDelegate (ad SDK, not served): only the members this project calls.
package com.chartboost.sdk;

public abstract class ChartboostDelegate {
}
