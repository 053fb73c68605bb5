/*
 * Plays one audio ad at a time through an ExoPlayer and reports its progress through the public
 * callback lists. playAd builds and prepares a player, then uses the volume, background mode and
 * placement to decide whether to start, cancel, pause or skip the ad. A pause manager owns the set
 * of pause reasons, and the three lambdas registered in init turn its events into pausing,
 * skipping or resuming the player. Each end result goes through releasePlayerAndQueueCompletion,
 * which stores the result, releases and nulls the player, and then resets the per-ad flags and
 * notifies onAdPlaybackCompleted. The flags adHasBegunPlaying, adReadyToPlay, canSkipAd and
 * playbackEventSent are shared by all these paths and are cleared only in playbackCompleted.
 */
package com.evtavio.sdk.managers

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.evtavio.sdk.data.enums.AdPlaybackResult
import com.evtavio.sdk.data.enums.AdPlaybackResult.CANCELED
import com.evtavio.sdk.data.enums.AdPlaybackResult.FAILED
import com.evtavio.sdk.data.enums.AdPlaybackResult.FINISHED
import com.evtavio.sdk.data.enums.AdPlaybackResult.SKIPPED
import com.evtavio.sdk.data.enums.AdPlaybackResult.STOPPED
import com.evtavio.sdk.data.enums.InternalBannerSize
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.enums.PauseAdEnum.PauseMethodCalled
import com.evtavio.sdk.data.enums.Placement
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.interfaces.managers.IAdPauseManager
import com.evtavio.sdk.interfaces.managers.IExoPlayerView
import com.evtavio.sdk.interfaces.managers.IPlaybackManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.IExoPlayerBuilder
import com.evtavio.sdk.interfaces.utility.ILifecycleOwner
import com.evtavio.sdk.interfaces.utility.IMediaItem
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.services.VolumeService
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError

/**
 * The instance stays registered with the pause manager from construction until
 * unsubscribeCallbacks is called.
 */
internal class PlaybackManager(
    private val exoPlayerView: IExoPlayerView,
    val amDebug: IAMDebug,
    private val lifecycleOwnerWrapper: ILifecycleOwner,
    private val exoPlayerBuilderWrapper: IExoPlayerBuilder,
    private val mediaItem: IMediaItem,
    private val pauseManager: IAdPauseManager,
    private val evtavioSettings: EvtavioSettings,
    private val sessionRepository: SessionRepository,
    private val volumeService: VolumeService,
    private val errorHandler: ErrorHandler,
) : IPlaybackManager {
    /**
     * Window index passed to every seekTo call; it is never changed, so seeks always target the
     * first item.
     */
    private var currentItem = 0
    /**
     * Set once initializePlayer gets past player setup and cleared on completion; resumePausedAd
     * uses it to start an ad that is ready but has not begun.
     */
    internal var adReadyToPlay = false
    internal var audioAd: InternalAudioAd? = null
    /**
     * Lets skipAd ignore the minimum skip time; it is set only when a pause reason arrives during
     * a begun skippable ad at low volume.
     */
    private var canSkipAd = false
    /**
     * True from the moment play is requested until playbackCompleted; it gates pausing, skipping,
     * stopping and the started event.
     */
    private var adHasBegunPlaying = false

    /**
     * While true, the state listener keeps playWhenReady false unless background mode is on;
     * resumePausedAd clears it.
     */
    var isLifeCyclePaused = false

    /**
     * Holds the result between releasePlayerAndQueueCompletion and releasePlayer, so completion
     * callbacks run only after the player is released and nulled.
     */
    private var pendingPlaybackResult: AdPlaybackResult? = null

    override var player: ExoPlayer? = null

    override var onAdReadyToPlay = mutableListOf<(InternalAudioAd) -> Unit>()

    override var onAdPlaybackStarted = mutableListOf<(InternalAudioAd) -> Unit>()

    /**
     * Receives the result and the ad id, or an empty string when no ad is set.
     */
    override var onAdPlaybackCompleted = mutableListOf<(AdPlaybackResult, String?) -> Unit>()

    override var onAdPaused = mutableListOf<(PauseAdEnum) -> Unit>()

    override var onAdResume = mutableListOf<() -> Unit>()

    /**
     * Invoked by releasePlayer before the player is released, even when no player exists.
     */
    override var onPlayerReleased = mutableListOf<() -> Unit>()

    private val playbackStateListener: Player.Listener = playbackStateListener()

    /**
     * A volume below this counts as muted for the cancel, pause and skip decisions;
     * updateVolumeThreshold replaces the default per placement.
     */
    override var volumeThresholdForCurrentAd = DEFAULT_VOLUME_THRESHOLD

    private var bannerSize = InternalBannerSize.NO_BANNER

    /**
     * Holds the id of the ad whose started event was sent, or an empty string; stopAd and
     * resumeAdInternal treat a non-empty value as "started".
     */
    private var playbackEventSent: String = ""

    /**
     * Runs for every added pause reason. Example: a begun skippable ad at volume 0.1 with a
     * threshold of 0.3 gets canSkipAd set and is skipped at once, even before the minimum skip
     * time.
     */
    private val onPauseReasonAdded: (PauseAdEnum) -> Unit =
        {
            try {
                // A pause requested while no ad is playing is dropped again.
                when {
                    it == PauseAdEnum.PauseMethodCalled && !adHasBegunPlaying -> {
                        pauseManager.removePauseReason(PauseAdEnum.PauseMethodCalled)
                        amDebug.log("Can't pause ad, no ad is playing.")
                    }
                    audioAd !== null -> {
                        // while a skippable ad is playing and volume is low skip immediately
                        if (audioAd?.placement == Placement.SKIPPABLE
                            && volumeService.getCurrentVolume()
                                < volumeThresholdForCurrentAd
                            && adHasBegunPlaying
                        ) {
                            canSkipAd = true
                            skipAd()
                        }
                    }
                }
            } catch (e: Exception) {
                errorHandler.recordError(
                    UnknownError(message = "PlaybackManager: exception while pausing ad: ${e.message}"),
                    audioAd?.id,
                )
                amDebug.log("Caught exception while pausing ad: ${e.message}")
            }
        }

    /**
     * Pauses the player for the first reason, but only once the ad has begun; a skippable ad below
     * the threshold is left running here because onPauseReasonAdded skips it instead.
     */
    private val onFirstPauseReasonAdded: (PauseAdEnum) -> Unit =
        {
            if (adHasBegunPlaying) {
                try {
                    // pause the ad, unless it is a skippable ad with low volume
                    // (that one is skipped instead)
                    when {
                        audioAd?.placement != Placement.SKIPPABLE
                            || !(volumeService.getCurrentVolume() < volumeThresholdForCurrentAd) -> {
                            amDebug.print("Ad is paused, reason: $it.")
                            pausePlayer(it)
                        }
                    }
                } catch (e: Exception) {
                    errorHandler.recordError(
                        UnknownError(message = "PlaybackManager: exception while pausing ad: ${e.message}"),
                        audioAd?.id,
                    )
                    amDebug.log("Caught exception while pausing ad: ${e.message}")
                }
            }
        }

    /**
     * Notifies the resume listeners first and then restarts playback; because resumePausedAd also
     * starts an ad that is ready but never began, clearing the last reason can begin playback.
     */
    private val onAllPauseReasonsRemoved: () -> Unit =
        {
            if (adHasBegunPlaying) {
                amDebug.print("Ad is resumed.")
            }
            try {
                resumeAdInternal()
                resumePausedAd()
            } catch (e: Exception) {
                errorHandler.recordError(
                    UnknownError(message = "PlaybackManager: exception while resuming ad: ${e.message}"),
                    audioAd?.id,
                )
                amDebug.log("Caught exception while resuming ad: ${e.message}")
            }
        }

    /**
     * The lambdas are stored as fields so that unsubscribeCallbacks can remove these same
     * instances.
     */
    init {
        pauseManager.onAllPauseReasonsRemoved.add(onAllPauseReasonsRemoved)
        pauseManager.onFirstPauseReasonAdded.add(onFirstPauseReasonAdded)
        pauseManager.onPauseReasonAdded.add(onPauseReasonAdded)
    }

    private fun currentPlaybackPosition(): Long {
        // Zero when there is no player, so a freshly built player seeks to the start.
        return player?.currentPosition ?: 0L
    }

    /**
     * Delivers the queued result once and clears it, so a later releasePlayer call does not repeat
     * the completion.
     */
    private fun executePendingPlaybackCompletion() {
        pendingPlaybackResult?.let {
            playbackCompleted(it)
            pendingPlaybackResult = null
        }
    }

    private fun getMediaItem(audioAd: InternalAudioAd): MediaItem {
        // The ad duration is scaled by 1000 before it is passed on; for example, 30 becomes 30000.
        val audioDuration = audioAd.duration.toLong() * 1_000
        return mediaItem.fromUriWithDuration(
            uri = audioAd.audioClip,
            duration = audioDuration,
        )
    }

    /**
     * A null id never matches, because the field holds an empty string rather than null.
     */
    private fun getPlaybackEventSent(id: String?): Boolean {
        return playbackEventSent == id
    }

    /**
     * Stores the ad, builds a player if none exists, announces readiness and then chooses how to
     * start.
     */
    private fun initializePlayer(
        context: Context,
        audioAd: InternalAudioAd,
    ) {
        this.audioAd = audioAd

        bannerSize = this.audioAd?.companionBanner?.bannerSize ?: InternalBannerSize.NO_BANNER

        // When a player already exists, the build and media setup are skipped and the existing
        // player is kept.
        if (player == null) {
            try {
                val audioPlayer = exoPlayerBuilderWrapper.build(context)
                exoPlayerView.setPlayer(audioPlayer)
                audioPlayer.setMediaItem(getMediaItem(audioAd))
                // currentPlaybackPosition reads the player field, which is still null at this
                // point, so this seeks to position 0.
                audioPlayer.seekTo(currentItem, currentPlaybackPosition())
                // The listener is attached before prepare so that state changes caused by
                // preparation are observed.
                audioPlayer.addListener(playbackStateListener)
                audioPlayer.prepare()
                // The player is stored only after prepare succeeds. If an exception is thrown,
                // player stays null and the ad completes as failed.
                this.player = audioPlayer
            } catch (e: Exception) {
                errorHandler.recordError(
                    UnknownError(message = "PlaybackManager: exception while initializing player: ${e.message}"),
                    audioAd.id,
                )
                amDebug.log("An error occurred while initializing audio manager: ${e.message}")
                // The player field is still null here, so releasing only notifies onPlayerReleased
                // before the FAILED completion fires.
                releasePlayerAndQueueCompletion(FAILED)
                return
            }
        }

        adReadyToPlay = true
        onAdReadyToPlay.forEach { it(audioAd) }

        // if the user mutes and skippable cancel
        when {
            // if the app is in background mode, dont pause even when volume is low
            volumeService.getCurrentVolume() < volumeThresholdForCurrentAd && !evtavioSettings.backgroundModeEnabled -> {
                // Example: volume 0.1, threshold 0.3 and background mode off. A skippable ad that
                // has not begun is canceled; a rewarded ad gets pausePlayer, which does nothing
                // while adHasBegunPlaying is false.
                when (audioAd.placement) {
                    Placement.SKIPPABLE -> cancelAd()
                    // pause this rewarded ad
                    else -> pausePlayer(PauseAdEnum.PhoneVolumeLowered)
                }
            }

            // Reached only when the volume branch above does not match; any position other than 0
            // leaves the player untouched.
            currentPlaybackPosition() == 0L -> {
                // Clearing playWhenReady keeps the player from starting on its own before the
                // checks below run.
                player?.playWhenReady = false

                // a skippable ad with low volume is skipped instead of played
                when {
                    (
                        volumeService.getCurrentVolume()
                            < volumeThresholdForCurrentAd
                    ) && (audioAd.placement == Placement.SKIPPABLE) -> skipAd()

                    else -> {
                        // starting playing ad
                        adHasBegunPlaying = true
                        // adHasBegunPlaying is set before play so the listener's READY callback
                        // can send the started event.
                        player?.play()
                    }
                }
            }
        }
    }

    /**
     * The flags are cleared before PauseMethodCalled is removed, so if that removal clears the
     * last pause reason, the resume handler finds nothing to start.
     */
    private fun playbackCompleted(adPlaybackResult: AdPlaybackResult) {
        adHasBegunPlaying = false
        canSkipAd = false
        adReadyToPlay = false

        setPlaybackEventSent(null)
        if (pauseManager.hasPauseReason(PauseAdEnum.PauseMethodCalled)) {
            pauseManager.removePauseReason(PauseAdEnum.PauseMethodCalled)
        }

        when (adPlaybackResult) {
            CANCELED -> amDebug.log("Ad canceled.")
            STOPPED -> amDebug.log("Ad stopped.")
            SKIPPED -> amDebug.log("Ad skipped.")
            FINISHED -> amDebug.log("Ad finished.")
            else -> {} // no-op
        }

        // audioAd is not cleared here, so its id stays available until resetPlayer.
        onAdPlaybackCompleted.forEach { it(adPlaybackResult, audioAd?.id ?: "") }
    }

    private fun playbackStateListener() =
        object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // IDLE and BUFFERING also lead here, but the started event waits for READY.
                when (playbackState) {
                    // The player is idle, buffering or ready to play from its current position.
                    Player.STATE_READY,
                    Player.STATE_IDLE,
                    Player.STATE_BUFFERING,
                    -> {
                        try {
                            // keep the ad paused while the app is not in the foreground
                            if (!evtavioSettings.backgroundModeEnabled && (!lifecycleOwnerWrapper.currentState.isAtLeast(Lifecycle.State.STARTED) || isLifeCyclePaused)) {
                                player?.playWhenReady = false
                            }

                            // Ad started playing
                            if (pauseManager.hasPauseReasons || !adHasBegunPlaying || playbackState != Player.STATE_READY) {
                                return
                            }
                            // sending playback started event.
                            if (getPlaybackEventSent(audioAd?.id)) {
                                return
                            }

                            amDebug.log("Ad playback started.")

                            audioAd?.let {
                                onAdPlaybackStarted.forEach { function -> function(it) }
                            }
                            // Recording the id stops later READY transitions, such as after
                            // buffering, from sending the started event again.
                            setPlaybackEventSent(audioAd?.id)
                        } catch (e: Exception) {
                            errorHandler.recordError(
                                UnknownError(message = "PlaybackManager: exception while exoPlayer state changed: ${e.message}"),
                                audioAd?.id,
                            )
                            amDebug.log("Caught exception while exoPlayer state changed ${e.message}")
                        }
                    }

                    // The player has finished playing the media.
                    Player.STATE_ENDED -> {
                        // This releases and nulls the player, then runs the queued FINISHED
                        // completion.
                        releasePlayerAndQueueCompletion(FINISHED)
                    }
                }
            }

            // Any player error ends the ad as FAILED, whether or not it had started.
            override fun onPlayerError(error: PlaybackException) {
                super.onPlayerError(error)
                errorHandler.recordError(
                    UnknownError(message = "PlaybackManager: exception while exoPlayer error: ${error.message} error code: ${error.errorCode}"),
                    audioAd?.id,
                )
                releasePlayerAndQueueCompletion(FAILED)
            }
        }

    private fun releasePlayback() = onPlayerReleased.forEach { it() }

    /**
     * The result is stored before the release so that releasePlayer can deliver it after the
     * player field is nulled.
     */
    private fun releasePlayerAndQueueCompletion(adPlaybackResult: AdPlaybackResult) {
        pendingPlaybackResult = adPlaybackResult
        releasePlayer()
    }

    /**
     * Notifies onAdResume only when the app is in the foreground or background mode is on, and
     * only for an ad whose started event was sent; the player itself is not touched here.
     */
    private fun resumeAdInternal() {
        when {
            evtavioSettings.backgroundModeEnabled
                || lifecycleOwnerWrapper.currentState.isAtLeast(Lifecycle.State.STARTED) -> {
                when {
                    adHasBegunPlaying && playbackEventSent.isNotEmpty() -> {
                        onAdResume.forEach { it() }
                    }
                }
            }
        }
    }

    private fun resumePausedAd() {
        isLifeCyclePaused = false
        // An ad that was ready but had not begun is started here as well.
        if (adHasBegunPlaying || adReadyToPlay) {
            startPlayer()
        }
    }

    private fun setPlaybackEventSent(id: String?) {
        playbackEventSent = id ?: ""
    }

    /**
     * Seeks the same player to its own current position, which keeps its place, and marks the ad
     * as begun; without a player it does nothing.
     */
    private fun startPlayer() {
        player?.let {
            it.seekTo(currentItem, currentPlaybackPosition())
            it.play()
            if (!adHasBegunPlaying) {
                adHasBegunPlaying = true
            }
        }
    }

    /**
     * Only an ad that is loaded but has not begun can be canceled; in every other case a message
     * is printed and nothing changes.
     */
    internal fun cancelAd() {
        when {
            // no ad has been loaded yet
            audioAd === null -> {
                amDebug.print("Can't cancel ad, there is no ad ready to play.")
                return
            }

            // already started playing
            adHasBegunPlaying -> {
                amDebug.print("Can't cancel ad, the ad is already playing.")
                return
            }
        }

        releasePlayerAndQueueCompletion(CANCELED)
    }

    /**
     * Example: a contentDuration of 30000 ms and a position of 12500 ms give 17.5 seconds; without
     * a player the result is 0.
     */
    internal fun getTimeRemaining(): Float =
        player?.let {
            ((it.contentDuration - it.currentPosition) / 1000F)
        } ?: 0F

    internal fun isPaused(): Boolean =
        player?.let {
            // This also reports true for an ad that is prepared but held with playWhenReady false
            // before it starts.
            !it.playWhenReady
        } ?: false

    /**
     * Listeners get the reason only once the ad has begun; they are notified even when the player
     * is null.
     */
    internal fun pausePlayer(reason: PauseAdEnum = PauseMethodCalled) {
        // can only pause while ad is playing,
        // if you call pause while player is not running nothing will happen
        if (adHasBegunPlaying) {
            player?.pause()

            onAdPaused.forEach {
                it(reason)
            }
        }
    }

    override fun playAd(
        context: Context,
        audioAd: InternalAudioAd,
    ) {
        initializePlayer(context, audioAd)
    }

    /**
     * Listeners are told first, then the player is released and nulled, and only then is the
     * queued result delivered, so completion listeners never see the old player.
     */
    internal fun releasePlayer() {
        try {
            releasePlayback()

            player?.release()
            player = null

            executePendingPlaybackCompletion()
        } catch (e: Exception) {
            errorHandler.recordError(
                UnknownError(message = "PlaybackManager: exception while releasing player: ${e.message}"),
                audioAd?.id,
            )
            amDebug.log("Caught exception while releasing exoPlayer: ${e.message}")
        }
    }

    /**
     * Forgets only the ad; the player and the flags are left as they are.
     */
    fun resetPlayer() {
        audioAd = null
    }

    /**
     * Needs a begun skippable ad. For example, with timeUntilSkipAppears at 5000 and a position of
     * 3000, the call is ignored unless canSkipAd is set.
     */
    internal fun skipAd() {
        try {
            when {
                adHasBegunPlaying == false -> {
                    amDebug.log("Can't skip ad, there is no ad playing.")
                }

                audioAd?.placement != Placement.SKIPPABLE -> {
                    amDebug.log("Can't skip a rewarded ad.")
                }

                // ignore skipping before the minimum time, unless a skip is forced
                currentPlaybackPosition() < sessionRepository.timeUntilSkipAppears && !canSkipAd -> return

                else -> {
                    releasePlayerAndQueueCompletion(SKIPPED)
                }
            }
        } catch (e: Exception) {
            amDebug.log("An error occurred while skipping the ad: ${e.message}")
            errorHandler.recordError(
                UnknownError(message = e.message),
                audioAd?.id,
            )
        }
    }

    internal fun stopAd() {
        // The ad counts as stopped only after its started event was sent. Otherwise this is
        // treated as a cancel.
        if (adHasBegunPlaying && playbackEventSent.isNotEmpty()) {
            releasePlayerAndQueueCompletion(STOPPED)
        } else if (adHasBegunPlaying) {
            releasePlayerAndQueueCompletion(CANCELED)
        } else {
            // With no begun ad, this cancels a loaded ad or only prints a message.
            cancelAd()
        }
    }

    /**
     * Removes the same lambda instances added in init, then ends any current ad through stopAd.
     */
    fun unsubscribeCallbacks() {
        pauseManager.onAllPauseReasonsRemoved.remove(onAllPauseReasonsRemoved)
        pauseManager.onFirstPauseReasonAdded.remove(onFirstPauseReasonAdded)
        pauseManager.onPauseReasonAdded.remove(onPauseReasonAdded)
        stopAd()
    }

    /**
     * A null placement keeps the current threshold; background mode takes precedence over the
     * placement.
     */
    fun updateVolumeThreshold(placement: Placement?) {
        placement?.let {
            when {
                evtavioSettings.backgroundModeEnabled -> volumeThresholdForCurrentAd =
                    sessionRepository.backgroundVolumeThreshold

                it == Placement.SKIPPABLE -> volumeThresholdForCurrentAd =
                    sessionRepository.skippableVolumeThreshold

                else -> volumeThresholdForCurrentAd = sessionRepository.rewardedVolumeThreshold
            }
        }
    }

    private companion object {
        private const val DEFAULT_VOLUME_THRESHOLD = 0.3F
    }
}
