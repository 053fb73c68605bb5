// Stand-in for the AppLovin MAX SDK (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.applovin.mediation.adapter;

import com.applovin.impl.mediation.MaxErrorImpl;

public class MaxAdapterError extends MaxErrorImpl {
    public static final MaxAdapterError UNSPECIFIED = new MaxAdapterError(-5200, "Unspecified Error");
    public static final MaxAdapterError NO_FILL = new MaxAdapterError(204, "No Fill");
    public static final MaxAdapterError SERVER_ERROR = new MaxAdapterError(-5208, "Server Error");
    public static final MaxAdapterError INTERNAL_ERROR = new MaxAdapterError(-5209, "Internal Error");
    public static final MaxAdapterError NO_CONNECTION = new MaxAdapterError(-5207, "No Connection");
    public static final MaxAdapterError TIMEOUT = new MaxAdapterError(-5206, "Timeout");
    public static final MaxAdapterError BAD_REQUEST = new MaxAdapterError(-5203, "Bad Request");
    public static final MaxAdapterError NOT_INITIALIZED = new MaxAdapterError(-5204, "Not Initialized");
    public static final MaxAdapterError INVALID_CONFIGURATION = new MaxAdapterError(-5202, "Invalid Configuration");
    public static final MaxAdapterError INVALID_LOAD_STATE = new MaxAdapterError(-5201, "Invalid Load State");
    public static final MaxAdapterError AD_EXPIRED = new MaxAdapterError(-5205, "Ad Expired");
    public static final MaxAdapterError AD_NOT_READY = new MaxAdapterError(-5213, "Ad Not Ready");
    public static final MaxAdapterError AD_FREQUENCY_CAPPED = new MaxAdapterError(-5214, "Ad Frequency Capped");
    public static final MaxAdapterError AD_DISPLAY_FAILED = new MaxAdapterError(-4205, "Ad Display Failed");
    public static final MaxAdapterError MISSING_ACTIVITY = new MaxAdapterError(-5601, "Missing Activity");
    public static final MaxAdapterError WEBVIEW_ERROR = new MaxAdapterError(-5212, "WebView Error");

    private final int thirdPartySdkErrorCode;
    private final String thirdPartySdkErrorMessage;

    public MaxAdapterError(int errorCode) {
        this(errorCode, "");
    }

    public MaxAdapterError(int errorCode, String errorMessage) {
        this(errorCode, errorMessage, 0, "");
    }

    public MaxAdapterError(int errorCode, String errorMessage, int thirdPartySdkErrorCode, String thirdPartySdkErrorMessage) {
        super(errorCode, errorMessage);
        this.thirdPartySdkErrorCode = thirdPartySdkErrorCode;
        this.thirdPartySdkErrorMessage = thirdPartySdkErrorMessage;
    }

    public MaxAdapterError(MaxAdapterError base, int thirdPartySdkErrorCode, String thirdPartySdkErrorMessage) {
        this(base.getErrorCode(), base.getErrorMessage(), thirdPartySdkErrorCode, thirdPartySdkErrorMessage);
    }

    public int getThirdPartySdkErrorCode() { return thirdPartySdkErrorCode; }
    public String getThirdPartySdkErrorMessage() { return thirdPartySdkErrorMessage; }
    @Override public int getMediatedNetworkErrorCode() { return thirdPartySdkErrorCode; }
    @Override public String getMediatedNetworkErrorMessage() { return thirdPartySdkErrorMessage; }
}
