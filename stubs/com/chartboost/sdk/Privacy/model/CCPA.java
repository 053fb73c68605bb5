// Stand-in for com.chartboost.sdk.Privacy.model.CCPA (ad SDK, not served): only the members this project calls.
package com.chartboost.sdk.Privacy.model;

public class CCPA {
}
