/*
 * Plays a single video file through a media2 MediaPlayer shown in a VideoView, with overlay
 * buttons, a progress bar and an icon web view laid out in a ConstraintLayout. Player callbacks
 * and button clicks become LinearRendererEvent values emitted on one shared flow, and that same
 * flow drives playingState and the progress-bar loop. Callers load a file with loadFile,
 * optionally an icon with loadIcon, then control playback with resume, pause and seekTo. The last
 * of those commands also decides whether host lifecycle pauses and resumes touch the player.
 * destroy must come last, since it cancels the coroutine scope and closes the player.
 */
package mobi.renreria.sdk.internal.vast.render.linear

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.media.AudioAttributesCompat
import androidx.media2.common.BaseResult
import androidx.media2.common.MediaItem
import androidx.media2.common.SessionPlayer
import androidx.media2.common.UriMediaItem
import androidx.media2.player.MediaPlayer
import androidx.media2.player.PlaybackParams
import androidx.media2.widget.VideoView

import java.io.File

import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

import mobi.renreria.sdk.R
import mobi.renreria.sdk.internal.common.BaseWebView
import mobi.renreria.sdk.internal.common.dpToPx
import mobi.renreria.sdk.internal.common.onClick
import mobi.renreria.sdk.internal.ui.ViewEffects
import mobi.renreria.sdk.internal.vast.model.VastResource
import mobi.renreria.sdk.internal.vast.render.CompanionWebViewFactory

class LinearRendererImpl(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs), LinearRenderer
{
    // Every coroutine here, including event emits and the progress loop, runs on the main thread,
    // so view updates inside them need no thread switch; destroy cancels this scope.
    private val scope = CoroutineScope(Dispatchers.Main)

    // Has no replay or buffer, so emit suspends until the current collectors take the event, and
    // an event emitted while nobody collects is lost.
    private val mutableEvents = MutableSharedFlow<LinearRendererEvent>()
    override val event: Flow<LinearRendererEvent>
        get() = events

    private val events = mutableEvents
    // Only Pause and Resume affect it: Resume maps to true, Pause to false, and it starts as
    // false. Eager sharing makes it collect from construction onward, so it stays a subscriber of
    // events for the renderer's whole life.
    override val playingState: StateFlow<Boolean> = events
        .filter { it == LinearRendererEvent.Pause || it == LinearRendererEvent.Resume }
        .map { it == LinearRendererEvent.Resume }
        .stateIn(scope, SharingStarted.Eagerly, false)

    // Null when the context is not a LifecycleOwner; then host pauses and resumes never reach the
    // player.
    private val lifecycle = (context as? LifecycleOwner)?.lifecycle

    private val player: MediaPlayer

    private val playerCallback = object : MediaPlayer.PlayerCallback() {
        override fun onError(mp: MediaPlayer, item: MediaItem, what: Int, extra: Int) {
            super.onError(mp, item, what, extra)
            postEventAsync(LinearRendererEvent.Error)
        }

        override fun onPlaybackCompleted(player: SessionPlayer) {
            super.onPlaybackCompleted(player)
            postEventAsync(LinearRendererEvent.ReachedEnd)
            // Clearing the command keeps the lifecycle observer from restarting finished content
            // when the host resumes.
            currentCommand = null
        }

        override fun onPlayerStateChanged(player: SessionPlayer, playerState: Int) {
            super.onPlayerStateChanged(player, playerState)
            // Only the paused, playing and error states produce events; idle and any other state
            // are ignored.
            val event = when (playerState) {
                SessionPlayer.PLAYER_STATE_PAUSED -> LinearRendererEvent.Pause
                SessionPlayer.PLAYER_STATE_PLAYING -> LinearRendererEvent.Resume
                SessionPlayer.PLAYER_STATE_ERROR -> LinearRendererEvent.Error
                else -> null
            }
            if (event != null)
                postEventAsync(event)
        }
    }
    private val mainExecutor = ContextCompat.getMainExecutor(context)

    private val dismissButton: AppCompatImageButton
    private val replayButton: AppCompatImageButton
    private val muteButton: AppCompatImageButton
    private val skipButton: AppCompatImageButton
    private val progressBar: ProgressBar
    private val learnMoreButton: AppCompatImageButton
    private val iconWebView: BaseWebView

    private var learnMoreEnabled = false
    override val isLearnMoreEnabled: Boolean
        get() = learnMoreEnabled

    override val positionMillis: Int
        get() = player.currentPosition.toInt()
    override val durationMillis: Int
        get() = player.duration.toInt()

    // Follows the host's lifecycle, pausing and resuming playback that was started by a command
    private val lifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun pause() {
            // Acts only when the last caller command was Resume, so content the caller paused
            // stays paused. The command is left as Resume, so ON_RESUME restarts playback.
            if (currentCommand == PlaybackCommand.Resume)
                scope.launch { pauseAndAwait() }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun resume() {
            if (currentCommand == PlaybackCommand.Resume)
                scope.launch { playAndAwait() }
        }
    }

    private var progressJob: Job? = null
    // The last command given through resume or pause; it is null before any command and after
    // playback completes.
    private var currentCommand: PlaybackCommand? = null

    init {
        // The views fetched with !! must exist in this layout, or construction throws; the video
        // view and click zone may be absent.
        inflate(context, R.layout.view_linear_renderer, this)
        lifecycle?.addObserver(lifecycleObserver)

        val input = PlaybackParams.Builder()
            .setAudioFallbackMode(PlaybackParams.AUDIO_FALLBACK_MODE_DEFAULT)
            .setSpeed(1.0f)
            .build()
        val audioAttributes = AudioAttributesCompat.Builder()
            .setUsage(AudioAttributesCompat.USAGE_MEDIA)
            .setContentType(AudioAttributesCompat.CONTENT_TYPE_MOVIE)
            .build()

        player = MediaPlayer(context)
        player.setPlaybackParams(input)
        player.setAudioAttributes(audioAttributes)
        // Callbacks run on the main executor, the same thread the scope uses.
        player.registerPlayerCallback(mainExecutor, playerCallback)

        val videoView = findViewById<VideoView>(R.id.videoView)
        videoView?.setPlayer(player)

        findViewById<FrameLayout>(R.id.videoViewClickZone)?.setOnClickListener {
            postEventAsync(LinearRendererEvent.ClickThrough)
        }

        dismissButton = findViewById<AppCompatImageButton>(R.id.dismissButton)!!
        dismissButton.setOnClickListener { postEventAsync(LinearRendererEvent.DismissClick) }
        replayButton = findViewById<AppCompatImageButton>(R.id.replayButton)!!
        replayButton.setOnClickListener { postEventAsync(LinearRendererEvent.ReplayClick) }
        muteButton = findViewById<AppCompatImageButton>(R.id.muteButton)!!
        muteButton.setOnClickListener { postEventAsync(LinearRendererEvent.MuteClick) }
        skipButton = findViewById<AppCompatImageButton>(R.id.skipButton)!!
        skipButton.setOnClickListener { postEventAsync(LinearRendererEvent.SkipClick) }

        progressBar = findViewById<ProgressBar>(R.id.progressBar)!!

        learnMoreButton = findViewById<AppCompatImageButton>(R.id.learnMoreButton)!!
        learnMoreButton.setOnClickListener {
            postEventAsync(LinearRendererEvent.ClickThrough)
        }

        // Progress is shown and updated only while playing
        scope.launch {
            events.filter { it == LinearRendererEvent.Pause || it == LinearRendererEvent.Resume }
                .collect {
                    if (it == LinearRendererEvent.Pause)
                        stopProgressUpdates()
                    else startProgressUpdates()
                }
        }
        // Created hidden; showIcon makes it visible once loadIcon has sized and bound it.
        val webView = CompanionWebViewFactory.create(context)
        webView.onClick {
            postEventAsync(LinearRendererEvent.IconClick)
        }
        webView.id = ViewCompat.generateViewId()
        addView(webView)
        webView.visibility = View.GONE

        // Cloning keeps the constraints from the inflated layout, then places the icon 6 dp past
        // the progress bar's end and 6 dp above its top.
        val layoutSet = ConstraintSet()
        layoutSet.clone(this)
        val webViewMargin = context.dpToPx(6)
        layoutSet.connect(webView.id, ConstraintSet.START, progressBar.id, ConstraintSet.END, webViewMargin)
        layoutSet.connect(webView.id, ConstraintSet.BOTTOM, progressBar.id, ConstraintSet.TOP, webViewMargin)
        layoutSet.applyTo(this)
        iconWebView = webView
    }

    private fun startProgressUpdates() {
        // Cancelling first keeps a single update loop alive even when Resume arrives twice in a
        // row.
        stopProgressUpdates()
        progressBar.visibility = View.VISIBLE
        progressJob = scope.launch {
            delay(500)
            while (true) {
                // Percent played, e.g. 15000 of 30000 ms gives 50. A duration of 0 makes the
                // division NaN or Infinity, which toInt turns into 0 or Int.MAX_VALUE.
                progressBar.progress = (positionMillis.toDouble() / durationMillis * 100).toInt()
                delay(500)
            }
        }
    }

    private fun stopProgressUpdates() {
        progressJob?.cancel()
        // While paused the bar is hidden rather than frozen.
        progressBar.visibility = View.GONE
    }

    override fun destroy() {
        // Cancelling the scope first stops the progress loop and any pending emits before the
        // player is released; the renderer cannot be reused after this.
        scope.cancel()
        lifecycle?.removeObserver(lifecycleObserver)
        // Detaches the callback before the player is closed.
        player.unregisterPlayerCallback(playerCallback)
        player.close()
        iconWebView.destroy()
    }

    // Resumes once preparation completes, returning true only when prepare succeeded; a prepare
    // cancelled by close() counts as failed.
    override suspend fun loadFile(file: File) = suspendCoroutine<Boolean> {
        val uri = Uri.fromFile(file)
        player.setMediaItem(UriMediaItem.Builder(uri).build())
        val future = player.prepare()
        future.addListener({
            // The listener runs only once the future is done, so get() returns without blocking.
            it.resumeWith(Result.success(!future.isCancelled && future.get().resultCode == BaseResult.RESULT_SUCCESS))
        }, mainExecutor)
    }

    override suspend fun loadIcon(resource: VastResource, iconWidthPx: Int, iconHeightPx: Int): Boolean {
        val layoutSet = ConstraintSet()
        layoutSet.clone(this)
        // Both sizes pass through dpToPx before they are used for the constraints and for binding.
        val webViewWidth = context.dpToPx(iconWidthPx)
        val webViewHeight = context.dpToPx(iconHeightPx)
        layoutSet.constrainWidth(iconWebView.id, webViewWidth)
        layoutSet.constrainHeight(iconWebView.id, webViewHeight)
        layoutSet.applyTo(this)
        CompanionWebViewFactory.bind(iconWebView, resource, webViewWidth, webViewHeight)
        // Returns true whatever the binding does.
        return true
    }

    override fun show() {
        visibility = View.VISIBLE
    }

    override fun hide() {
        visibility = View.GONE
    }

    override fun showIcon(): Boolean {
        iconWebView.visibility = View.VISIBLE
        return true
    }

    override fun hideIcon() {
        iconWebView.visibility = View.GONE
    }

    override fun setDismissVisible(value: Boolean) {
        dismissButton.visibility = if (value) View.VISIBLE else View.GONE
    }

    override fun setReplayVisible(value: Boolean) {
        replayButton.visibility = if (value) View.VISIBLE else View.GONE
    }

    override fun setMuted(value: Boolean) {
        muteButton.setImageResource(if (value) R.drawable.baseline_volume_off_white_24 else R.drawable.baseline_volume_up_white_24)
        // Volume 0 silences playback without pausing it; 1 restores full player volume.
        player.setPlayerVolume(if (value) 0f else 1f)
    }

    override fun setMuteVisible(value: Boolean) {
        muteButton.visibility = if (value) View.VISIBLE else View.GONE
    }

    override fun setSkipVisible(value: Boolean) {
        skipButton.visibility = if (value) View.VISIBLE else View.GONE
    }

    override fun setLearnMoreEnabled(value: Boolean) {
        learnMoreEnabled = value
        // Enabling shows the button through ViewEffects; disabling hides it directly.
        if (isLearnMoreEnabled)
            ViewEffects.show(learnMoreButton)
        else learnMoreButton.visibility = View.GONE
    }

    // Resumes with true once the pause future completes, whatever its result code; playAndAwait
    // and seekTo follow the same pattern.
    private suspend fun pauseAndAwait() = suspendCoroutine<Boolean> {
        player.pause().addListener({
            it.resumeWith(Result.success(true))
        }, mainExecutor)
    }

    private suspend fun playAndAwait() = suspendCoroutine<Boolean> {
        player.play().addListener({
            it.resumeWith(Result.success(true))
        }, mainExecutor)
    }

    override suspend fun resume(): Boolean {
        val resumeSuccess = playAndAwait()
        // Recorded only after play completes, so the lifecycle observer sees Resume only for
        // playback the caller started.
        currentCommand = PlaybackCommand.Resume
        return resumeSuccess
    }

    override suspend fun pause(): Boolean {
        val pauseSuccess = pauseAndAwait()
        currentCommand = PlaybackCommand.Pause
        return pauseSuccess
    }

    // SEEK_CLOSEST asks for the frame nearest the position, not just the nearest sync frame.
    override suspend fun seekTo(positionMillis: Int) = suspendCoroutine<Boolean> {
        player.seekTo(positionMillis.toLong(), MediaPlayer.SEEK_CLOSEST).addListener({
            it.resumeWith(Result.success(true))
        }, mainExecutor)
    }

    // Tracks caller commands only; pauses driven by the lifecycle never change currentCommand.
    private enum class PlaybackCommand {
        Resume,
        Pause
    }

    // Launching one coroutine per event keeps player callbacks and click listeners from
    // suspending; after the scope is cancelled, nothing more is emitted.
    private fun postEventAsync(event: LinearRendererEvent) = scope.launch {
        mutableEvents.emit(event)
    }
}
