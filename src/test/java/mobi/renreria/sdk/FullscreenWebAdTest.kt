/*
 * Drives the Renreria bid interstitial's MRAID and static HTML paths through MraidActivity under
 * Robolectric. PageFinishingWebView supplies page loading: each loadData or loadDataWithBaseURL
 * call posts a page-finished callback to the main looper. The show helper creates the ad from
 * markup, loads and shows it, and builds the MraidActivity from the started intent. It checks the
 * load, show and impression events and returns the activity with its web view. The tests then pass
 * URLs to the web view's client through navigate and check the adapter events and whether the
 * activity finishes.
 */
package mobi.renreria.sdk

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import mobi.renreria.adapter.renreria.interstitial.RenreriaBidInterstitialFactory
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.common.AppServiceLocator
import mobi.renreria.sdk.internal.common.Result
import mobi.renreria.sdk.internal.mraid.MraidActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView

/** The browser engine's part, which Robolectric's WebView leaves out: a page given as data finishes loading. */
@Implements(WebView::class)
class PageFinishingWebView : ShadowWebView() {
    @field:RealObject
    private lateinit var view: WebView
    /**
     * Reported by getProgress; stays 0 until the posted finish task sets it to 100.
     */
    private var progress = 0

    @Implementation
    override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
        // A null base URL is reported as about:blank.
        finish(baseUrl ?: "about:blank")
    }

    @Implementation
    override fun loadData(data: String?, mimeType: String?, encoding: String?) {
        super.loadData(data, mimeType, encoding)
        finish("about:blank")
    }

    @Implementation
    protected fun getProgress(): Int = progress

    private fun finish(url: String) {
        // Posted rather than run inline, so onPageFinished arrives only when the main looper runs,
        // after the load call has returned; progress is set first so a getProgress call inside
        // onPageFinished sees 100.
        Handler(Looper.getMainLooper()).post { progress = 100; webViewClient.onPageFinished(view, url) }
    }
}

/** MRAID and static HTML bids, loaded and shown in the SDK's full-screen host. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [PageFinishingWebView::class])
class FullscreenWebAdTest {
    private val listener = AdapterEvents()
    private val events get() = listener.list

    /** Loads the bid's markup, shows it and returns the host activity with the ad's web view. */
    private fun show(adm: String): Pair<MraidActivity, WebView> {
        val app = RuntimeEnvironment.getApplication()
        AppServiceLocator.appContext = app
        // A browser activity that answers https VIEW intents, so opening a link from the creative
        // resolves to an activity in the test's package manager.
        val browser = ComponentName("com.example.browser", "com.example.browser.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        val host = startedActivity()
        // The cast throws if the factory returns a failure, failing the test here.
        val ad = (RenreriaBidInterstitialFactory.create(host, "unit", "bid", adm, null, listener) as Result.Success<Interstitial, String>).value
        ad.load()
        runUntil(10_000, { events.toString() }) { events.isNotEmpty() }
        assertEquals(listOf("load"), events)

        ad.show()
        // Showing starts MraidActivity from the host; the started intent is taken from the shadow
        // and used to build the activity through its full lifecycle with setup.
        val started = shadowOf(host).nextStartedActivity
        assertEquals(MraidActivity::class.java.name, started.component!!.className)
        val activity = Robolectric.buildActivity(MraidActivity::class.java, started).setup().get()
        // The ad's web view is the first child of the root FrameLayout.
        val view = activity.findViewById<FrameLayout>(R.id.root)!!.getChildAt(0) as WebView
        runUntil(10_000, { events.toString() }) { "impression" in events }
        assertEquals(listOf("load", "show", "impression"), events)
        assertEquals(View.VISIBLE, view.visibility)
        return activity to view
    }

    /** What the page does when the creative navigates to [url]. */
    private fun navigate(view: WebView, url: String) = shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, request(url))

    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun mraidCreativeGetsItsBridgeOpensALinkAndClosesItself() {
        val (activity, view) = show("""<script src="mraid.js"></script><a onclick="mraid.open('https://shop.example/item')">Play</a>""")
        val client = shadowOf(view).webViewClient
        // The client serves mraid.js itself, so a request for it on the appassets host gets a
        // non-null response.
        assertNotNull(client.shouldInterceptRequest(view, request("https://appassets.androidplatform.net/mraid.js")))

        assertTrue(navigate(view, "mraid://open?url=https%3A%2F%2Fshop.example%2Fitem"))
        runUntil(10_000, { events.toString() }) { "click" in events }
        assertTrue(navigate(view, "mraid://close"))
        runUntil(10_000, { events.toString() }) { "hide" in events }
        // complete is recorded between click and hide when the creative closes itself.
        assertEquals(listOf("load", "show", "impression", "click", "complete", "hide"), events)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun staticCreativeCountsLinkClicksAndClosesOnlyAfterTheCooldown() {
        val (activity, view) = show("<html><body><a href=\"https://shop.example/item\">Play</a></body></html>")
        // The link is handled by the client rather than loaded in the ad's web view, and counts as
        // a click.
        assertTrue(navigate(view, "https://shop.example/item"))
        runUntil(10_000, { events.toString() }) { "click" in events }

        val close = activity.findViewById<View>(R.id.closeButton)!!
        assertEquals(View.GONE, close.visibility)
        activity.onBackPressed()
        // Back does nothing while the close button is still hidden.
        assertFalse(activity.isFinishing)
        // The cooldown passes as the looper runs; the button then turns visible, and clicking it
        // closes the ad.
        runUntil(10_000, { "close ${close.visibility}" }) { close.visibility == View.VISIBLE }
        close.performClick()
        assertEquals(listOf("load", "show", "impression", "click", "complete", "hide"), events)
        assertTrue(activity.isFinishing)
    }
}
