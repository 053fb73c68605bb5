package in.mellavo.common.experimental;

import android.app.Activity;

/**
 * Ad intelligence experiment: holds the activity it is started with.
 */
public class AdIntelligence {
    private static Activity activity;

    public static void init(Activity act) {
        activity = act;
    }
}
