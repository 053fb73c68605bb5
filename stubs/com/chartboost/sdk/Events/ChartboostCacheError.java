// Stand-in for com.chartboost.sdk.Events.ChartboostCacheError (Chartboost 8 SDK, not served): only the members this project calls.
package com.chartboost.sdk.Events;

public class ChartboostCacheError {
    public final int code;

    public ChartboostCacheError(int code) { this.code = code; }
}
