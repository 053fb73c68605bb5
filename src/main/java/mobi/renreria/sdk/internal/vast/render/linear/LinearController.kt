/*
 * Defines how the linear video is played: a LinearController drives a LinearRenderer view and
 * reports LinearControllerEvents, and its state is saved as LinearSavedState. LinearTracker sends
 * the video's event URLs from an AdPlaybackState and advances that state on each progress call, so
 * one-time events are sent once. LinearClickReporter sends the icon's view and click URLs, and
 * records the position and time of its latest view report.
 */
package mobi.renreria.sdk.internal.vast.render.linear

import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import mobi.renreria.sdk.internal.common.Destroyable
import mobi.renreria.sdk.internal.vast.VastServiceLocator
import mobi.renreria.sdk.internal.vast.model.SkipOffset
import mobi.renreria.sdk.internal.vast.model.VastResource
import mobi.renreria.sdk.internal.vast.render.AdMedia
import mobi.renreria.sdk.internal.vast.render.AdPlaybackState

/** Plays the linear video through a [LinearRenderer]. */
interface LinearController : Destroyable {
    val event: Flow<LinearControllerEvent>
    val visibleState: StateFlow<Boolean>
    /**
     * Derived from visibleState each time it is collected, so it has no value of its own to read.
     */
    val hiddenState: Flow<Boolean> get() = visibleState.map { !it }

    suspend fun showLinear(linear: AdMedia, isLearnMoreEnabled: Boolean): Boolean
    /**
     * A default that calls showLinear, so an implementation needs to override only showLinear.
     */
    suspend fun show(linear: AdMedia, isLearnMoreEnabled: Boolean): Boolean = showLinear(linear, isLearnMoreEnabled)
    fun hide()
    suspend fun saveState(): LinearSavedState?
    suspend fun restoreState(state: LinearSavedState?)
}

enum class LinearControllerEvent { ClickThrough, Skip, Complete, Dismiss, Error }

/** The video, its position, whether it is on screen and whether "learn more" is offered. */
data class LinearSavedState(
    val media: AdMedia,
    val position: Int,
    val adCompleted: Boolean,
    val hasClick: Boolean,
) {
    val linear: AdMedia get() = media
    /**
     * isShown returns adCompleted and learnMore returns hasClick, both unchanged.
     */
    val isShown: Boolean get() = adCompleted
    val learnMore: Boolean get() = hasClick
}

/** The video view. */
interface LinearRenderer : Destroyable {
    val event: Flow<LinearRendererEvent>
    val playingState: StateFlow<Boolean>
    val isLearnMoreEnabled: Boolean
    val positionMillis: Int
    val durationMillis: Int

    suspend fun loadFile(file: File): Boolean
    suspend fun loadIcon(resource: VastResource, iconWidthPx: Int, iconHeightPx: Int): Boolean
    fun show()
    fun hide()
    fun showIcon(): Boolean
    fun hideIcon()
    fun setDismissVisible(value: Boolean)
    fun setReplayVisible(value: Boolean)
    fun setMuted(value: Boolean)
    fun setMuteVisible(value: Boolean)
    fun setSkipVisible(value: Boolean)
    fun setLearnMoreEnabled(value: Boolean)
    suspend fun resume(): Boolean
    suspend fun pause(): Boolean
    suspend fun seekTo(positionMillis: Int): Boolean
}

enum class LinearRendererEvent { ClickThrough, IconClick, Pause, Resume, SkipClick, ReachedEnd, MuteClick, ReplayClick, DismissClick, Error }

// The controller's names for the renderer's members.
internal fun LinearRenderer.currentPosition(): Int = positionMillis
internal fun LinearRenderer.durationMillis(): Int = durationMillis
internal fun LinearRenderer.isLearnMoreEnabled(): Boolean = isLearnMoreEnabled
internal suspend fun LinearRenderer.load(file: File): Boolean = loadFile(file)
internal suspend fun LinearRenderer.attachCreative(resource: VastResource, width: Int, height: Int) =
    loadIcon(resource, width, height)
internal suspend fun LinearRenderer.play(): Boolean = resume()
internal fun LinearRenderer.setLearnMoreVisible(value: Boolean) = setLearnMoreEnabled(value)
internal fun LinearRenderer.setCloseVisible(value: Boolean) = setDismissVisible(value)
/** An ended video offers replay. */
internal fun LinearRenderer.setEnded(value: Boolean) = setReplayVisible(value)
/** The mute button stands beside the timer (progress bar), which shows itself while playing. */
internal fun LinearRenderer.setTimerVisible(value: Boolean) = setMuteVisible(value)
/** Once the icon's time is over (or the video ended) the icon leaves the video. */
internal fun LinearRenderer.showSkip() = hideIcon()
/** The icon's offset is reached: it goes on screen. */
internal fun LinearRenderer.isTimerVisible(): Boolean = showIcon()
/** Stops playback before the renderer takes another video or hides. */
internal suspend fun LinearRenderer.reset() {
    // pause is called only while playingState is true, so calling reset on a renderer that is not
    // playing does nothing.
    if (playingState.value) pause()
}
internal fun LinearRenderer.mutedFlow(): Flow<Boolean> = playingState

/** Fires the video's tracking URLs; one-time events are emptied once fired. */
internal class LinearTracker private constructor(private var state: AdPlaybackState) {
    /**
     * Looked up through VastServiceLocator on each use rather than kept from construction.
     */
    private val tracker get() = VastServiceLocator.vastTracker

    /**
     * Empty lists are skipped, so an event that was already sent and emptied sends nothing. The
     * position goes in as contentPlayHead to fill [CONTENTPLAYHEAD].
     */
    private fun fire(urls: List<String>, position: Int?) {
        if (urls.isNotEmpty()) tracker.track(urls, contentPlayHead = position)
    }

    /**
     * Unlike progress, these methods send their list without emptying it, so a repeated pause,
     * mute, skip or replay sends the same URLs again.
     */
    fun trackClickThrough(position: Int, id: String?) = fire(state.clickTrackers, position)
    fun trackPause(position: Int, id: String?) = fire(state.pause, position)
    fun trackResume(position: Int, id: String?) = fire(state.resume, position)
    fun trackSkip(position: Int, id: String?) = fire(state.skip, position)
    fun trackMute(position: Int, id: String?) = fire(state.mute, position)
    fun trackUnmute(position: Int, id: String?) = fire(state.unMute, position)
    /**
     * No position is passed, so [CONTENTPLAYHEAD] in the closeLinear URLs is left unfilled.
     */
    fun trackDismiss() = fire(state.closeLinear, null)
    fun onReplay(position: Int, id: String?) = fire(state.rewind, position)

    fun progress(id: String?, position: Int, duration: Int) {
        // A zero or negative duration returns before anything is sent, which also keeps the
        // division below away from zero.
        if (duration <= 0) return
        // Example: position 12000 of duration 40000 gives 30.0, so on that call firstQuartile is
        // sent and midpoint waits.
        val percent = position.toDouble() / duration * 100
        // Works on a local copy and stores it in state only at the end. Each list it sends is
        // emptied in the copy, so later calls cannot send it again.
        var s = state
        // Any non-negative position sends creativeView and start together, and since both are then
        // emptied this happens only on the first such call.
        if (position >= 0) {
            fire(s.creativeView + s.start, position)
            s = s.copy(creativeView = emptyList(), start = emptyList())
        }
        if (percent >= 25) { fire(s.firstQuartile, position); s = s.copy(firstQuartile = emptyList()) }
        if (percent >= 50) { fire(s.midpoint, position); s = s.copy(midpoint = emptyList()) }
        if (percent >= 75) { fire(s.thirdQuartile, position); s = s.copy(thirdQuartile = emptyList()) }
        // complete is checked on the raw position rather than the percentage, so it is sent only
        // once position reaches duration.
        if (position >= duration) { fire(s.complete, position); s = s.copy(complete = emptyList()) }
        // Each progress tracker is due or later depending on its offset kind: milliseconds are
        // compared with position and percent with the computed percentage. Only the later ones are
        // kept. Example: at 12000 ms and 30 percent, a 10000 ms tracker and a 25 percent tracker
        // are sent, and a 50 percent tracker stays.
        val (due, later) = s.progressTrackers.partition { tracker ->
            when (val offset = tracker.offset) {
                is SkipOffset.MillisSkipOffset -> position >= offset.millis
                is SkipOffset.PercentSkipOffset -> percent >= offset.percent
            }
        }
        fire(due.map { it.url }, position)
        state = s.copy(progressTrackers = later)
    }

    /**
     * Returns the advanced state: one-time lists already sent are empty and progress trackers
     * already due are removed.
     */
    fun saveState(): AdPlaybackState = state

    companion object {
        /**
         * The constructor is private, so this is the only way to make a tracker.
         */
        fun forPlayback(state: AdPlaybackState) = LinearTracker(state)
    }
}

/** Fires the icon's view and click URLs. */
internal class LinearClickReporter(
    private val clickThroughUrl: String?,
    private val clickTrackingUrls: List<String>?,
    private val viewTrackingUrls: List<String> = emptyList(),
) {
    /**
     * Null until the first reportImpression, and replaced on every later one.
     */
    private var checkpoint: Checkpoint? = null

    fun reportImpression(position: Int, id: String?) {
        // The checkpoint is recorded before any URLs are sent, and it is recorded even when there
        // are no view URLs.
        checkpoint = Checkpoint(position, System.currentTimeMillis())
        if (viewTrackingUrls.isNotEmpty()) VastServiceLocator.vastTracker.track(viewTrackingUrls, contentPlayHead = position)
    }

    fun reportIconClick(position: Int, id: String?) {
        // A null or empty click list sends nothing; otherwise every call sends the same URLs
        // again.
        clickTrackingUrls?.takeIf { it.isNotEmpty() }?.let {
            VastServiceLocator.vastTracker.track(it, contentPlayHead = position)
        }
    }

    fun saveState(): Checkpoint? = checkpoint

    class Checkpoint(val positionMillis: Int, val timeMillis: Long)
}
