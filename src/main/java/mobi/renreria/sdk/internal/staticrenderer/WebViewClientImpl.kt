/*
 * Tracks the outcome of a page load in two state flags and turns handled link taps into events.
 * Page-finished callbacks set loaded, while load errors and loss of the render process set failed.
 * Every URL load is diverted to the external link handler. Link-click events are emitted in the
 * supplied scope, because emit is a suspending call.
 */
package mobi.renreria.sdk.internal.staticrenderer

import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import androidx.webkit.WebViewClientCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import mobi.renreria.sdk.internal.RenreriaLogger
import mobi.renreria.sdk.internal.common.ExternalLinkHandler

internal class WebViewClientImpl(
    private val scope: CoroutineScope,
    private val externalLinkHandler: ExternalLinkHandler,
) : WebViewClientCompat() {

    private val _loaded = MutableStateFlow(false)
    val loaded : StateFlow<Boolean>
        get() = _loaded

    private val _failed = MutableStateFlow(false)
    val failed: StateFlow<Boolean>
        get() = _failed

    /**
     * With no replay and no buffer, a click emitted while nothing is collecting is dropped.
     */
    private val _linkClicks = MutableSharedFlow<Unit>()
    val linkClicks: SharedFlow<Unit>
        get() = _linkClicks

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        // onPageFinished can fire before loading completes, so only full progress counts as
        // loaded. A null view never sets the flag.
        if (view?.progress == 100) {
            _loaded.value = true
        }
    }

    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        super.onReceivedError(view, errorCode, description, failingUrl)

        _failed.value = true
        RenreriaLogger.error(TAG, "onReceivedError $description")
    }

    override fun onRenderProcessGone(
        view: WebView?,
        detail: RenderProcessGoneDetail?
    ): Boolean {
        _failed.value = true
        RenreriaLogger.error(TAG, "onRenderProcessGone")

        // Returning true reports the render-process loss as handled, so the app process is not
        // killed. The page is not reloaded.
        return true
    }

    // Navigation inside the view is always blocked; handled links are reported as clicks.
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // A null URL is passed to the handler as an empty string.
        if (externalLinkHandler(url.orEmpty())) {
            scope.launch {
                _linkClicks.emit(Unit)
            }
        }

        return true
    }

    companion object {

        private const val TAG = "WebViewClientImpl"

    }

}
