// Stand-in for io.odeeo.sdk.AdListener (ad SDK, not served): only the members this project calls.
package io.odeeo.sdk;

public interface AdListener {
}
