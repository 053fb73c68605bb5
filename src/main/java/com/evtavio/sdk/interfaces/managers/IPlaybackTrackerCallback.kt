package com.evtavio.sdk.interfaces.managers

//this interface defines all methods and objects which are required in
//playbackTracker
internal interface IPlaybackTrackerCallback {
    /**
     * Current position may be null; content duration is always supplied.
     */
    fun onPostPlaybackTimer(currentPosition: Long?, contentDuration: Long)
}
