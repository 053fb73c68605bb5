// Stand-in for com.chartboost.sdk.Mediation (ad SDK, not served): only the members this project calls.
package com.chartboost.sdk;

public class Mediation {
}
