/*
 * Creates web views and loads a VAST resource into one, choosing how to load it by the kind of
 * resource; bind only calls load with the same arguments.
 */
package mobi.renreria.sdk.internal.vast.render

import android.content.Context
import mobi.renreria.sdk.internal.common.BaseWebView
import mobi.renreria.sdk.internal.vast.model.VastResource

/** Web views that show companion and icon resources. */
internal object CompanionWebViewFactory {
    fun create(context: Context): BaseWebView = BaseWebView(context)

    /**
     * A StaticResource is wrapped in a minimal HTML page whose image fills the view. An
     * IFrameResource is opened as a URL. An HtmlResource is loaded as given. Both HTML loads pass
     * a null base URL.
     */
    fun load(webView: BaseWebView, resource: VastResource, widthPx: Int, heightPx: Int) {
        when (resource) {
            is VastResource.StaticResource -> webView.loadDataWithBaseURL(
                null,
                "<html><body style=\"margin:0\"><img src=\"${resource.url}\" width=\"100%\" height=\"100%\"/></body></html>",
                "text/html", "UTF-8", null,
            )
            is VastResource.IFrameResource -> webView.loadUrl(resource.url)
            is VastResource.HtmlResource -> webView.loadDataWithBaseURL(null, resource.html, "text/html", "UTF-8", null)
        }
    }

    fun bind(webView: BaseWebView, resource: VastResource, widthPx: Int, heightPx: Int) =
        load(webView, resource, widthPx, heightPx)
}
