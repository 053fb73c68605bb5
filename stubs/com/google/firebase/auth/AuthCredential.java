package com.google.firebase.auth;

/** Stand-in for a Firebase Auth credential (see FirebaseAuth). */
public class AuthCredential {
    final String provider;
    final String code;

    AuthCredential(String provider, String code) {
        this.provider = provider;
        this.code = code;
    }
}
