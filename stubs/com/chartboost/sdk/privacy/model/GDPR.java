// Stand-in for com.chartboost.sdk.privacy.model.GDPR (ad SDK, not served): only the members this project calls.
package com.chartboost.sdk.privacy.model;

public class GDPR {
}
