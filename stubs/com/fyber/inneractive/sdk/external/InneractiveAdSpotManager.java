// Stand-in for com.fyber.inneractive.sdk.external.InneractiveAdSpotManager (ad SDK, not served): only the members this project calls.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdSpotManager {
}
