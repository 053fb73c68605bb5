/*
 * Runs a linear video ad through a LinearRenderer. It turns renderer events, collected on
 * Dispatchers.Main, into tracking calls, external link opens and LinearControllerEvent emissions.
 * showLinear sets the current media, builds a fresh tracker and click reporter, then loads and
 * plays it. A 500 ms progress loop, started on Resume, feeds onProgress, which toggles the timer,
 * close and skip controls and reports a one-time impression. saveState and restoreState carry the
 * media, position, visibility and learn-more flag across recreation.
 */
package mobi.renreria.sdk.internal.vast.render.linear

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import mobi.renreria.sdk.internal.common.ExternalLinkHandler
import mobi.renreria.sdk.internal.vast.model.SkipOffset.MillisSkipOffset
import mobi.renreria.sdk.internal.vast.model.SkipOffset.PercentSkipOffset
import mobi.renreria.sdk.internal.vast.render.AdMedia

internal class LinearControllerImpl(
    private val renderer: LinearRenderer,
    private val externalLinkHandler: ExternalLinkHandler,
) : LinearController {

    private val resolveLinearId: String?
        get() = currentLinear?.id

    /**
     * Flipped on each MuteClick and pushed to the renderer; showLinear does not reset it, so the
     * mute setting carries over to the next media.
     */
    private var muted = false
    /**
     * Set by SkipClick so that the next ReachedEnd emits no Complete and onProgress stops
     * reporting progress; cleared by ReachedEnd and by showLinear for new media.
     */
    private var skipRequested = false

    private var currentLinear: AdMedia? = null
    private var tracker: LinearTracker? = null
    private var clickTracker: LinearClickReporter? = null

    private var progressJob: Job? = null
    /**
     * Position at which the impression was reported for the current media; null means it has not
     * been reported yet.
     */
    private var lastProgressMillis: Int? = null

    /**
     * Leaves the renderer hidden with every overlay off before any media is shown.
     */
    init {
        renderer.setEnded(false)
        renderer.setTimerVisible(false)
        renderer.setCloseVisible(false)
        renderer.setSkipVisible(false)
        renderer.setMuted(muted)
        renderer.setLearnMoreVisible(false)
        renderer.showSkip()
        renderer.hide()
    }

    /**
     * Must be declared before the second init block, because initializers and init blocks run in
     * declaration order; destroy cancels it, which stops both the collector and any progress loop.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    init {
        scope.launch {
            renderer.event.collect { event ->
                when (event) {
                    // Does nothing when the media has no clickThroughUrl; the click is tracked
                    // before the link is opened.
                    LinearRendererEvent.ClickThrough -> {
                        currentLinear?.clickThroughUrl?.let {
                            tracker?.trackClickThrough(renderer.currentPosition(), resolveLinearId)
                            externalLinkHandler(it)
                            launchEvent(LinearControllerEvent.ClickThrough)
                        }
                    }
                    // Icon clicks are reported through the click reporter rather than the tracker
                    // and emit no controller event.
                    LinearRendererEvent.IconClick -> {
                        currentLinear?.creative?.iconClickUrl?.let {
                            clickTracker?.reportIconClick(renderer.currentPosition(), resolveLinearId)
                            externalLinkHandler(it)
                        }
                    }
                    // Cancelling the loop stops progress reports while paused; Resume starts a new
                    // loop.
                    LinearRendererEvent.Pause -> {
                        tracker?.trackPause(renderer.currentPosition(), resolveLinearId)
                        progressJob?.cancel()
                    }
                    LinearRendererEvent.Resume -> {
                        tracker?.trackResume(renderer.currentPosition(), resolveLinearId)
                        startProgressLoop()
                    }
                    LinearRendererEvent.SkipClick -> {
                        skipRequested = true
                        tracker?.trackSkip(renderer.currentPosition(), resolveLinearId)
                        // Seeking to the duration moves playback to the end; if the renderer then
                        // raises ReachedEnd, that handler sees skipRequested and emits only the
                        // Skip event, not Complete.
                        renderer.seekTo(renderer.durationMillis())
                        launchEvent(LinearControllerEvent.Skip)
                    }
                    LinearRendererEvent.ReachedEnd -> {
                        // A final onProgress at the end position shows the close control and hides
                        // the timer and skip control.
                        onProgress(renderer.currentPosition(), renderer.durationMillis())
                        if (!skipRequested) {
                            launchEvent(LinearControllerEvent.Complete)
                        }
                        skipRequested = false
                    }
                    LinearRendererEvent.MuteClick -> {
                        muted = !muted
                        tracker?.let {
                            if (muted) {
                                it.trackMute(renderer.currentPosition(), resolveLinearId)
                            } else {
                                it.trackUnmute(renderer.currentPosition(), resolveLinearId)
                            }
                        }
                        renderer.setMuted(muted)
                    }
                    LinearRendererEvent.ReplayClick -> {
                        replay()
                    }
                    LinearRendererEvent.DismissClick -> {
                        tracker?.trackDismiss()
                        launchEvent(LinearControllerEvent.Dismiss)
                    }
                    LinearRendererEvent.Error -> {
                        launchEvent(LinearControllerEvent.Error)
                    }
                    else -> {}
                }
            }
        }
    }

    override fun destroy() {
        // The scope is cancelled first, so no collected event or progress tick reaches the
        // renderer after it is destroyed.
        scope.cancel()
        renderer.destroy()
    }

    /**
     * Created with no replay, so an event emitted while nobody collects is lost.
     */
    private val eventFlow = MutableSharedFlow<LinearControllerEvent>()

    override val event: Flow<LinearControllerEvent> = eventFlow

    /**
     * Set true by showLinear and false by hide; saveState stores it as the shown flag.
     */
    private val visibleFlow = MutableStateFlow(false)

    override val visibleState: StateFlow<Boolean> = visibleFlow

    /**
     * Returns null when no media was ever shown; the tracker's saved playback state wins over the
     * one the media arrived with.
     */
    override suspend fun saveState(): LinearSavedState? {
        val linear = currentLinear ?: return null
        val playbackState = tracker?.saveState() ?: linear.playbackState
        val creative = linear.creative
        // The creative carries its click reporter's checkpoint when one was produced.
        val creativeState = if (creative != null) {
            clickTracker?.saveState()?.let { checkpoint ->
                creative.copy(
                    checkpointPositionMillis = checkpoint.positionMillis,
                    checkpointTimeMillis = checkpoint.timeMillis,
                )
            } ?: creative
        } else {
            null
        }
        return LinearSavedState(
            linear.copy(
                playbackState = playbackState,
                creative = creativeState,
            ),
            renderer.currentPosition(),
            visibleState.value,
            renderer.isLearnMoreEnabled(),
        )
    }

    /**
     * Tells the tracker the position before rewinding; it keeps the existing tracker and reporter
     * and always returns true.
     */
    private suspend fun replay(): Boolean {
        tracker?.onReplay(renderer.currentPosition(), resolveLinearId)

        renderer.seekTo(0)
        renderer.show()
        renderer.play()

        return true
    }

    private suspend fun startProgressLoop() {
        // Cancelling any earlier job keeps at most one loop running; the first tick comes 500 ms
        // after start and then every 500 ms until cancelled.
        progressJob?.cancel()
        progressJob = scope.launch {
            delay(500)
            while (true) {
                onProgress(renderer.currentPosition(), renderer.durationMillis())
                delay(500)
            }
        }
    }

    /**
     * Emits in its own coroutine so the event handler does not wait on collectors.
     */
    private fun launchEvent(event: LinearControllerEvent) = scope.launch {
        eventFlow.emit(event)
    }

    override suspend fun showLinear(
        linear: AdMedia,
        isLearnMoreEnabled: Boolean,
    ): Boolean {
        renderer.reset()
        visibleFlow.value = true

        // Equal media replays without rebuilding trackers, so its impression and progress state
        // stay as they were.
        if (linear == currentLinear) {
            return replay()
        }

        currentLinear = linear
        lastProgressMillis = null
        skipRequested = false
        tracker = LinearTracker.forPlayback(linear.playbackState)
        val creative = linear.creative
        clickTracker = LinearClickReporter(creative?.clickThroughUrl, creative?.clickTrackingUrl)

        // On a failed load it returns false, but visibleFlow stays true and the new trackers are
        // kept.
        if (!renderer.load(linear.file)) {
            return false
        }

        if (creative != null) {
            renderer.attachCreative(
                creative.resource,
                creative.width,
                creative.height,
            )
        }

        renderer.setLearnMoreVisible(isLearnMoreEnabled)
        renderer.show()
        renderer.play()

        return true
    }

    override fun hide() {
        // The reset runs later on the main dispatcher, after hide has returned.
        scope.launch {
            renderer.reset()
        }
        visibleFlow.value = false
        renderer.hide()
    }

    private fun onProgress(position: Int, duration: Int) {
        if (!skipRequested) {
            tracker?.progress(resolveLinearId, position, duration)
        }
        // Example: duration 30000 with a PercentSkipOffset of 25 shows the skip control once
        // position reaches 7500.
        val completed = position >= duration
        renderer.setTimerVisible(!completed)
        renderer.setCloseVisible(completed)
        renderer.setEnded(completed)

        // The percent is read only when playback is not complete; a zero duration makes any
        // non-negative position complete, so the division by zero never reaches a comparison.
        val percent = position.toDouble() / duration * 100
        if (completed) {
            renderer.setSkipVisible(false)
        } else {
            when (val skipOffset = currentLinear?.skipOffset) {
                is PercentSkipOffset -> {
                    renderer.setSkipVisible(percent >= skipOffset.percent)
                }
                is MillisSkipOffset -> {
                    renderer.setSkipVisible(position >= skipOffset.millis)
                }
                else -> {}
            }
        }

        val creative = currentLinear?.creative ?: return
        // Completion clears the impression marker, so the same media played again reports its
        // impression again.
        if (completed) {
            lastProgressMillis = null
            renderer.showSkip()
            return
        }
        val skipOffset = creative.skipOffset
        val delayMillis = creative.progressDelayMillis
        val lastProgress = lastProgressMillis
        // After the impression, showSkip is called on every tick once the delay has passed; for
        // example, an impression at 5000 with a 3000 delay triggers it from position 8000 on.
        if (lastProgress != null && delayMillis != null && position >= lastProgress + delayMillis) {
            renderer.showSkip()
            return
        }
        // The impression is reported once, when the creative's offset is first reached.
        if (lastProgress != null) return
        // With no creative skip offset, the impression is reported on the first tick.
        val shouldReportImpression = when (skipOffset) {
            is PercentSkipOffset -> percent >= skipOffset.percent
            is MillisSkipOffset -> position >= skipOffset.millis
            else -> true
        }
        if (!shouldReportImpression) return
        renderer.isTimerVisible()
        clickTracker?.reportImpression(position, resolveLinearId)
        lastProgressMillis = position
    }

    override suspend fun restoreState(state: LinearSavedState?) {
        state ?: return
        // Shown state goes through showLinear and then seeks to the saved position; hidden state
        // only rebuilds the trackers and loads the file, ignoring the load result, without showing
        // or playing it.
        if (state.isShown) {
            showLinear(state.linear, state.learnMore)
            renderer.seekTo(state.position)
        } else {
            currentLinear = state.linear
            tracker = LinearTracker.forPlayback(state.linear.playbackState)
            val creative = state.linear.creative
            clickTracker = LinearClickReporter(creative?.clickThroughUrl, creative?.clickTrackingUrl)
            renderer.load(state.linear.file)
            if (creative != null) {
                renderer.attachCreative(
                    creative.resource,
                    creative.width,
                    creative.height,
                )
            }
        }
    }
}
