// Stand-in for Vungle SDK 6's com.vungle.warren.error.VungleException.
package com.vungle.warren.error;

public class VungleException extends Exception {
    public static final int PLACEMENT_NOT_FOUND = 13;
    public static final int VUNGLE_NOT_INTIALIZED = 9;
    public static final int NO_SERVE = 1;
    public static final int INVALID_APP_ID = 39;

    /**
     * The code is kept only inside the message text; unlike the Vungle SDK's exception, this stub
     * offers no getExceptionCode() to read it back.
     */
    public VungleException(int code) {
        super("Vungle error " + code);
    }
}
