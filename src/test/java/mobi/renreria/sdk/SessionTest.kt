/*
 * Checks that, once a started activity puts the app in the foreground, the SDK writes the current
 * session and the user into its own preferences and that each stored value equals the one the
 * repository holds in memory.
 */
package mobi.renreria.sdk

import android.app.Application
import mobi.renreria.sdk.internal.common.AppServiceLocator
import mobi.renreria.sdk.internal.common.service.AndroidAppSessionRepository
import mobi.renreria.sdk.internal.common.service.RenreriaUserRepositoryImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SessionTest {
    @Test
    fun sessionAndUserArePersistedInTheSdkPreferences() {
        val activity = startedActivity()
        sdkHost(activity)
        val prefs = AppServiceLocator.renreriaSharedPreferences
        val session = AndroidAppSessionRepository
        // runUntil idles the main looper in 20 ms steps of device time and fails after 20 000 ms
        // if the session end key never appears.
        runUntil { prefs.contains("CURRENT_SESSION_END_UTC") }

        assertEquals(session.currentAppSessionId, prefs.getString("CURRENT_SESSION_ID", null))
        assertTrue(prefs.getInt("NUM_OF_SESSIONS", 0) >= 1)
        val user = RenreriaUserRepositoryImpl
        assertEquals(user.userId, prefs.getString("USER_ID", null))
        assertEquals(user.registeredUtcMillis, prefs.getLong("REGISTERED_UTC_MILLIS", 0))
        // The first session's start time must equal the user's registration time.
        assertEquals(session.currentAppSessionStartUtcMillis, user.registeredUtcMillis)
    }
}
