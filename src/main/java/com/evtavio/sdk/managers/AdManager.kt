/*
 * Runs one ad segment from request to completion. A public request checks the frequency cap, the
 * volume and the background-mode policy, then fetches ads in a main-thread coroutine and queues
 * them. Playback then advances through the playback manager's start and result callbacks, which
 * either play the next queued ad or end the segment. The requestInProgress flag is claimed at
 * request time and released only on a failed fetch, a failed precheck or in finishAdSegment, so
 * overlapping requests are dropped. Subscribers learn of status, failure and completion through
 * the three public callback lists.
 */
package com.evtavio.sdk.managers

import android.content.Context
import com.evtavio.sdk.data.callbacks.AdPlaybackStatus
import com.evtavio.sdk.data.callbacks.EvtavioAdSequence
import com.evtavio.sdk.data.enums.AdPlaybackResult
import com.evtavio.sdk.data.enums.AdRequestResult
import com.evtavio.sdk.data.enums.FailureReason
import com.evtavio.sdk.data.enums.InternalBannerSize
import com.evtavio.sdk.data.enums.Placement
import com.evtavio.sdk.data.models.AdConfiguration
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.data.models.Moment
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.services.FrequencyCapService
import com.evtavio.sdk.services.VolumeService
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class AdManager(
    private val deviceManager: DeviceManager,
    private val playbackManager: PlaybackManager,
    private val uiManager: UiManager,
    private val openMeasurementManager: OpenMeasurementManager,
    private val frequencyCapService: FrequencyCapService,
    private val evtavioSettings: EvtavioSettings,
    private val amDebug: IAMDebug,
    private val adRetrievalService: AdRetrievalService,
    private val volumeService: VolumeService
) {

    /**
     * Set on each accepted request and used by playNextAd for every later ad in the segment; while
     * it is null the segment ends instead of playing.
     */
    private var currentContext: Context? = null
    /**
     * Sum of all ad durations from the current fetch, passed unchanged to the UI with each ad.
     */
    private var totalSegmentDuration: Long = 0
    private val adQueue: Queue<InternalAudioAd> = ConcurrentLinkedQueue()
    /**
     * Set on the first playback start of a segment, so STARTED and the frequency-cap count happen
     * once per segment; finishAdSegment resets it.
     */
    var adSegmentStarted: Boolean = false
    var onAdCycleStatusChanged: MutableList<((status: AdPlaybackStatus) -> Unit)> = mutableListOf()
    var onAdCycleFail: MutableList<((adUnit: String, reason: FailureReason) -> Unit)> = mutableListOf()
    var onAdCycleCompleted: MutableList<(() -> Unit)> = mutableListOf()
    /**
     * True from an accepted request until the segment ends or the fetch fails.
     */
    private val requestInProgress = AtomicBoolean(false)
    var adSequence: EvtavioAdSequence? = null

    // Add listener for playback once
    init {
        // Registered once per instance; unsubscribeCallback removes both handlers.
        playbackManager.onAdPlaybackCompleted.add(this::handleAdPlaybackResult)
        playbackManager.onAdPlaybackStarted.add(this::handleAdPlaybackStarted)
    }

    private fun canRequestAndPlayAd(): Boolean {
        if (frequencyCapService.frequencyCapHasBeenReached()) {
            amDebug.print("Frequency cap has been reached.")
            return false
        }
        return true
    }

    /**
     * Plays the head of the queue on the stored context; with no context or an empty queue it ends
     * the segment instead.
     */
    private fun playNextAd() {
        val context = currentContext ?: run {
            amDebug.print("Context is null, cannot play next ad.")
            finishAdSegment()
            return
        }

        // Calculate remaining time before polling
        var remainingTime: Long = 0
        // Summing before the poll keeps the ad about to start in remainingTime: with queued
        // durations 10, 20 and 30, the first call passes 60 and plays the 10, and the next call
        // passes 50.
        for (ad in adQueue) {
            remainingTime += ad.duration.toLong()
        }

        // Now poll for current ad to play
        val nextAd = adQueue.poll() ?: run {
            finishAdSegment()
            return
        }

        playbackManager.playAd(context, nextAd)
        // In background mode only audio plays, and every UI call in this class is skipped.
        if (!evtavioSettings.backgroundModeEnabled) {
            uiManager.playAd(nextAd, totalSegmentDuration, remainingTime)
        }
    }

    /**
     * It also runs when a precheck fails before any ad plays, so onAdCycleCompleted fires then
     * too.
     */
    private fun finishAdSegment() {
        deviceManager.releaseAudioFocusForAds()
        adQueue.clear()
        adSequence = null
        adSegmentStarted = false
        if (!evtavioSettings.backgroundModeEnabled) {
            uiManager.onAdPlaybackCompleted()
        }
        openMeasurementManager.stopMeasurement()
        playbackManager.resetPlayer()
        for (callback in onAdCycleCompleted) {
            callback()
        }
        amDebug.log("Ad segment playback completed.")
        // The flag is released after the completion callbacks run, so a request made from inside
        // onAdCycleCompleted is ignored.
        requestInProgress.set(false) // Reset the flag when ad segment finishes
    }

    /**
     * Must run before the volume check, which reads the playback manager's threshold after it has
     * been updated for this placement.
     */
    private fun prepareDeviceForAd(context: Context, placement: Placement) {
        playbackManager.updateVolumeThreshold(placement)
        deviceManager.updateVolumeParameters(context)
    }

    private suspend fun requestAdAndPlay(
        context: Context,
        internalBannerSize: InternalBannerSize,
        placement: Placement,
        adConfiguration: AdConfiguration?,
        isTestAd: Boolean,
        adUnitId: String,
        moment: Moment? = null
    ) {
        val (requestResult, audioAds) =
            adRetrievalService.retrieveAd(
                context,
                internalBannerSize,
                placement,
                isTestAd,
                adUnitId,
                moment
            )
        // This branch needs both a FINISHED status and at least one ad; FINISHED with an empty
        // list counts as a failed fetch.
        if (requestResult == AdRequestResult.FINISHED && !audioAds.isNullOrEmpty()) {
            adQueue.addAll(audioAds)
            // For ads lasting 15 and 30, this gives 45, and adSequence gets 45.0 as its total.
            totalSegmentDuration = audioAds.fold(0L) { total, ad -> total + ad.duration.toLong() }
            val adIds = audioAds.map { it.id }
            val totalDuration = totalSegmentDuration.toFloat()
            adSequence = EvtavioAdSequence(
                adUnitId,
                adIds,
                totalDuration
            )
            if (!evtavioSettings.backgroundModeEnabled) {
                uiManager.prepareForAd(adConfiguration, adUnitId)
            }
            deviceManager.prepareForAdPlay(context)
            playNextAd()
        } else {
            // This path only clears the flag and reports REQUEST_FAILED; finishAdSegment is not
            // called, so onAdCycleCompleted does not fire.
            amDebug.print("Ad fetching failed")
            requestInProgress.set(false) // Reset the flag when ad fetching fails
            for (callback in onAdCycleFail) {
                callback(adUnitId, FailureReason.REQUEST_FAILED)
            }
        }
    }

    /**
     * Returns at once; the fetch and the first playback happen later in a coroutine, and results
     * arrive only through the callback lists.
     */
    fun requestAndPlayAdSegment(
        context: Context,
        adConfiguration: AdConfiguration?,
        isTestAd: Boolean,
        adUnitId: String,
        internalBannerSize: InternalBannerSize,
        placement: Placement,
        moment: Moment? = null
    ) {
        // Only one caller can move the flag from false to true; a request made while a segment is
        // being fetched or played is dropped without callbacks.
        if (!requestInProgress.compareAndSet(false, true)) {
            amDebug.print("Ad request already in progress. Ignoring new request.")
            return
        }

        prepareDeviceForAd(context, placement)

        // A reached frequency cap or too low a volume ends the attempt through finishAdSegment, so
        // subscribers see completion rather than failure.
        if (!canRequestAndPlayAd()
            || isCurrentVolumeBelowThreshold(placement)) {
            finishAdSegment()
            requestInProgress.set(false)
            return
        }
        
        // Skippable placements are refused in background mode, and this also ends through
        // finishAdSegment.
        if (evtavioSettings.backgroundModeEnabled &&
                placement == Placement.SKIPPABLE) {
            // if in background mode we won't play ads with skip policies
            finishAdSegment()
            requestInProgress.set(false)
            return
        }
      
        currentContext = context
        // Each request creates a new main-dispatcher scope, and the job is not kept, so it cannot
        // be cancelled from here.
        CoroutineScope(Dispatchers.Main).launch {
            requestAdAndPlay(
                context,
                internalBannerSize,
                placement,
                adConfiguration,
                isTestAd,
                adUnitId,
                moment
            )
        }
    }

    /**
     * Runs for each ad but acts only on the first one in a segment.
     */
    private fun handleAdPlaybackStarted(internalAudioAd: InternalAudioAd) {
        if (!adSegmentStarted) {
            for (callback in onAdCycleStatusChanged) {
                callback(AdPlaybackStatus.STARTED)
            }
            frequencyCapService.adSegmentStarted()
            adSegmentStarted = true
        }
    }

    /**
     * Skip, stop and cancel report their status and end the whole segment. Finish and failure play
     * the next queued ad, or report FINISHED and end the segment when no ads remain.
     */
    private fun handleAdPlaybackResult(result: AdPlaybackResult, adId: String?) {
        when (result) {
            AdPlaybackResult.SKIPPED,
            AdPlaybackResult.STOPPED,
            AdPlaybackResult.CANCELED -> {
                when (result) {
                    AdPlaybackResult.SKIPPED -> {
                        for (callback in onAdCycleStatusChanged) {
                            callback(AdPlaybackStatus.SKIPPED)
                        }
                    }
                    AdPlaybackResult.STOPPED -> {
                        for (callback in onAdCycleStatusChanged) {
                            callback(AdPlaybackStatus.STOPPED)
                        }
                    }
                    AdPlaybackResult.CANCELED -> {
                        for (callback in onAdCycleStatusChanged) {
                            callback(AdPlaybackStatus.CANCELED)
                        }
                    }
                    else -> { /* no status to report */}
                }
                finishAdSegment()
            }
            AdPlaybackResult.FINISHED, AdPlaybackResult.FAILED -> {
                // A failed ad reports PLAYBACK_FAILED but does not stop the segment.
                if (result == AdPlaybackResult.FAILED) {
                    // Jump right into playNextAd unless there are none left.
                    amDebug.print("Ad playback failed, moving to next ad.")
                    for (callback in onAdCycleFail) {
                        // An empty string is reported as the ad unit id when adSequence is already
                        // null.
                        callback(adSequence?.adUnitId ?: "", FailureReason.PLAYBACK_FAILED)
                    }
                }
                if (adQueue.isNotEmpty()) {
                    // Measurement for the previous ad stops before the next one starts; after the
                    // last ad, finishAdSegment stops it.
                    openMeasurementManager.stopMeasurement()
                    playNextAd()
                } else {
                    for (callback in onAdCycleStatusChanged) {
                        callback(AdPlaybackStatus.FINISHED)
                    }
                    finishAdSegment()
                }
            }
            else -> { /* do nothing */}
        }
    }

    /**
     * Rewarded placements always pass. Other placements fail only when the volume is strictly
     * lower than the threshold, so a volume equal to the threshold is allowed.
     */
    private fun isCurrentVolumeBelowThreshold(placement: Placement): Boolean {
        if (placement == Placement.REWARDED) {
            // We want to ignore current volume checks for rewarded ads
            return false
        }
        val currentVolume = volumeService.getCurrentVolume()
        val volumeThreshold = playbackManager.volumeThresholdForCurrentAd
        val isBelowThreshold = currentVolume < volumeThreshold
        if (isBelowThreshold) {
            amDebug.print("Current volume is below threshold for $placement")
        }
        return isBelowThreshold
    }

    fun skipAd() {
        playbackManager.skipAd()
    }

    fun stopAd() {
        playbackManager.stopAd()
    }

    fun unsubscribeCallback() {
        playbackManager.onAdPlaybackCompleted.remove(this::handleAdPlaybackResult)
        playbackManager.onAdPlaybackStarted.remove(this::handleAdPlaybackStarted)
    }
}
