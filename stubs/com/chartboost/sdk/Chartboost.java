// Stand-in for com.chartboost.sdk.Chartboost (ad SDK, not served): only the members this project calls.
package com.chartboost.sdk;

public class Chartboost {
}
