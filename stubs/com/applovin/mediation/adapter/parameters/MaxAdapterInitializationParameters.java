// Stand-in for the AppLovin MAX SDK (not served): only the members this project calls.
package com.applovin.mediation.adapter.parameters;

public interface MaxAdapterInitializationParameters extends MaxAdapterParameters {
}
