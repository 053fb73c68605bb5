/*
 * The builder here drops the fetch interval it is given, so the built settings hold no values.
 */
package com.google.firebase.remoteconfig;

/** Stand-in for Remote Config settings (see FirebaseRemoteConfig). */
public class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
