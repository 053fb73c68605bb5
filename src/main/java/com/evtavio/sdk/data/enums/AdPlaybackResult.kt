package com.evtavio.sdk.data.enums

/**
 * List of possible results of an audio ad playback.
 * Represents the result of the playback state in case of an error
 * or it's status when a user performs an action
 * (stop/pause etc.)
 */
internal enum class AdPlaybackResult {
    /**
     * Indicates if ad playback finished successfully
     */
    FINISHED,

    /**
     * Indicates if ad playback stopped
     */
    STOPPED,

    /**
     * Indicates the ad was skipped by the user
     */
    SKIPPED,

    /**
     * Occurs when an error is encountered during the ad playback
     */
    FAILED,

    /**
     * Indicates the ad playback was canceled
     */
    CANCELED

}
