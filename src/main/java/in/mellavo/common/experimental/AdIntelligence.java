package in.mellavo.common.experimental;

import android.app.Activity;

/**
 * Ad intelligence experiment: started with the main activity; nothing else of it runs.
 */
public class AdIntelligence {
    public static void init(Activity act) {
    }
}
