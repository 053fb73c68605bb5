// Stand-in for the AppLovin MAX SDK (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

public interface MaxAdapterParameters {
    String getAdUnitId();
    Bundle getServerParameters();
    Boolean hasUserConsent();
    Boolean isAgeRestrictedUser();
    Boolean isDoNotSell();
}
