package com.google.firebase.auth;

/** Stand-in for the Play Games credential provider (see FirebaseAuth). */
public class PlayGamesAuthProvider {
    public static AuthCredential getCredential(String serverAuthCode) {
        return new AuthCredential();
    }
}
