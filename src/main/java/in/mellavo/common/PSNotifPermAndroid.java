package in.mellavo.common;

import android.app.Activity;

/**
 * Android notification permission flow: bound to the main activity at start.
 */
public class PSNotifPermAndroid {
    private static Activity activity;

    public static void init() {
        activity = PSUtil.getActivity();
    }
}
