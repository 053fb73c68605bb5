// Stand-in for com.chartboost.sdk.Privacy.model.DataUseConsent (Chartboost 8 SDK, not served): only the members this project calls.
package com.chartboost.sdk.Privacy.model;

public abstract class DataUseConsent {
}
