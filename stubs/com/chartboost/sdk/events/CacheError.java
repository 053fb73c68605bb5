// Stand-in for the Chartboost SDK (not served): only the members this project calls.
package com.chartboost.sdk.events;

public class CacheError extends Error<CacheError.Code> {
    public enum Code {
        INTERNAL(0), INTERNET_UNAVAILABLE(1), NETWORK_FAILURE(5), NO_AD_FOUND(6), SESSION_NOT_STARTED(7), SERVER_ERROR(8),
        ASSET_DOWNLOAD_FAILURE(16), BANNER_DISABLED(36), BANNER_VIEW_IS_DETACHED(37);
        private final int errorCode;
        Code(int c) { errorCode = c; }
        public int getErrorCode() { return errorCode; }
    }
    public CacheError(Code code) { super(code); }
}
