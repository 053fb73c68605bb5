package com.google.android.gms.auth;

/** Stand-in for the Play services availability error of the auth library. */
public class GooglePlayServicesAvailabilityException extends Exception {
    public GooglePlayServicesAvailabilityException(String message) {
        super(message);
    }
}
