package mobi.renreria.sdk.internal.vast

import android.app.Application
import android.content.Intent
import android.view.View
import java.io.File
import mobi.renreria.sdk.R
import mobi.renreria.sdk.runUntil
import mobi.renreria.sdk.internal.common.AppServiceLocator
import mobi.renreria.sdk.internal.vast.model.VastResource
import mobi.renreria.sdk.internal.vast.render.AdMedia
import mobi.renreria.sdk.internal.vast.render.AdPlaybackState
import mobi.renreria.sdk.internal.vast.render.CompanionData
import mobi.renreria.sdk.internal.vast.render.RenderedAd
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VastPlayTest {
    @Test
    fun activityShowsTheVideoAndItsCompanionReplacesItOnSkip() {
        val app = RuntimeEnvironment.getApplication()
        AppServiceLocator.appContext = app
        val file = File(app.cacheDir, "ad.mp4").apply { writeBytes(ByteArray(16)) }
        val none = emptyList<String>()
        val playback = AdPlaybackState(none, none, none, none, none, none, none, none, none, none, none, none, none, none, emptyList())
        val ad = RenderedAd(
            AdMedia(null, file, "http://127.0.0.1/ad.mp4", "https://shop.example/item", playback, null),
            CompanionData(VastResource.HtmlResource("<p>end</p>"), 320, 480, "https://shop.example/end", none, none),
            none, none,
        )
        val intent = Intent(app, VastActivity::class.java).putExtra("original", ad)
        val activity = Robolectric.buildActivity(VastActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val linear = activity.findViewById<View>(R.id.linearRenderer)!!
        val companion = activity.findViewById<View>(R.id.companionRenderer)!!
        runUntil(10_000, { "linear ${linear.visibility} companion ${companion.visibility}" }) { linear.visibility == View.VISIBLE }
        assertEquals(View.GONE, companion.visibility)

        linear.findViewById<View>(R.id.skipButton)!!.performClick()
        runUntil(10_000, { "linear ${linear.visibility} companion ${companion.visibility}" }) { companion.visibility == View.VISIBLE }
        assertEquals(View.GONE, linear.visibility)
    }
}
