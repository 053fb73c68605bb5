/*
 * Provides a WebView built on the application context that detaches itself from its parent and
 * drops its child views before being destroyed.
 */
package mobi.renreria.sdk.internal.common

import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView

/**
 * Internal base implementation of [WebView].
 */

internal open class BaseWebView(context: Context): WebView(context.applicationContext) {

    override fun destroy() {
        (parent as? ViewGroup)?.removeView(this)
        removeAllViews()
        super.destroy()
    }
}
