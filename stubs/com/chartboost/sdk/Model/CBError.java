// Stand-in for com.chartboost.sdk.Model.CBError (ad SDK, not served): only the members this project calls.
package com.chartboost.sdk.Model;

public class CBError {
}
