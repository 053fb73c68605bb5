// Stand-in for the Chartboost SDK (not served): only the members this project calls.
package com.chartboost.sdk.events;

public class ShowError extends Error<ShowError.Code> {
    public enum Code {
        INTERNAL(0), SESSION_NOT_STARTED(7), AD_ALREADY_VISIBLE(8), INTERNET_UNAVAILABLE(25), PRESENTATION_FAILURE(33),
        NO_CACHED_AD(34), BANNER_DISABLED(36), BANNER_VIEW_IS_DETACHED(37);
        private final int errorCode;
        Code(int c) { errorCode = c; }
        public int getErrorCode() { return errorCode; }
    }
    public ShowError(Code code) { super(code); }
}
