// Stand-in for com.fyber.inneractive.sdk.external.InneractiveAdSpot (ad SDK, not served): only the members this project calls.
package com.fyber.inneractive.sdk.external;

public interface InneractiveAdSpot {
}
