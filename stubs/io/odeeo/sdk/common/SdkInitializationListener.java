// Stand-in for the Odeeo audio-ad SDK (not served): only the members this project calls.
package io.odeeo.sdk.common;

public interface SdkInitializationListener {
    void onInitializationSucceed();
    void onInitializationFailed(int errorCode, String errorMessage);
}
