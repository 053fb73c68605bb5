// Stand-in for io.odeeo.sdk.callbackData.AdData (ad SDK, not served): only the members this project calls.
package io.odeeo.sdk.callbackData;

public interface AdData {
}
