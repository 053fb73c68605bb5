// Stand-in for com.chartboost.sdk.privacy.model.CCPA (ad SDK, not served): only the members this project calls.
package com.chartboost.sdk.privacy.model;

public class CCPA {
}
