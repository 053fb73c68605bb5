package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for Firebase Crashlytics: no backend is reached; recorded exceptions, log lines,
 * keys and the user id are logged under the tag "FirebaseCrashlytics".
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable t) {
        Log.w("FirebaseCrashlytics", "non-fatal: " + t);
    }

    public void log(String message) {
        Log.i("FirebaseCrashlytics", "log: " + message);
    }

    public void setCustomKey(String key, String value) {
        Log.i("FirebaseCrashlytics", "key " + key + "=" + value);
    }

    public void setUserId(String id) {
        Log.i("FirebaseCrashlytics", "user id " + id);
    }
}
