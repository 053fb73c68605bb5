package in.mellavo.common.experimental;

import android.app.Activity;

/**
 * Speech input experiment: handed the main activity, whose results (request code 100) PSUtil reads.
 */
public class Speak {
    public static void setActivity(Activity act) {
    }
}
