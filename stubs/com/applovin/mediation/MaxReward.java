// Stand-in for the AppLovin MAX SDK (not served): only the members this project calls.
package com.applovin.mediation;

public interface MaxReward {
    String DEFAULT_LABEL = "";
    int DEFAULT_AMOUNT = 0;
    String getLabel();
    int getAmount();
}
