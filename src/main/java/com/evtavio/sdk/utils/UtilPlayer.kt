/*
 * Keeps shared player state, tracking event names and millisecond timing limits in one object,
 * with helpers that turn playback position into a progress bar count and show or hide the unmute
 * prompt view.
 */
package com.evtavio.sdk.utils

import android.widget.TextView

import com.evtavio.sdk.enums.Placement
import com.evtavio.sdk.plugin.AdsCallBack

object UtilPlayer {
    internal val callbacks = mutableListOf<AdsCallBack>()
    var isRequestInProgress = false
    var isLifeCyclePaused = false
    var skipped = "Skipped"
    var startTrackingEvent = "start"
    var impressionTrackingEvent = "impression"
    var skipTrackingEvent = "skip"
    var pauseTrackingEvent = "pause"
    var resumeTrackingEvent = "resume"
    var previousTrackingEvent = "previous"
    var elapsedTimeUntilSkipAllowed = 5000L
    var milliToSeconds = 1000L
    var maxAdLengthInMillis = 30000L
    var mediumRectangle = "300*250"
    var mobileLeaderBoard = "320*50"
    /**
     * Set once when the object loads (5000 / 1000 = 5), so reassigning either input later leaves
     * this value unchanged.
     */
    var progressbarMaxValueForSkip = (elapsedTimeUntilSkipAllowed / milliToSeconds).toInt()
    var maxDurationAD = ((maxAdLengthInMillis) / milliToSeconds).toInt()

    // Skippable ads count down to the moment skipping is allowed, others to the end of the ad
    internal fun progressbarInput(currentPosition: Long, contentDuration: Long, adType: Placement): Int {
        // contentDuration cancels out, leaving elapsedTimeUntilSkipAllowed - currentPosition: at
        // 2000 ms that is 3000 before division, and past 5000 ms it turns negative.
        return if (adType==Placement.SKIPPABLE){
            ((contentDuration-currentPosition-(contentDuration- elapsedTimeUntilSkipAllowed))/ Util.milliSecondsDivisor).toInt()
        }else {
            ((contentDuration-currentPosition)/ Util.milliSecondsDivisor).toInt()
        }
    }

    internal fun toggleUnMutePrompt(visibility:Int){
        // The size check skips an empty list, and the first element must be a TextView or the cast
        // throws.
        if (Util.list.size>0)
            (Util.list[0] as TextView).visibility=visibility
    }
}
