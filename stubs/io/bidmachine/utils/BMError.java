// Stand-in for the BidMachine SDK (not served): only the members this project calls.
package io.bidmachine.utils;

public class BMError {
    public static final int NOT_INITIALIZED = 109;
    public static final int ALREADY_SHOWN = 200;
    private final int code;
    private final String message;
    public BMError(int code, String message) { this.code = code; this.message = message; }
    public int getCode() { return code; }
    public String getMessage() { return message; }
    @Override public String toString() { return "BMError{code=" + code + ", message=" + message + "}"; }
}
