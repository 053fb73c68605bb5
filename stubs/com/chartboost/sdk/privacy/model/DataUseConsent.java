// Stand-in for the Chartboost SDK (not served): only the members this project calls.
package com.chartboost.sdk.privacy.model;

public abstract class DataUseConsent {
}
