package mobi.renreria.sdk

import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mobi.renreria.sdk.internal.mraid.MraidJsCommand
import mobi.renreria.sdk.internal.mraid.MraidJsCommandUrlSource
import mobi.renreria.sdk.internal.mraid.MraidOrientation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MraidCommandTest {
    @Test
    fun bridgeUrlsBecomeCommandsAndOtherUrlsLoad() {
        val source = MraidJsCommandUrlSource()
        val received = mutableListOf<MraidJsCommand>()
        // Collected on Dispatchers.Unconfined, so collection starts at once on the calling thread,
        // before the first onUrl.
        val job = CoroutineScope(Dispatchers.Unconfined).launch { source.commands.collect { received += it } }

        // The target is percent-encoded down to its own query: %3F and %3D decode to ? and =,
        // giving ?id=7.
        assertTrue(source.onUrl("mraid://open?url=https%3A%2F%2Fshop.example%2Fitem%3Fid%3D7"))
        assertTrue(source.onUrl("mraid://setOrientationProperties?allowOrientationChange=false&forceOrientation=landscape"))
        assertTrue(source.onUrl("mraid://close"))
        assertFalse(source.onUrl("https://appassets.androidplatform.net/page.html"))
        job.cancel()

        assertEquals("https://shop.example/item?id=7", (received[0] as MraidJsCommand.Open).uri.toString())
        // forceOrientation=landscape becomes MraidOrientation.Landscape, and
        // allowOrientationChange=false becomes false.
        val orientation = received[1] as MraidJsCommand.SetOrientationProperties
        assertEquals(MraidOrientation.Landscape, orientation.orientation)
        assertFalse(orientation.allowOrientationChange)
        assertEquals(MraidJsCommand.Close, received[2])
    }
}
