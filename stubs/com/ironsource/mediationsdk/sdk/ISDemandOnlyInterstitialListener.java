// Stand-in for the ironSource SDK (not served): only the members this project calls.
package com.ironsource.mediationsdk.sdk;

public interface ISDemandOnlyInterstitialListener extends com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener {
}
