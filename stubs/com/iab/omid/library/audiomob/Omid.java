// Stand-in for the IAB Open Measurement SDK (com.iab.omid.library.audiomob, not served): only the members the evtavio SDK calls.
package com.iab.omid.library.audiomob;

import android.content.Context;

public final class Omid {
    private static boolean active;

    public static void activate(Context context) {
        if (context == null) throw new IllegalArgumentException("Application Context cannot be null");
        active = true;
    }

    public static boolean isActive() {
        return active;
    }
}
