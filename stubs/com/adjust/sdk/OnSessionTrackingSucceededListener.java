package com.adjust.sdk;

/** Stand-in for Adjust's session success listener. */
public interface OnSessionTrackingSucceededListener {
    void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccess);
}
