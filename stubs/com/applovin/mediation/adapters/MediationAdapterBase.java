// Stand-in for the AppLovin MAX SDK (not served): only the members this project calls.
package com.applovin.mediation.adapters;

import android.util.Log;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.sdk.AppLovinSdk;

/** Base of a mediated network's adapter; MAX creates subclasses by class name with this constructor. */
public abstract class MediationAdapterBase implements MaxAdapter {
    private final AppLovinSdk wrappingSdk;

    public MediationAdapterBase(AppLovinSdk sdk) { this.wrappingSdk = sdk; }

    public AppLovinSdk getWrappingSdk() { return wrappingSdk; }

    protected void log(String message) { Log.d(getClass().getSimpleName(), message); }
}
