// Stand-in for com.chartboost.sdk.Privacy.model.GDPR (ad SDK, not served): only the members this project calls.
package com.chartboost.sdk.Privacy.model;

public class GDPR {
}
