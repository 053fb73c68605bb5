// Stand-in for the Chartboost SDK (not served): only the members this project calls.
package com.chartboost.sdk.events;

public class ClickError extends Error<ClickError.Code> {
    public enum Code {
        URI_INVALID(0), URI_UNRECOGNIZED(1), INTERNAL(2);
        private final int errorCode;
        Code(int c) { errorCode = c; }
        public int getErrorCode() { return errorCode; }
    }
    public ClickError(Code code) { super(code); }
}
