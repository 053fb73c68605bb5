/*
 * Data classes and service interfaces through which the SDK reads device, app, session, user,
 * connection-free request and orientation facts. WebBrowserUserAgentService and
 * DeviceOrientationServiceImpl implement two of these interfaces.
 */
package mobi.renreria.sdk.internal.common.service

/** Screen size in px and dp, with density. */
data class ScreenData(
    val width: Int,
    val height: Int,
    val widthDp: Int,
    val heightDp: Int,
    val densityDpi: Int,
    val densityScaled: Float,
)

/** Last known location. */
data class LocationData(val latitude: Float, val longitude: Float, val accuracy: Float)

/** Package name and version name of the app. */
data class AppInfo(val name: String, val version: String)

data class DeviceInfo(
    val manufacturer: String,
    val model: String,
    val hardware: String,
    val isTablet: Boolean,
    val os: String,
    val osVersion: String,
    val osApiLevel: Int,
    val language: String,
    val carrierName: String,
)

internal interface DeviceInfoService {
    suspend operator fun invoke(): DeviceInfo
}

/** A stored app session (previous run). */
data class AppSession(val id: String, val startUtcMillis: Long, val endUtcMillis: Long, val durationSeconds: Long)

/**
 * Gives the current session's start and id, the stored previous session (null when there is none)
 * and a session count.
 */
internal interface AppSessionRepository {
    val currentAppSessionStartUtcMillis: Long
    val currentAppSessionId: String
    val previousAppSession: AppSession?
    val numberOfSessions: Int
}

internal interface AppSessionDurationService {
    /**
     * The duration is in whole seconds and is computed on request, so the call suspends.
     */
    suspend fun getDurationSeconds(): Long
}

internal interface RenreriaUserRepository {
    val userId: String
    val registeredUtcMillis: Long
}

internal interface UserAgentService {
    /**
     * Returns the user agent string; WebBrowserUserAgentService computes it once and caches it.
     */
    operator fun invoke(): String
}

internal interface PersistentHttpRequest {
    fun send(url: String)
}

internal interface DeviceOrientationService {
    /** "portrait" or "landscape". */
    fun orientation(): String
}
