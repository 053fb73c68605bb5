// Stand-in for the AppLovin MAX SDK (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.applovin.impl.mediation;

import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;

public class MaxErrorImpl implements MaxError {
    private final int code;
    private final String message;
    private MaxAdWaterfallInfo waterfall;

    public MaxErrorImpl(int code, String message) { this.code = code; this.message = message; }

    @Override public int getCode() { return code; }
    @Override public String getMessage() { return message; }
    public int getErrorCode() { return code; }
    public String getErrorMessage() { return message; }
    /**
     * Fixed at 0, and the message below at empty, whereas MAX reports the mediated network's own
     * code and message.
     */
    @Override public int getMediatedNetworkErrorCode() { return 0; }
    @Override public String getMediatedNetworkErrorMessage() { return ""; }
    @Override public MaxAdWaterfallInfo getWaterfall() { return waterfall; }
    public void setWaterfall(MaxAdWaterfallInfo waterfall) { this.waterfall = waterfall; }
    @Override public String toString() {
        return "MaxError{code=" + getCode() + ", message=\"" + getMessage() + "\", mediatedNetworkErrorCode="
                + getMediatedNetworkErrorCode() + ", mediatedNetworkErrorMessage=\"" + getMediatedNetworkErrorMessage() + "\"}";
    }
}
