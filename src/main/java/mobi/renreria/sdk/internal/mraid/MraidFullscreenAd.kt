/*
 * Runs an MRAID creative as a fullscreen interstitial and turns what it does into the caller's
 * callbacks. load prepares the markup and pushes placement, visibility, viewport and state to the
 * controller. It then starts listeners on one main-thread scope, marks the controller ready and
 * calls onLoad. show comes after and hands mraidFullscreenController to MraidActivity. Close and
 * open requests from the creative are honoured only while the tracker reports the view visible,
 * and destroy cancels the shared scope before tearing down the controller and tracker.
 */
package mobi.renreria.sdk.internal.mraid

import android.app.Activity
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import mobi.renreria.sdk.internal.common.Destroyable
import mobi.renreria.sdk.internal.common.ExternalLinkHandlerImpl

internal class MraidFullscreenAd(
    private val activity: Activity,
    private val adm: String,
    private val onLoad: (() -> Unit),
    private val onShow: (() -> Unit),
    private val onImpression: (() -> Unit),
    private val onComplete: (() -> Unit),
    private val onClick: (() -> Unit),
    private val onHide: (() -> Unit),
    private val onError: (() -> Unit)
) : Destroyable {
    private val scope = CoroutineScope(Dispatchers.Main)
    private val externalLinkHandler = ExternalLinkHandlerImpl(activity)
    private val controller = createMraidController(activity, scope)
    private val visualMetricsTracker = MraidViewVisualMetricsTracker(controller.view, activity, scope)
    /**
     * Adapter handed to MraidActivity; its close goes back through closeAd, so the caller's
     * callbacks fire however the ad is closed.
     */
    private val mraidFullscreenController = object : MraidFullscreenController {
        // Eager sharing starts collecting at construction, so an expand sent before anyone
        // subscribes is kept as the latest value; it is null until the first expand arrives.
        override val expandCommands: StateFlow<MraidJsCommand.Expand?> =
            controller.commands
                .filterIsInstance<MraidJsCommand.Expand>()
                .stateIn(scope, SharingStarted.Eagerly, null)

        override val view: View
            get() = controller.view
        override val orientationFlow = controller.orientationFlow

        override fun close() {
            closeAd()
        }
    }

    private fun closeAd() {
        MraidActivity.dismissIfCurrent(mraidFullscreenController)
        // Every close fires onComplete before onHide.
        onComplete.invoke()
        onHide.invoke()
    }

    private fun handleCloseRequest() {
        // A close from the creative while the container is off screen is refused and reported back
        // to the creative instead of ending the ad.
        if (visualMetricsTracker.visible.value) {
            closeAd()
        } else {
            controller.reportError(MraidJsCommand.Close, "Can't close ad when mraid container is not visible to the user")
        }
    }

    private fun startListeningToErrors() {
        scope.launch {
            // Suspends until the error flag first becomes true, so this listener fires onError at
            // most once.
            controller.hasError.first { it }
            onError.invoke()
        }
    }

    private fun startListeningToImpression() {
        scope.launch {
            // The impression is reported once, on the first visible value; later visibility
            // changes don't repeat it.
            visualMetricsTracker.visible.first { it }
            onImpression.invoke()
        }
    }

    private fun startListeningToMraidJsCommands() {
        controller.commands.onEach { cmd ->
            when (cmd) {
                // Expand is ignored here because the fullscreen controller consumes it; any
                // command not matched here is reported as an error.
                MraidJsCommand.Close -> handleCloseRequest()
                is MraidJsCommand.Open -> openLink(cmd)
                // Expand commands are consumed through mraidFullscreenController.expandCommands
                is MraidJsCommand.Expand -> Unit
                else -> controller.reportError(cmd, "unsupported command for interstitial ad: ${cmd.commandName}")
            }
        }.launchIn(scope)
    }

    private fun startListeningToVisualMetricsChanges() {
        // After load sends the initial values, these keep the creative's visibility and viewport
        // in step with the tracker.
        visualMetricsTracker.visible.onEach { controller.setVisible(it) }.launchIn(scope)
        visualMetricsTracker.metrics.onEach { controller.setViewport(it.viewport) }.launchIn(scope)
    }

    override fun destroy() {
        // Cancelling first stops every listener, so no callback runs while the controller and
        // tracker are destroyed.
        scope.cancel()
        controller.destroy()
        visualMetricsTracker.destroy()
        MraidActivity.dismissIfCurrent(mraidFullscreenController)
    }

    fun load() {
        scope.launch {
            // If preparation fails, only onError fires and no listeners are started.
            if (controller.prepare(adm)) {
                controller.setSupportedFeatures(false, false, false, false, true)
                controller.setPlacementType(MraidPlacementType.Interstitial)
                // Initial values are set before any listener starts, and the listeners start
                // before markReady and onLoad, so the creative has a state and an early command or
                // error isn't missed.
                controller.setVisible(visualMetricsTracker.visible.value)
                controller.setViewport(visualMetricsTracker.metrics.value.viewport)
                controller.setState(MraidViewState.Default)
                startListeningToErrors()
                startListeningToMraidJsCommands()
                startListeningToVisualMetricsChanges()
                startListeningToImpression()
                controller.markReady()
                onLoad.invoke()
            } else {
                onError.invoke()
            }
        }
    }

    fun show() {
        // If the launch fails, onError is called instead of onShow.
        if (MraidActivity.launch(mraidFullscreenController, activity)) {
            onShow.invoke()
        } else {
            onError.invoke()
        }
    }

    private fun openLink(openCmd: MraidJsCommand.Open) {
        // A link opens and counts as a click only while the container is visible.
        if (visualMetricsTracker.visible.value) {
            val uri = openCmd.uri.toString()
            externalLinkHandler(uri)
            onClick.invoke()
        } else {
            controller.reportError(openCmd, "Can't open links when mraid container is not visible to the user")
        }
    }
}
