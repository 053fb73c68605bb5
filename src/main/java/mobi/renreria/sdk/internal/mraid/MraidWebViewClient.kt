package mobi.renreria.sdk.internal.mraid

import android.content.Context
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.webkit.WebResourceErrorCompat
import androidx.webkit.WebViewClientCompat
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Serves mraid.js to the creative, hands its command URLs on and tells when the page is ready or failed. */
internal class MraidWebViewClient(
    private val context: Context,
    private val commandUrlSource: MraidJsCommandUrlSource,
) : WebViewClientCompat() {
    private val ready = MutableStateFlow(false)
    private val error = MutableStateFlow(false)

    fun readyState(): StateFlow<Boolean> = ready
    fun errorState(): StateFlow<Boolean> = error

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        commandUrlSource.onUrl(request.url.toString())

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
        if (request.url.lastPathSegment == "mraid.js") {
            WebResourceResponse("text/javascript", "utf-8", MRAID_JS.byteInputStream())
        } else null

    override fun onPageFinished(view: WebView, url: String) {
        // The flag stays true once set; a later page load in the same WebView does not reset it.
        ready.value = true
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceErrorCompat) {
        // Subresource failures, such as a missing image, are ignored; only a failed main document
        // marks the creative as errored.
        if (request.isForMainFrame) this.error.value = true
    }

    companion object {
        /** The MRAID 3 surface the SDK supports: state, viewability, open/close/expand and orientation. */
        val MRAID_JS = """
            (function() {
              var listeners = {}, state = 'loading', viewable = false, placement = 'interstitial', supports = {};
              var size = {width: 0, height: 0};
              function fire(e, args) { (listeners[e] || []).slice().forEach(function(l) { l.apply(null, args); }); }
              function send(name, params) {
                var q = Object.keys(params || {}).map(function(k) { return k + '=' + encodeURIComponent(params[k]); }).join('&');
                window.location = 'mraid://' + name + (q ? '?' + q : '');
              }
              window.mraid = {
                getVersion: function() { return '3.0'; },
                getState: function() { return state; },
                isViewable: function() { return viewable; },
                getPlacementType: function() { return placement; },
                supports: function(f) { return !!supports[f]; },
                getMaxSize: function() { return size; },
                getScreenSize: function() { return size; },
                addEventListener: function(e, l) { (listeners[e] = listeners[e] || []).push(l); },
                removeEventListener: function(e, l) { listeners[e] = (listeners[e] || []).filter(function(x) { return x !== l; }); },
                open: function(url) { send('open', {url: url}); },
                close: function() { send('close'); },
                expand: function() { send('expand'); },
                setOrientationProperties: function(p) { send('setOrientationProperties', p || {}); },
                _setState: function(s) { state = s; fire('stateChange', [s]); },
                _setViewable: function(v) { viewable = v; fire('viewableChange', [v]); },
                _setPlacementType: function(p) { placement = p; },
                _setSupports: function(s) { supports = s; },
                _setMaxSize: function(w, h) { size = {width: w, height: h}; fire('sizeChange', [w, h]); },
                _ready: function() { fire('ready', []); },
                _error: function(message, action) { fire('error', [message, action]); }
              };
            })();
        """.trimIndent()
    }
}
