// Stand-in for io.odeeo.sdk.AdPosition (ad SDK, not served): only the members this project calls.
package io.odeeo.sdk;

public class AdPosition {
}
