package com.google.firebase.perf.network;

/** Stand-in for Firebase Performance's URL instrumentation: hands the connection back as is. */
public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
