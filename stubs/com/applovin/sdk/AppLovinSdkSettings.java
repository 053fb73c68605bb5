// Stand-in for the AppLovin MAX SDK (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean muted;
    private String userIdentifier;

    public AppLovinSdkSettings() {}
    public AppLovinSdkSettings(android.content.Context context) {}

    public void setExtraParameter(String key, String value) {}
    public void setMuted(boolean muted) { this.muted = muted; }
    public boolean isMuted() { return muted; }
    public void setVerboseLogging(boolean verbose) {}
    public void setCreativeDebuggerEnabled(boolean enabled) {}
    public void setUserIdentifier(String userIdentifier) { this.userIdentifier = userIdentifier; }
    public String getUserIdentifier() { return userIdentifier; }
}
