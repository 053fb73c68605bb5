/*
 * Tracks app sessions across launches in shared preferences. On first access it counts the launch,
 * moves the stored current session into the previous keys, writes a new current id and start time,
 * then starts a loop that refreshes the end time and duration. The loop saves these values so the
 * next launch can turn them into the previous session.
 */
package mobi.renreria.sdk.internal.common.service

import android.content.SharedPreferences
import androidx.core.content.edit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import mobi.renreria.sdk.internal.common.AppServiceLocator
import mobi.renreria.sdk.internal.common.utcNowEpochMillis
import java.util.UUID

/**
 * Impl of [AppSessionRepository] using [SharedPreferences].
 */
internal object AndroidAppSessionRepository : AppSessionRepository {

    private val appSessionDurationService: AppSessionDurationService = AppServiceLocator.appSessionDurationService
    private val preferences: SharedPreferences = AppServiceLocator.renreriaSharedPreferences
    private val appLifecycleService = AppServiceLocator.appLifecycleService

    /**
     * Lazy, so it is read after init has stored this launch's start time, not the prior session's.
     */
    override val currentAppSessionStartUtcMillis by lazy { preferences.getLong("CURRENT_SESSION_START_UTC", 0) }
    override val currentAppSessionId = UUID.randomUUID().toString()
    override var previousAppSession: AppSession? = null
        private set

    /**
     * Read after init has incremented the counter, so a first launch reports 1, not 0.
     */
    override val numberOfSessions by lazy { preferences.getInt("NUM_OF_SESSIONS", 0) }

    init {
        preferences.edit {
            putInt("NUM_OF_SESSIONS", preferences.getInt("NUM_OF_SESSIONS", 0) + 1)
        }
        // On a first launch there is nothing to roll over and previousAppSession stays null.
        if (preferences.contains("CURRENT_SESSION_ID")) {
            // making prev values from current
            val prevId = preferences.getString("CURRENT_SESSION_ID", "") ?: ""
            val prevStartDate = preferences.getLong("CURRENT_SESSION_START_UTC", 0)
            // Holds the last end time the loop saved, or 0 if the prior run never saved one.
            val now = preferences.getLong("CURRENT_SESSION_END_UTC", 0)
            val dur = preferences.getLong("CURRENT_SESSION_DURATION_SECONDS", 0)
            preferences.edit {
                putString("PREVIOUS_SESSION_ID", prevId)
                putLong("PREVIOUS_SESSION_START_UTC", prevStartDate)
                putLong("PREVIOUS_SESSION_END_UTC", now)
                putLong("PREVIOUS_SESSION_DURATION_SECONDS", dur)
            }
            previousAppSession = AppSession(prevId, prevStartDate, now, dur)
        }
        preferences.edit {
            putString("CURRENT_SESSION_ID", currentAppSessionId)
            putLong("CURRENT_SESSION_START_UTC", utcNowEpochMillis())
            // Clears the old end time and duration so the next launch cannot count them toward
            // this session.
            remove("CURRENT_SESSION_END_UTC")
            remove("CURRENT_SESSION_DURATION_SECONDS")
        }
        val scope = CoroutineScope(Dispatchers.Main)
        // Never cancelled; after each resume it saves the values, then waits 30 seconds before
        // waiting for a resume again.
        scope.launch {
            while (true) {
                appLifecycleService.awaitAppResume()
                preferences.edit {
                    putLong("CURRENT_SESSION_END_UTC", utcNowEpochMillis())
                    putLong("CURRENT_SESSION_DURATION_SECONDS", appSessionDurationService.getDurationSeconds())
                }
                delay(30_000)
            }
        }
    }
}
