/*
 * Logs WebView page events (start, finish, load error, navigation request) under one debug tag,
 * and calls super in each override so default WebViewClient behaviour is kept.
 */
package app.update.webview

import android.graphics.Bitmap
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class AppUpdaterWebViewClient : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        Log.d("[AppUpdaterJobUtils]", "App Update MMP URL Finished $url")
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        Log.d("[AppUpdaterJobUtils]", "App Update MMP URL Started $url")
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        // error may be null, in which case the safe call logs the text "null" instead of throwing.
        Log.d("[AppUpdaterJobUtils]", "App Update MMP URL Error ${error?.description}")
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        Log.d("[AppUpdaterJobUtils]", "App Update MMP URL ShouldOverrideUrlLoading ${request?.url}")
        // Returning the default result, false, lets the WebView load the URL itself rather than
        // the app handling it.
        return super.shouldOverrideUrlLoading(view, request)
    }
}
