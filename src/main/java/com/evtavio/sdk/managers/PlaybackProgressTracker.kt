/*
 * Polls the player's position on a Handler while an ad plays and turns it into quartile tracking
 * events for the listeners in onPlayerProgressUpdate. The init block adds four lambdas to the
 * playback manager's event lists: ad start and resume post this Runnable, and completion and pause
 * remove it. unsubscribeCallbacks takes those lambdas off again. Each run either skips the ad when
 * the device volume is under the ad's threshold, or works out the quartile event, passes the raw
 * position to subscribed callbacks, and posts itself again 1 ms later until it returns Complete.
 */
package com.evtavio.sdk.managers

import android.os.Handler

import androidx.media3.common.Player

import com.evtavio.sdk.data.enums.AdPlaybackResult
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.enums.TrackingEvent
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.interfaces.managers.IPlaybackTrackerCallback
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.services.VolumeService

/**
 *
 * Used to track audio progress state.
 *
 * @param playbackManager The playback manager.
 */
internal class PlaybackProgressTracker(private val playbackManager: PlaybackManager, private val handler: Handler, private val amDebug: IAMDebug, private val volumeService: VolumeService) : Runnable {
    private val playbackTrackerCallbacks = mutableListOf<IPlaybackTrackerCallback>()

    /**
     * The list of callbacks invoked when a progress update is reported.
     */
    var onPlayerProgressUpdate: MutableList<(TrackingEvent) -> Unit> = mutableListOf()

    /**
     * Both the position and the quartile marks are divided by this before they are compared, so
     * each quartile window, 6 units wide, covers about 360 ms.
     */
    private var milliSecondsDivisor = 60


    /**
     * Calculates the ad progress based on the provided values.
     *
     * @param value The current progress value in milliseconds.
     * @param totalDuration The total duration value in milliseconds.
     * @return The tracking event based on the progress. It can be one of the following: [FirstQuartile], [Midpoint], [ThirdQuartile], or [Complete].
     */
    private fun adProgressQuarter(value: Long?, totalDuration: Long): TrackingEvent? {
        // Example: a 30000 ms duration gives marks of 7500/60=125, 15000/60=250 and 22500/60=375,
        // in divided units.
        val quartile = totalDuration / 4
        val firstQuartileStart = quartile / milliSecondsDivisor
        val midpointStart = (totalDuration / 2) / milliSecondsDivisor
        val thirdQuartileStart = ((totalDuration * 3) / 4) / milliSecondsDivisor
        if (value != null) {
            try {
                // Subscribers get the raw millisecond position and duration on every tick. If one
                // callback throws, the rest are skipped for that tick and the exception is only
                // logged.
                for (callback in playbackTrackerCallbacks) {
                    callback.onPostPlaybackTimer(value, totalDuration)
                }
            } catch (e: Exception) {
                amDebug.log("Failed to post playback timer ${e.message}")
            }
            val currentValue = value / milliSecondsDivisor
            return when {
                // The windows are half-open, [start, start+6). Example: a position of 7600 ms
                // gives 126, which lies in 125..<131, so the result is FirstQuartile. Because run
                // posts itself every 1 ms, the same event usually comes back on many ticks in a
                // row.
                currentValue in firstQuartileStart..<(firstQuartileStart + 6) -> TrackingEvent.FirstQuartile
                currentValue in midpointStart..<(midpointStart + 6) -> TrackingEvent.Midpoint
                currentValue in thirdQuartileStart..<(thirdQuartileStart + 6) -> TrackingEvent.ThirdQuartile
                // Complete is checked on raw milliseconds: the position must be within 11 ms of
                // the end, and a position of 0 is excluded, since 0 would otherwise match any
                // duration of 11 ms or less.
                value >= totalDuration - 11 && value != 0L -> TrackingEvent.Complete
                else -> null
            }
        }
        return null
    }

    /**
     * Callbacks that allow us to
     * stop and start the thread
     * as needed.
     */
    private val onAdPlaybackStarted: (InternalAudioAd) -> Unit = {
        startThread()
    }
    /**
     * The result and message are ignored, so any completion stops polling.
     */
    private val onAdPlaybackCompleted: (AdPlaybackResult, String?) -> Unit = { _, _ ->
        stopThread()
    }
    private val onAdPaused: (PauseAdEnum) -> Unit = {
        stopThread()
    }
    private val onAdResumed: () -> Unit = {
        startThread()
    }

    init {
        playbackManager.onAdPlaybackStarted.add(onAdPlaybackStarted)
        playbackManager.onAdPlaybackCompleted.add(onAdPlaybackCompleted)
        playbackManager.onAdPaused.add(onAdPaused)
        playbackManager.onAdResume.add(onAdResumed)
    }

    private fun startThread() {
        // This only queues the Runnable on the handler's looper. removeCallbacks in stopThread
        // clears every pending post of it.
        handler.post(this)
    }

    private fun stopThread() {
        handler.removeCallbacks(this)
    }

    /**
     * Run method on the audio progress tracking thread.
     */
    override fun run() {
        try {
            // The volume check comes first. Below the threshold the ad is skipped, if one is
            // loaded, and nothing is posted again, so polling ends here.
            if (volumeService.getCurrentVolume() < playbackManager.volumeThresholdForCurrentAd) {
                if(playbackManager.audioAd != null) {
                    playbackManager.skipAd()
                }
            } else {
                // If the player is null, player!! throws. The catch logs it and nothing is posted
                // again, so polling stops.
                val currentAdProgress = adProgressQuarter(playbackManager.player?.currentPosition, playbackManager.player!!.contentDuration)
                if (currentAdProgress != null) {
                    for(listener in onPlayerProgressUpdate) {
                        listener.invoke(currentAdProgress)
                    }
                }
                if(currentAdProgress == TrackingEvent.Complete){
                    stopThread()
                } else {
                    // The 1 ms delay keeps the loop going on the handler's thread until Complete,
                    // a pause, a completion or an exception.
                    handler.postDelayed(this, 1)
                }
            }
        } catch (e: Exception) {
            if(e.message != null) {
                amDebug.log("A error occurred in progress tracker thread: ${e.message}")
            } else {
                amDebug.log("A error occurred in progress tracker thread.")
            }
        }
    }

    fun subscribePlaybackProgressTracker(observer: IPlaybackTrackerCallback) {
        playbackTrackerCallbacks.add(observer)
    }

    /**
     * Unsubscribes from callbacks.
     */
    fun unsubscribeCallbacks() {
        playbackManager.onAdPlaybackStarted.remove(onAdPlaybackStarted)
        playbackManager.onAdPlaybackCompleted.remove(onAdPlaybackCompleted)
        playbackManager.onAdPaused.remove(onAdPaused)
        playbackManager.onAdResume.remove(onAdResumed)
    }
}
