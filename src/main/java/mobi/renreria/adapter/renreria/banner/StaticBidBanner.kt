/*
 * Shows static HTML ad markup in a web view placed in a banner container and relays the view's
 * events to a listener. load starts the collectors and the page load on a main-thread scope.
 * destroy cancels that scope, destroys the view and removes it from the container.
 */
package mobi.renreria.adapter.renreria.banner

import android.app.Activity
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import mobi.renreria.sdk.internal.adapter.Banner
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.BannerListener
import mobi.renreria.sdk.internal.common.ExternalLinkHandlerImpl
import mobi.renreria.sdk.internal.staticrenderer.StaticWebView

class StaticBidBanner(
    activity: Activity,
    private val container: BannerContainer,
    private val adm: String,
    private val listener: BannerListener,
) : Banner {
    /**
     * Every coroutine started by load shares this scope, so the single cancel in destroy stops
     * them all.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * The view is built on first use, even when destroy runs before load.
     */
    private val staticWebView by lazy {
        StaticWebView(
            context = activity,
            externalLinkHandler = ExternalLinkHandlerImpl(activity)
        )
    }

    override fun destroy() {
        scope.cancel()
        staticWebView.destroy()
        container.onRemove(adView = staticWebView)
    }

    override fun load() {
        staticWebView.linkClicks
            .onEach { listener.onClick() }
            .launchIn(scope)

        // Reports an error as soon as the web view signals a failure.
        scope.launch {
            staticWebView.failed.first { it }
            listener.onError()
        }

        scope.launch {
            container.onAdd(staticWebView)
            // When the markup loads, the listener gets load, the view becomes visible, then show
            // and impression follow in that order. A false result reports an error instead.
            if (staticWebView.loadHtml(adm)) {
                listener.onLoad()
                staticWebView.visibility = View.VISIBLE
                listener.onShow()
                listener.onImpression()
            } else listener.onError()
        }
    }
}
