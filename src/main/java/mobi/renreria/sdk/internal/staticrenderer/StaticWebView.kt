/*
 * Renders a given HTML string in a hidden, transparent web view and lets callers suspend until the
 * page either loads or fails. Load state and link-click events come from WebViewClientImpl, which
 * shares this view's main-thread scope. loadHtml waits on the client's loaded and failed flags,
 * and destroy cancels the shared scope.
 */
package mobi.renreria.sdk.internal.staticrenderer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import mobi.renreria.sdk.internal.RenreriaLogger
import mobi.renreria.sdk.internal.common.BaseWebView
import mobi.renreria.sdk.internal.common.ExternalLinkHandler

@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
internal class StaticWebView(context: Context, externalLinkHandler: ExternalLinkHandler) : BaseWebView(context) {

    val failed: StateFlow<Boolean>
        get() = webViewClient.failed

    /**
     * Lives until destroy and is handed to the client, which launches its link-click emissions in
     * it.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private val webViewClient = WebViewClientImpl(scope, externalLinkHandler)

    val linkClicks: SharedFlow<Unit> = webViewClient.linkClicks

    init {
        scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        isHorizontalScrollBarEnabled = false
        isVerticalScrollBarEnabled = false

        settings.run {
            setSupportZoom(false)
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = false
            allowContentAccess = false
        }

        setBackgroundColor(Color.TRANSPARENT)
        visibility = View.GONE

        setWebViewClient(webViewClient)
    }

    override fun destroy() {
        super.destroy()
        // Cancelling the scope here stops any link-click emissions still pending after the view is
        // destroyed.
        scope.cancel()
    }

    // Suspends until the page has either finished loading or failed; returns whether it loaded.
    suspend fun loadHtml(html: String): Boolean = coroutineScope {
        // WebView calls must run on the main thread, so callers may invoke this from any
        // dispatcher.
        withContext(Dispatchers.Main) {
            try {
                loadData(html, "text/html", "utf-8")
            } catch (e: Exception) {
                RenreriaLogger.error(msg = e.toString())
            }

            // Waits for the first pair in which either flag is true and returns the loaded flag.
            // For example, loaded=false and failed=true gives false, while both true gives true.
            webViewClient.loaded.combine(webViewClient.failed) { loaded, failed ->
                loaded to failed
            }.first { (loaded, failed) ->
                loaded || failed
            }.first
        }
    }

}
