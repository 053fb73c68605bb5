package com.evtavio.sdk.data.callbacks

/**
 * Status of an ad sequence reported through IEvtavioCallback.onAdPlaybackStatusChanged.
 */
enum class AdPlaybackStatus {
    STARTED,
    PAUSED,
    RESUMED,
    FINISHED,
    SKIPPED,
    CANCELED,
    STOPPED,
    FAILED
}
