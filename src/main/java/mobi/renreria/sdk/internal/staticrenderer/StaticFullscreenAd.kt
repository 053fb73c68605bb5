/*
 * Runs a static HTML creative in the same full-screen activity that MRAID ads use, by presenting
 * itself as an MraidFullscreenController that never expands or sets orientation. load reports
 * loaded or error from the web view's load result. show launches the activity, reports shown at
 * once, then reports viewable when the view first becomes visible. Link clicks from the web view
 * count as clicks, and destroy cancels the scope, dismisses the activity and releases the view.
 */
package mobi.renreria.sdk.internal.staticrenderer

import android.app.Activity
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import mobi.renreria.sdk.internal.common.Destroyable
import mobi.renreria.sdk.internal.common.ExternalLinkHandlerImpl
import mobi.renreria.sdk.internal.mraid.MraidActivity
import mobi.renreria.sdk.internal.mraid.MraidFullscreenController
import mobi.renreria.sdk.internal.mraid.MraidJsCommand
import mobi.renreria.sdk.internal.mraid.MraidViewVisualMetricsTracker

/**
 * A static HTML creative shown full screen in the SDK's full-screen host (MraidActivity):
 * loads the markup, then shows it; a link click opens outside and counts as a click.
 */
internal class StaticFullscreenAd(
    private val activity: Activity,
    private val markup: String,
    private val onAdLoaded: () -> Unit,
    private val onAdShown: () -> Unit,
    private val onAdViewable: () -> Unit,
    private val onAdCompleted: () -> Unit,
    private val onAdClicked: () -> Unit,
    private val onAdClosed: () -> Unit,
    private val onAdError: () -> Unit,
) : Destroyable {
    private val scope = CoroutineScope(Dispatchers.Main)
    private val webView = StaticWebView(activity, ExternalLinkHandlerImpl(activity))
    private val visualMetricsTracker = MraidViewVisualMetricsTracker(webView, activity, scope)

    private val host = object : MraidFullscreenController {
        override val expandCommands: StateFlow<MraidJsCommand.Expand?> = MutableStateFlow(null)
        override val view: View get() = webView
        override val orientationFlow: StateFlow<MraidJsCommand.SetOrientationProperties?> = MutableStateFlow(null)
        // A close counts as completion: onAdCompleted fires before onAdClosed on every close.
        override fun close() {
            MraidActivity.dismissIfCurrent(this)
            onAdCompleted()
            onAdClosed()
        }
    }

    init {
        webView.linkClicks.onEach { onAdClicked() }.launchIn(scope)
    }

    fun load() {
        scope.launch {
            if (webView.loadHtml(markup)) onAdLoaded() else onAdError()
        }
    }

    fun show() {
        // When the activity cannot be launched, the ad reports an error and never reports shown.
        if (!MraidActivity.launch(host, activity)) {
            onAdError()
            return
        }
        onAdShown()
        scope.launch {
            // Suspends until the tracker first reports visible, so later visibility changes fire
            // nothing more; destroy cancels a wait that has not completed.
            visualMetricsTracker.visible.first { it }
            onAdViewable()
        }
    }

    override fun destroy() {
        scope.cancel()
        MraidActivity.dismissIfCurrent(host)
        visualMetricsTracker.destroy()
        webView.destroy()
    }
}
