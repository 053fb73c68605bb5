// Stand-in for the ironSource SDK (not served): only the members this project calls.
package com.ironsource.mediationsdk.sdk;

public interface ISDemandOnlyRewardedVideoListener extends com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener {
}
