// Stand-in for the Chartboost SDK (not served): only the members this project calls.
package com.chartboost.sdk.events;

public class StartError extends Error<StartError.Code> {
    public enum Code {
        INVALID_CREDENTIALS(0), NETWORK_FAILURE(1), SERVER_ERROR(2), INTERNAL(3);
        private final int errorCode;
        Code(int c) { errorCode = c; }
        public int getErrorCode() { return errorCode; }
    }
    public StartError(Code code) { super(code); }
}
