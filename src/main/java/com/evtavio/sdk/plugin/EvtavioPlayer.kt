/*
 * Plays one audio ad at a time through ExoPlayer and keeps its on-screen controls, banner, pause
 * reasons, audio focus and tracking events in step. initializePlayer builds the player, wires
 * click listeners on the views held in Util.list and Util.bannerList, and then uses the device
 * volume to choose one of three paths: skip the ad, pause it behind an unmute prompt, or show the
 * ad UI and start playback. Player state changes start the ProgressTracker polling loop and send
 * started or completed notifications. These go either to evtavioPlugin (JAVA language type) or to
 * EventManager in main-thread coroutines. pausePlayer, startPlayer, resumeAdInternal and skipAd
 * change playWhenReady together with AdPauseManager's reason list. releasePlayer resets the shared
 * state that the next ad depends on.
 */
package com.evtavio.sdk.plugin

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Handler
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerControlView
import androidx.media3.ui.PlayerView
import com.evtavio.sdk.data.requests.EventDevice
import com.evtavio.sdk.data.requests.Session
import com.evtavio.sdk.data.responses.AdRequestCustomResults
import com.evtavio.sdk.data.responses.AudioAd
import com.evtavio.sdk.data.responses.EvtavioAd
import com.evtavio.sdk.enums.AdPlaybackResult
import com.evtavio.sdk.enums.BannerSize
import com.evtavio.sdk.enums.LanguageType
import com.evtavio.sdk.enums.PauseAdEnum
import com.evtavio.sdk.enums.Placement
import com.evtavio.sdk.enums.ToggleEnums
import com.evtavio.sdk.init.EvtavioInstance
import com.evtavio.sdk.plugin.events.EventManager
import com.evtavio.sdk.plugin.volumeManager.AndroidEvtavioApi
import com.evtavio.sdk.utils.Util
import com.evtavio.sdk.utils.UtilPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A singleton object, so the player, session and flags below are shared by the whole process and
 * describe a single current ad.
 */
@SuppressLint("UnsafeOptinUsageError")
object EvtavioPlayer : PlayerControlView.ProgressUpdateListener {

    /**
     * Receives the plugin-level notifications on the JAVA language path and serves skip and pause
     * requests from the UI listeners.
     */
    var evtavioPlugin = EvtavioPlugin()


    /**
     * Null until initializePlayer runs and again after releasePlayer; every accessor below checks
     * it and returns a neutral value when it is null.
     */
    private var player: ExoPlayer? = null
    internal var audioAd: AudioAd? = null
    internal var adResponse: EvtavioAd? = null
    /**
     * Assigned in initializePlayer before player is set, so sendEvents, which requires a non-null
     * player, finds it initialized.
     */
    lateinit var session: Session

    /**
     * These three are only read, so each new player is seeded at item 0, position 0, with autoplay
     * on, which initializePlayer may then turn off.
     */
    private var playWhenReady = true
    private var currentItem = 0
    private var playbackPosition = 0L
    var value: Int = 0

    var progressTracker: ProgressTracker = ProgressTracker()
    /**
     * Makes the STATE_READY handling run once per ad even though READY recurs after buffering or
     * seeks; releasePlayer clears it.
     */
    private var adStartNotified = false
    /**
     * Handles audio focus; started in initializePlayer and told to abandon focus on backgrounding
     * and on release.
     */
    private val evtaVioApi: AndroidEvtavioApi = AndroidEvtavioApi()

    /**
     * Polls the current ad by rescheduling itself every 1 ms on a Handler until it is stopped, the
     * ad reaches its "complete" label, or a skippable ad is skipped for low volume.
     */
    class ProgressTracker : Runnable {
        // The no-argument Handler binds to the Looper of the thread that creates the tracker, so
        // run always executes on that thread.
        private val handler = Handler()

        // Returning without reposting ends the polling loop, because each pass is scheduled only
        // by the previous one.
        override fun run() {
            /*Skip a skippable ad when the volume is below the threshold*/
            if (EvtavioInstance.adType == Placement.SKIPPABLE &&
                Util.currentVolume < Util.volumeThresholdForCurrentAd
            ) {
                EvtavioPlugin().skipAd()
                return
            }


            // adProgressQuarter turns position and duration into a label; "no_action" means
            // nothing to report and "complete" ends the loop. player must still be non-null here,
            // which holds because releasePlayer removes the callbacks before clearing it.
            val currentAdProgress =
                Util.adProgressQuarter(player?.currentPosition, player!!.contentDuration)

            // Any other label is sent as a tracking event, and sendEvents drops a label equal to
            // the last one sent, so repeated polls returning the same label produce one request.
            if (!currentAdProgress.equals("no_action", ignoreCase = true)) {
                CoroutineScope(Dispatchers.Main).launch {
                    sendEvents(currentAdProgress)
                }

            }
            if (currentAdProgress.equals("complete", ignoreCase = true)) {
                stopThread()
                return
            }

            handler.postDelayed(this, 1)
        }

        // Each call posts another copy of this runnable, and stopThread's removeCallbacks clears
        // every pending copy at once.
        fun startThread() {
            handler.post(this)
        }

        fun stopThread() {
            handler.removeCallbacks(this)
        }
    }

    override fun onProgressUpdate(position: Long, bufferedPosition: Long) {

    }

    /**
     * Attached to each new player in initializePlayer and drives the started, completed and failed
     * notifications.
     */
    private val playbackStateListener: Player.Listener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                //idle state
                ExoPlayer.STATE_IDLE -> {
                    Util.debugLogs("player_position",
                        "changed state to ExoPlayer.STATE_IDLE -")
                }
                //buffer state
                ExoPlayer.STATE_BUFFERING -> {
                    Util.debugLogs("player_position",
                        "changed state to ExoPlayer.STATE_BUFFERING -")
                }
                //ready state
                ExoPlayer.STATE_READY -> {
                    if (adStartNotified) return
                    adStartNotified = true
                    progressTracker.startThread()
                    // On the JAVA path, playback is held (playWhenReady false) if the process is
                    // not at least STARTED or the lifecycle is flagged paused; the started
                    // notification is still sent.
                    if(EvtavioInstance.languageType == LanguageType.JAVA) {
                        if (!ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(
                                Lifecycle.State.STARTED
                            ) || UtilPlayer.isLifeCyclePaused
                        ) {
                            player?.playWhenReady = false
                        }
                        evtavioPlugin.notifyAdPlayBackStarted(audioAd!!)
                    }else{
                        CoroutineScope(Dispatchers.Main).launch {
                            EventManager.adPlaybackStarted(
                                AdRequestCustomResults(
                                    adPlaybackResult = AdPlaybackResult.STARTED,
                                    ad = audioAd
                                )
                            )
                        }
                    }
                }
                //ended state
                ExoPlayer.STATE_ENDED -> {
                    // Releasing first clears the UI, pause reasons and tracker before listeners
                    // are told the ad finished.
                    releasePlayer()
                    if(EvtavioInstance.languageType == LanguageType.JAVA) {
                        evtavioPlugin.notifyAdPlayBackCompleted()
                    }else {
                        CoroutineScope(Dispatchers.Main).launch {
                            EventManager.adPlaybackCompleted(
                                AdRequestCustomResults(
                                    adPlaybackResult = AdPlaybackResult.FINISHED
                                )
                            )
                        }
                    }
                }
                else -> {}
            }
        }

        // Unlike READY and ENDED, errors notify evtavioPlugin and EventManager regardless of
        // language type.
        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)
            UtilPlayer.requestInProgress = false
            evtavioPlugin.notifyAdPlayBackFailed(error.toString())
            CoroutineScope(Dispatchers.Main).launch {
                sendEvents(UtilPlayer.skipTrackingEvent)
                EventManager.adPlaybackFailed(
                    AdRequestCustomResults(
                        adPlaybackResult = AdPlaybackResult.FAILED,
                        errorMessage = error.toString()
                    )
                )
                // Release comes after sending the skip event because sendEvents does nothing once
                // player is null.
                releasePlayer()
            }
        }
    }

    /**
     * Builds and prepares a fresh player for the ad clip and wires the control and banner click
     * handlers. It then makes the start decision: low volume skips a skippable ad or pauses any
     * other; otherwise, at position 0, the ad UI is shown and playback started.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun initializePlayer(context: Context, adResponse: EvtavioAd, playerView : PlayerView, audioAd: AudioAd) {


        evtaVioApi.start(context)

        this.audioAd = audioAd
        this.adResponse = adResponse
        val sessionID = Util.getSessionID(context)
        session = Session(sessionID)
        val playerRetry = ExoPlayer.Builder(context).build()
        playerView.player = playerRetry
        // If the ad or its clip is null, toString produces the text "null", which becomes the
        // media URI.
        val mediaItem = MediaItem.fromUri(adResponse.ad?.audioClip.toString())


        playerRetry.setMediaItem(mediaItem)
        playerRetry.playWhenReady = playWhenReady
        playerRetry.seekTo(currentItem, playbackPosition)


        // The listener is added before prepare so the state changes caused by preparing are
        // observed.
        playerRetry.addListener(playbackStateListener)
        playerRetry.prepare()

        player = playerRetry

        //Minimize the volume
        Util.list[0].setOnClickListener {
            Util.setMinVolume(context)
        }

        //Skipping the ad
        Util.list[3].setOnClickListener {
            evtavioPlugin.skipAd()
        }

        //Clicking banner mobile_leaderboard
        Util.bannerList[0].setOnClickListener {
            // Both banner sizes route to clickThrough, which requests a redirect token for the
            // current ad id.
            clickThrough(context)
        }

        //Clicking banner medium_rectangle
        Util.bannerList[1].setOnClickListener {
            clickThrough(context)
        }

        // Example: volume 0.2 against a threshold of 0.3 on a non-skippable ad shows the unmute
        // prompt and pauses with PhoneVolumeLowered.
        if (EvtavioInstance.getDeviceVolume(context) < Util.volumeThresholdForCurrentAd) {
            //For Skippable ad, phone volume is less than the smallest volume - Skip the ad
            if(EvtavioInstance.adType == Placement.SKIPPABLE) {
                evtavioPlugin.skipAd()
            }else{
                UtilPlayer.toggleUnMutePrompt(
                    View.VISIBLE
                ) //Not skippable and Volume less than Minimum volume
                evtavioPlugin.pauseAd(pauseReason = PauseAdEnum.PhoneVolumeLowered)
                // Audio focus is requested only if the ad has already begun and at least one pause
                // reason is recorded.
                if (evtavioPlugin.hasAdBegunPlaying() && AdPauseManager.pauseReasonSize() > 0) {
                    requestAudioFocus()
                }
            }

        } else if (currentPlaybackPosition() == 0L) {

            // Playback is held here and re-enabled by toggleNoAdUI. It calls
            // startPlayerWhenBannerReady, and playerStart sets playWhenReady true, but only when
            // there is no banner image or the banner size is one of the two handled sizes.
            player?.playWhenReady = false
            toggleNoAdUI(ToggleEnums.TRUE, context, EvtavioInstance.bannerType)
            requestAudioFocus()
            CoroutineScope(Dispatchers.Main).launch {
                sendEvents(UtilPlayer.startTrackingEvent)
                sendEvents(UtilPlayer.impressionTrackingEvent)
            }

            //Skippable Volume less than Minimum volume
            if (EvtavioInstance.getDeviceVolume(context) < Util.volumeThresholdForCurrentAd &&
                EvtavioInstance.adType == Placement.SKIPPABLE) {
                evtavioPlugin.skipAd()
            }
        }


        AndroidEvtavioApi().callback(context)

    }

    /**
     * Returns 0 when there is no player, so callers treat a released ad like one not yet started.
     */
    internal fun currentPlaybackPosition(): Long {
        return if (player != null) player!!.currentPosition else 0

    }

    /**
     * Seconds left in the clip; duration 30000 ms and position 12500 ms give 17.5.
     */
    val timeRemaining: Float
        get() = if (player != null) (player!!.contentDuration - player!!.currentPosition) / 1000.0f else 0.0f

    /**
     * Paused means playback is not requested, which is also true while playback is held before
     * start; false when there is no player.
     */
    fun isPaused(): Boolean {
        return if (player != null) {
            !player!!.playWhenReady
        } else false
    }

    internal fun isPlaying(): Boolean {
        return if (player != null) {
            player!!.isPlaying
        } else false
    }

    /**
     * True if playback has moved past 0 while paused or playing, or if the countdown view at
     * Util.list[2] is visible.
     */
    internal fun hasAdBegunPlaying(): Boolean {
        return if (player != null) {
            (player!!.currentPosition > 0 && (isPaused() || isPlaying())) ||
                    (Util.list[2].visibility == View.VISIBLE)
        } else false
    }

    /**
     * Starts only while still at position 0. It captures the player reference before launching, so
     * the coroutine acts on the player current at call time.
     */
    private fun startPlayerWhenBannerReady(banner: Boolean) {
        if (currentPlaybackPosition() == 0L) {
            val exoPlayer = player
            CoroutineScope(Dispatchers.Main).launch {
                playerStart(exoPlayer, banner)
            }
        }
    }

    /**
     * The redirect request is made only while a player exists; a missing ad id is sent as the text
     * "null".
     */
    internal fun clickThrough(context: Context){
        CoroutineScope(Dispatchers.Main).launch {
            if (player != null) {
                ControllerInternalNetwork().getRedirectTokenResponse(
                    context,
                    adResponse?.ad?.id.toString()
                )
            }
        }
    }

    private fun playerStart(player: ExoPlayer?, banner: Boolean) {
        // The countdown text and progress bar are shown only while the position is still before
        // the skip delay.
        if (currentPlaybackPosition() < UtilPlayer.elapsedTimeUntilSkipAllowed) {
            Util.list[2].visibility = View.VISIBLE
            Util.progressBarList[0].visibility = View.VISIBLE
        }
        if (player != null && !player.playWhenReady) {
            player.playWhenReady = true
        }
    }

    /**
     * Records a pause reason and stops playback. The pause tracking event is sent only when this
     * is the sole recorded reason and playback has moved past 0. Example: backgrounding sends it
     * (size 1), then a volume drop adds a second reason without sending another.
     */
    internal fun pausePlayer(isInternal: Boolean, reason: PauseAdEnum = PauseAdEnum.PauseMethodCalled) {
        if (player != null){
            player?.playWhenReady = false
            AdPauseManager.addPauseReason(reason)

            CoroutineScope(Dispatchers.Main).launch {
                // The size check runs when the coroutine is dispatched, so it sees the reason list
                // as it is at that moment.
                if (AdPauseManager.pauseReasonSize() == 1 && player?.currentPosition != 0L) {
                    progressTracker.stopThread()
                    sendEvents(UtilPlayer.pauseTrackingEvent)
                }
            }


            evtavioPlugin.notifyAdPlayBackPaused(reason)
            CoroutineScope(Dispatchers.Main).launch {
                EventManager.adPlaybackPaused(
                    AdRequestCustomResults(
                        adPlaybackResult = AdPlaybackResult.PAUSED,
                        pauseReason = reason
                    )
                )
            }
            // Internal pauses abandon focus on backgrounding. They also skip a skippable ad, or
            // show the unmute prompt, when the minimize control is hidden, playback is paused and
            // volume is below the threshold. External pauses of a begun ad request audio focus
            // instead.
            if(isInternal){
                if(reason == PauseAdEnum.AppInBackground){
                    evtaVioApi.abandonAudioFocus()
                }
                if(Util.list[0].visibility == View.GONE && isPaused() &&
                    Util.currentVolume < Util.volumeThresholdForCurrentAd){
                    //Skippable Volume less than Minimum volume
                    if (EvtavioInstance.adType == Placement.SKIPPABLE) {
                        evtavioPlugin.skipAd()
                    }else {
                        UtilPlayer.toggleUnMutePrompt(
                            View.VISIBLE
                        ) //Volume less than Minimum volume
                    }
                }

            }else if(evtavioPlugin.hasAdBegunPlaying()){
                requestAudioFocus()
            }
        }
    }

    internal fun requestAudioFocus() {
        evtaVioApi.requestAudioFocus()
    }

    /**
     * UI and shared flags are reset on every call, even with no player. previousTrackingEvent is
     * reset so the next ad's first event is not dropped as a duplicate.
     */
    internal fun releasePlayer() {

        UtilPlayer.toggleUnMutePrompt(View.GONE)
        toggleNoAdUI(ToggleEnums.FALSE, null, EvtavioInstance.bannerType)
        AdPauseManager.pauseReasonList.clear()
        UtilPlayer.requestInProgress = false
        UtilPlayer.previousTrackingEvent = "previous"
        adStartNotified = false
        if (player != null) {
            // The tracker is stopped before player is cleared so no pending run reads a null
            // player.
            progressTracker.stopThread()
            player?.release()
            evtaVioApi.abandonAudioFocus()
            player = null
        }
    }

    /**
     * Starts or resumes playback while the app is in the foreground, unless the ad was paused through the pause method
     */
    internal fun resumeAdInternal(context: Context){
        // Acts only in the foreground. An explicit PauseMethodCalled reason blocks the resume;
        // otherwise all reasons are cleared and playback restarts. The resume bus event is raised
        // only for an ad that is already mid-play.
        if(ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)){
            Util.list[0].visibility = View.GONE
            if(!AdPauseManager.pauseReasonList.contains(PauseAdEnum.PauseMethodCalled)){
                AdPauseManager.pauseReasonList.clear()
                startPlayer(context)
                if(currentPlaybackPosition() > 0L){
                    evtavioPlugin.resumeAdEventBus()
                }
            }
        }
    }

    /**
     * Example: skip delay 5000 ms, progress 3000 ms and volume above threshold returns early. The
     * same progress with volume below threshold proceeds, but only a skippable ad that is playing
     * or paused is skipped.
     */
    internal fun skipAd(currentProgress: Long, adType: Placement, isPlaying: Boolean) {
        // Before the skip delay has passed, only a volume below the threshold allows skipping
        if (currentProgress < UtilPlayer.elapsedTimeUntilSkipAllowed &&
            !(Util.currentVolume < Util.volumeThresholdForCurrentAd)) {
            return
        }
        if (adType == Placement.SKIPPABLE && (isPlaying || isPaused())) {
            evtavioPlugin.notifyAdPlayBackSkipped()
            CoroutineScope(Dispatchers.Main).launch {
                // The skip event is sent before releasePlayer because sendEvents needs the player.
                sendEvents(UtilPlayer.skipTrackingEvent)
                EventManager.adPlaybackSkipped(
                    AdRequestCustomResults(
                        adPlaybackResult = AdPlaybackResult.SKIPPED
                    )
                )
                releasePlayer()
            }
        }
    }

    internal fun startPlayer(context: Context) {
        // Does nothing if there is no player or playback is already requested.
        if (player != null && !player!!.playWhenReady) {
            if (Util.list.size > 0 && player != null) {
                Util.list[0].visibility = View.GONE
                toggleNoAdUI(ToggleEnums.TRUE, context, EvtavioInstance.bannerType)
            }
            // The position is read before playback is requested so it decides between a first
            // start and a resume. A first start sends start and impression events; a resume
            // restarts the tracker and sends a resume event.
            val currentPosition = currentPlaybackPosition()
            requestAudioFocus()
            if (!player!!.playWhenReady) {
                player!!.playWhenReady = true
            }
            if(currentPosition == 0L) {
                CoroutineScope(Dispatchers.Main).launch {
                    sendEvents(UtilPlayer.startTrackingEvent)
                    sendEvents(UtilPlayer.impressionTrackingEvent)
                }
            }else {
                progressTracker.startThread()
                CoroutineScope(Dispatchers.Main).launch {
                    sendEvents(UtilPlayer.resumeTrackingEvent)
                }
            }
        }
    }

    /**
     * Sends a tracking event with the player's volume, the ad id and the session, skipping it when
     * no player exists or it matches the previous event case-insensitively.
     */
    suspend fun sendEvents(eventType: String){
        if(player != null && !eventType.equals(UtilPlayer.previousTrackingEvent, ignoreCase = true)){
            UtilPlayer.previousTrackingEvent = eventType
            Util.debugLogs("events_to_view", "$eventType is and ${UtilPlayer.previousTrackingEvent}")
            val eventDevice = EventDevice(false, player!!.volume)
            ControllerInternalNetwork().sendEvents(eventDevice, eventType,
                adResponse?.ad?.id.toString(), session)
        }

    }

    /**
     * TRUE shows the countdown and banner and may start playback; anything else hides every ad
     * view. A rewarded ad shows its duration. Other ads show the skip delay divided by
     * milliToSeconds, with the progress bar's max and progress both set to the delay over
     * milliSecondsDivisor, so it starts full.
     */
    internal fun toggleNoAdUI(
        toggle: ToggleEnums,
        context: Context? = null,
        bannerSize: BannerSize? = null
    ) {

        if (Util.list.size > 0) {
            if (ToggleEnums.TRUE == toggle) {
                if (EvtavioInstance.adType == Placement.REWARDED) {
                    try {
                        (Util.list[2] as TextView).text = audioAd?.duration?.toInt().toString()
                    }catch (e:Exception){
                        // On failure the text is left unchanged and the exception is only printed.
                        print(e)
                    }
                } else {
                    (Util.list[2] as TextView).text =
                        (UtilPlayer.elapsedTimeUntilSkipAllowed / UtilPlayer.milliToSeconds).toString()
                    (Util.progressBarList[0] as ProgressBar).max =
                        (UtilPlayer.elapsedTimeUntilSkipAllowed / Util.milliSecondsDivisor).toInt()
                    (Util.progressBarList[0] as ProgressBar).progress =
                        (UtilPlayer.elapsedTimeUntilSkipAllowed / Util.milliSecondsDivisor).toInt()
                }
                if (adResponse?.ad?.bannerImage.isNullOrEmpty()) {
                    Util.list[1].visibility = View.VISIBLE
                    startPlayerWhenBannerReady(false)// no banner image to show
                } else {
                    // context must be non-null whenever a banner image exists. With an image and a
                    // size other than these two, no banner is shown and playback is not started
                    // here.
                    if (bannerSize == BannerSize.MEDIUM_RECTANGLE) {
                        Util.downloadPhoto(
                            Util.bannerList[1],
                            context!!,
                            adResponse?.ad?.bannerImage.toString(),
                            Util.bannerList[1]
                        )
                        Util.bannerList[1].visibility = View.VISIBLE
                        startPlayerWhenBannerReady(false)
                    } else if (bannerSize == BannerSize.MOBILE_LEADERBOARD) {
                        Util.downloadPhoto(
                            Util.bannerList[0],
                            context!!,
                            adResponse?.ad?.bannerImage.toString(),
                            Util.bannerList[0]
                        )
                        Util.bannerList[0].visibility = View.VISIBLE
                        startPlayerWhenBannerReady(false)
                    }
                }
            } else {
                // INVISIBLE keeps this view's layout space, while the other views are removed with
                // GONE.
                Util.list[1].visibility = View.INVISIBLE
                Util.list[2].visibility = View.GONE
                Util.progressBarList[0].visibility = View.GONE
                Util.list[3].visibility = View.GONE
                Util.bannerList[0].visibility = View.GONE
                Util.bannerList[1].visibility = View.GONE
            }

        }
    }


}
