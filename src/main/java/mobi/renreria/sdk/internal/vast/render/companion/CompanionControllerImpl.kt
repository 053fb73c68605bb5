/*
 * Sits between a companion renderer and the rest of the player. It turns the renderer's taps into
 * controller events, binds and shows a companion while firing impression and click tracking, and
 * saves and restores what was on screen. From construction until destroy cancels it, one
 * main-dispatcher coroutine collects renderer events. The companion, tracker and shown fields are
 * set by show, restoreState and hide, and are read by saveState and the click handler.
 */
package mobi.renreria.sdk.internal.vast.render.companion

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import mobi.renreria.sdk.internal.common.ExternalLinkHandler
import mobi.renreria.sdk.internal.vast.render.CompanionData

internal class CompanionControllerImpl(
    private val renderer: CompanionRenderer,
    private val externalLinkHandler: ExternalLinkHandler
) : CompanionController {

    /**
     * This is the last companion given to show or restoreState. While it is null, saveState
     * returns null and click-throughs are ignored.
     */
    private var companion: CompanionData? = null
    private var tracker: CompanionTracker? = null

    /**
     * Set true by a successful show and false by hide. It is saved so that restoreState knows
     * whether to display the companion again.
     */
    private var shown = false

    private val scope = CoroutineScope(Dispatchers.Main)

    private val mutableEvents = MutableSharedFlow<CompanionControllerEvent>()
    override val event: Flow<CompanionControllerEvent> = mutableEvents

    init {
        renderer.setDismissVisible(true)
        renderer.setReplayVisible(true)

        scope.launch {
            renderer.event.collect { event ->
                when(event) {
                    CompanionRendererEvent.ReplayClick -> {
                        sendEvent(CompanionControllerEvent.WantReplay)
                    }

                    CompanionRendererEvent.DismissClick -> {
                        sendEvent(CompanionControllerEvent.Dismiss)
                    }

                    CompanionRendererEvent.Error -> {
                        sendEvent(CompanionControllerEvent.Error)
                    }

                    CompanionRendererEvent.ClickThrough -> {
                        // A click-through is dropped if there is no companion or no click URL.
                        // Otherwise the click is tracked before the link opens, and then the event
                        // is emitted.
                        companion?.clickThroughUrl?.let { clickThroughUrl ->
                            tracker?.trackClick()
                            externalLinkHandler.invoke(clickThroughUrl)
                            sendEvent(CompanionControllerEvent.ClickThrough)
                        }
                    }

                    else -> {}
                }
            }
        }
    }

    override fun destroy() {
        scope.cancel()
        renderer.destroy()
    }

    override suspend fun saveState(): CompanionState? {
        val companion = companion ?: return null

        val loadedTracker = tracker?.saveState()

        return CompanionState(
            companion = companion.copy(
                trackingUrls = loadedTracker?.trackingUrls ?: emptyList(),
                errorUrls = loadedTracker?.errorUrls ?: emptyList()
            ),
            shown = shown
        )
    }

    /**
     * Each emit runs in its own coroutine, so the renderer collector is never held up. With the
     * flow's default settings, an event emitted while no one is subscribed is lost.
     */
    private fun sendEvent(event: CompanionControllerEvent) = scope.launch {
        mutableEvents.emit(event)
    }

    override suspend fun show(companion: CompanionData): Boolean {
        // Comparing with equals skips rebinding identical content, but a new impression is still
        // counted.
        if(this.companion == companion) {
            renderer.show()
            tracker?.trackImpression()
            shown = true

            return true
        }
        this.companion = companion

        tracker = CompanionTracker(
            trackingUrls = companion.trackingUrls,
            errorUrls = companion.errorUrls
        )

        // The companion is shown and tracked only when bind succeeds. On failure it stays stored
        // with a fresh tracker, and false is returned.
        val renderResult = renderer.bind(
            resource = companion.resource,
            companionWidthPx = companion.width,
            companionHeightPx = companion.height
        )

        if (renderResult) {
            renderer.show()

            tracker?.trackImpression()
            shown = true
        }

        return renderResult
    }

    override fun hide() {
        this.shown = false
        renderer.hide()
    }

    override suspend fun restoreState(state: CompanionState?) {
        state ?: return

        val companion = state.companion

        // A companion saved as shown goes through show, which rebinds it and tracks an impression.
        // One saved as hidden is bound but stays hidden.
        if(state.shown) {
            show(companion)
        } else {
            this.companion = companion
            this.tracker = CompanionTracker(
                trackingUrls = companion.trackingUrls,
                errorUrls = companion.errorUrls
            )

            renderer.bind(
                resource = companion.resource,
                companionWidthPx = companion.width,
                companionHeightPx = companion.height
            )
        }
    }
}
