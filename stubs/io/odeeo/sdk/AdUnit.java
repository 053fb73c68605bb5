// Stand-in for io.odeeo.sdk.AdUnit (ad SDK, not served): only the members this project calls.
package io.odeeo.sdk;

public class AdUnit {
}
