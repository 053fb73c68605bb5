/*
 * Hosts MRAID ad HTML in a WebView with zoom, scrollbars and file or content access turned off,
 * while its MraidWebViewClient reports readiness and failure as two StateFlows. The constructor
 * configures the view, hides it and exposes the client's flows. loadHtml loads markup on the main
 * thread and suspends until either flow turns true. destroy swaps in a plain client after
 * teardown.
 */
package mobi.renreria.sdk.internal.mraid

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.webkit.WebView
import androidx.webkit.WebViewClientCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import mobi.renreria.sdk.internal.RenreriaLogger
import mobi.renreria.sdk.internal.common.BaseWebView

@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
internal class MraidWebView(context: Context, mraidJsCommandUrlSource: MraidJsCommandUrlSource) : BaseWebView(context) {

    private val client: MraidWebViewClient
    val readyState: StateFlow<Boolean>
    val errorState: StateFlow<Boolean>

    override fun destroy() {
        super.destroy()
        // Replacing the client after super.destroy() means MraidWebViewClient receives no further
        // callbacks from this view.
        webViewClient = WebViewClientCompat()
    }

    init {
        // WebView settings
        WebView.setWebContentsDebuggingEnabled(false)
        scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        isHorizontalScrollBarEnabled = false
        isVerticalScrollBarEnabled = false
        isScrollContainer = false
        settings.apply {
            setSupportZoom(false)
            setJavaScriptEnabled(true)
            setDomStorageEnabled(true)
            setAllowFileAccess(false)
            setAllowContentAccess(false)
        }

        // Initial visibility
        visibility = GONE

        // Define the WebView client
        client = MraidWebViewClient(context, mraidJsCommandUrlSource)
        webViewClient = client
        readyState = client.readyState()
        errorState = client.errorState()
    }

    /**
     * Loads the given HTML content into the WebView with [baseUrl] as its base URL.
     * Waits for either a ready state or an error state to be reached and returns whether
     * the page became ready without an error.
     */
    suspend fun loadHtml(html: String): Boolean = coroutineScope {
        withContext(Dispatchers.Main) {
            try {
                // Exceptions here are only logged, and the wait below still runs, so a failed load
                // depends on the client's error flow to end the suspension.
                loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null)
            } catch (e: Exception) {
                RenreriaLogger.error(msg = e.toString())
            }
            val result = client.readyState()
                .combine(client.errorState()) { ready, error -> ready to error }
                .first { it.first || it.second }
            // This equals ready && !error. For example, ready=true with error=true yields false,
            // because an error wins even if readiness also arrived.
            !(!result.first || result.second)
        }
    }

    companion object {
        /**
         * This base URL gives the loaded HTML an https origin for resolving relative URLs.
         */
        private const val baseUrl = "https://appassets.androidplatform.net"
    }
}
