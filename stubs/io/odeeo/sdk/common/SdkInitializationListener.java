// Stand-in for io.odeeo.sdk.common.SdkInitializationListener (ad SDK, not served): only the members this project calls.
package io.odeeo.sdk.common;

public interface SdkInitializationListener {
}
