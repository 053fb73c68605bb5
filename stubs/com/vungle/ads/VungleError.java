// Stand-in for the Vungle (Liftoff) ads SDK (not served): only the members this project calls.
package com.vungle.ads;

public class VungleError extends Exception {
    public static final int AD_NOT_LOADED = 210;
    private final int code;
    public VungleError(int code, String message) { super(message); this.code = code; }
    public int getCode() { return code; }
    public String getErrorMessage() { return getMessage(); }
}
