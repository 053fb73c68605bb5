/*
 * Keeps a user id and a registration time in shared preferences. Each value is created and written
 * on first read. Lazy properties then cache it for the process, and the singleton takes its
 * collaborators from AppServiceLocator when it is first accessed.
 */
package mobi.renreria.sdk.internal.common.service

import androidx.core.content.edit
import java.util.UUID
import mobi.renreria.sdk.internal.common.AppServiceLocator

internal object RenreriaUserRepositoryImpl : RenreriaUserRepository {

    private val prefs = AppServiceLocator.renreriaSharedPreferences

    private val appSessionRepository = AppServiceLocator.appSessionRepository

    override val userId: String by lazy {
        // A missing entry yields a new random UUID, which is saved so later reads return the same
        // id.
        prefs.getString(KEY_USER_ID, null) ?: run {
            UUID.randomUUID().toString().also {
                prefs.edit { putString(KEY_USER_ID, it) }
            }
        }
    }

    override val registeredUtcMillis: Long by lazy {
        // Zero or a negative stored value counts as unset, and the current app session start time
        // is then saved instead.
        prefs.getLong(KEY_REGISTERED_UTC_MILLIS, 0L).takeIf { it > 0L } ?: run {
            val timestamp = appSessionRepository.currentAppSessionStartUtcMillis
            prefs.edit { putLong(KEY_REGISTERED_UTC_MILLIS, timestamp) }
            timestamp
        }
    }

    private const val KEY_USER_ID = "USER_ID"
    private const val KEY_REGISTERED_UTC_MILLIS = "REGISTERED_UTC_MILLIS"
}
