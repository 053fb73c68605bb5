package com.google.firebase;

import android.content.Context;

/** Stand-in for the Firebase app object: no Firebase project is reached. */
public class FirebaseApp {
    private static FirebaseApp instance;

    public static FirebaseApp initializeApp(Context context) {
        if (instance == null) instance = new FirebaseApp();
        return instance;
    }
}
