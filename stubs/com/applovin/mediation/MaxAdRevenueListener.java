// Stand-in for the AppLovin MAX SDK (not served): only the members this project calls.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
