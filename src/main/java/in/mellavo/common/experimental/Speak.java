package in.mellavo.common.experimental;

import android.app.Activity;

/**
 * Speech input experiment: holds the activity whose results (request code 100) PSUtil reads.
 */
public class Speak {
    private static Activity activity;

    public static void setActivity(Activity act) {
        activity = act;
    }
}
